/*
 * Downloads one file into the app's cache directory and then offers it to other apps through a
 * send chooser. run() hands this task, the file id, a version id and the cache file to
 * FileService.downloadFile. When no version id was given, getVersionId asks the content provider
 * for the latest version. The callbacks keep SpacesFragment.downloadingFiles and the space list
 * URI in step: the id is added on start and removed on completion, failure or timeout. Failure and
 * timeout open an AlertActivity error dialog.
 */
package com.application.android.core.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.provider.Files;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;
import com.application.android.core.utils.MimeTypeUtils;

import java.io.File;

public class ShareFileTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private File file = null;
    /**
     * Version to download; null means getVersionId resolves the latest version when the task runs.
     */
    private Long versionId = null;
    private Context context = null;

    public Long fileId = null;
    private MimeTypeUtils mimeUtils = MimeTypeUtils.getInstance();


    public ShareFileTask(Context c, long fileId, String originalFile, Long versionId) {
        file = new File(c.getCacheDir(), originalFile);
        this.versionId = versionId;
        this.fileId = fileId;
        context = c;
    }

    public ShareFileTask(Context c, long fileId, String originalFile) {
        this(c, fileId, originalFile, null);
    }

    @Override
    protected void onStart(Message m) {
        // Marks the file as downloading, keyed by the id narrowed to int. It then notifies the
        // list URI so observers of the space list can redraw.
        SpacesFragment.downloadingFiles.append((int)(long)fileId, fileId);
        context.getContentResolver().notifyChange(SpaceListAdapter.listUri, null);
    }

    @Override
    protected void onCompleted(Message m) {
        context.getContentResolver().notifyChange(SpaceListAdapter.listUri, null);
        SpacesFragment.downloadingFiles.delete((int)(long)fileId);

        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
        i.setType(mimeUtils.getMimeType(file));
        context.startActivity(Intent.createChooser(i, "send to"));
    }

    @Override
    protected void onFailure(Message m) {
        SpacesFragment.downloadingFiles.delete((int)(long)fileId);
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_open_error_unknown));
        // NEW_TASK lets the dialog activity start from a context that is not an Activity.
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    protected void onTimeout(Message m) {
        SpacesFragment.downloadingFiles.delete((int)(long)fileId);
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_open_error_timeout));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        FileService.downloadFile(this, fileId, getVersionId(), file);
    }

    /**
     * Returns the explicit version id when one was given. Otherwise it queries
     * files/<fileId>/versions/latest and reads the _id of the first row; for fileId 42 the query
     * URI is Files.CONTENT_URI followed by /42/versions/latest. An empty result returns null, and
     * any exception, including one from a null cursor, is logged and also yields null.
     */
    private Long getVersionId() {
        if (versionId != null) {
            return versionId;
        } else {
            Long id = null;

            ContentResolver contentResolver = context.getContentResolver();
            final String [] projection_versions = new String[] {"_id", "version"};

            Uri versions_uri = Uri.withAppendedPath(ContentUris.withAppendedId(Files.CONTENT_URI, fileId), "versions");

            // Query the latest version
            Cursor c = null;
            try {
                c = contentResolver.query(Uri.withAppendedPath(versions_uri, "latest"), projection_versions, null, null, null);
                if (c.moveToFirst()) {
                    id = c.getLong(c.getColumnIndex("_id"));
                    return id;
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error retrieving latest version for file '"+fileId+"'");
            } finally {
                // The cursor is closed on every path, including the early return inside the try.
                if (c != null) {
                    c.close();
                }
            }

            return id;
        }
    }

}
