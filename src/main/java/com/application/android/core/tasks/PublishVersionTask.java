/*
 * Publishes one file version through FileService, then shows that version's public URL with
 * actions to copy or share it. run starts the publish. onCompleted fills an in-memory cursor from
 * FileService.getPublishedURL, picks the row whose _id matches versionId, opens the dialog and
 * then notifies FileVersions.CONTENT_URI so version lists reload. Failure and timeout show an
 * error through AlertActivity instead.
 */
package com.application.android.core.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;
import com.application.android.core.utils.ContextUtils;

/** <code>AsyncHandler</code> to perform a publish and display the resulting URL to the user.
 * 
 */
public class PublishVersionTask extends AsyncHandler {
	private final String LOG_TAG = getClass().getSimpleName();

    private Context context;
    private long spaceId;
    private long fileId;
    private long versionId;

    public PublishVersionTask(Context context, long spaceId, long fileId, long versionId) {
    	this.context = context;
    	this.spaceId = spaceId;
    	this.fileId = fileId;
    	this.versionId = versionId;
    }

    /**
     * Same as the other constructor, except that the Looper is handed to AsyncHandler.
     */
    public PublishVersionTask(Looper looper, Context context, long spaceId, long fileId, long versionId) {
    	super(looper);
    	this.context = context;
    	this.spaceId = spaceId;
    	this.fileId = fileId;
    	this.versionId = versionId;
    }

    @Override
    protected void onStart(Message message) {
    }

    @Override
    protected void onCompleted(Message message) {
    	/*
		 * Look up the published URLs of the file's versions
		 * to find the one of our version.
		 */
		MatrixCursor urls = new MatrixCursor(new String[]{
	    					"_id",
	    	            	"version_no",
	    	            	"is_published",
	    	            	"url",
		});

		FileService.getPublishedURL(spaceId, fileId, urls);

		String url = null;
		long versionNo = 0;
		// The loop runs from the cursor's start position. If several rows carry versionId, the
		// last one wins, and a matching row that is not published is logged but its URL is still
		// shown.
		if (urls.isBeforeFirst()) {
			while (urls.moveToNext()) {
				long verId = urls.getLong(urls.getColumnIndex("_id"));

				long version = urls.getLong(urls.getColumnIndex("version_no"));
				boolean isPublished = urls.getInt(urls.getColumnIndex("is_published"))==1;
				String thisUrl = urls.getString(urls.getColumnIndex("url"));

	    		if (verId == versionId) {
	    			url = thisUrl;
	    			versionNo = version;
	    			if (isPublished == false) {
	    				Log.e(LOG_TAG, "got published url "+thisUrl+" but is_published is false");
	    			}
	    		}
			}

    	}

		if (url != null) {
			final String finalUrl = url;
			// The string resource is formatted with the version number and the URL, in that order.
			final String infoMessage = context.getString(R.string.files_version_published_to, versionNo, url);
			AlertDialog.Builder db = new AlertDialog.Builder(context);
			db.setTitle(R.string.files_version_published);
			db.setMessage(infoMessage);
			db.setNeutralButton(R.string.files_copy_url, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ContextUtils.copyToClipboard(context, finalUrl);
					Toast.makeText(context, R.string.files_url_copied, Toast.LENGTH_SHORT).show();
				}
			});
			// Send to hands the URL as plain text, with a subject line, to whichever ACTION_SEND
			// target the user picks.
			db.setPositiveButton(R.string.send_to, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_url));
					i.putExtra(Intent.EXTRA_TEXT, finalUrl);

					context.startActivity(i);
				}
			});
			db.show();
		}
		else {
			// Without a matching row the user sees nothing; only the log records it.
			Log.e(LOG_TAG, "unable to get published URL");
		}


        /*
         * Notify the FileVersions content provider of the changes.
         */
		context.getContentResolver().notifyChange(FileVersions.CONTENT_URI, null);
    }

    @Override
    protected void onFailure(Message message) {
    	Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_publish_error));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
    }

    @Override
	protected void onTimeout(Message message) {
    	Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_publish_timeout));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        // A false return is only logged; no dialog is shown from here.
        if( !FileService.publishVersion(fileId, versionId, this)) {
            Log.e(LOG_TAG, "publishVersion returned false");
        }
    }
}
