/*
 * Downloads a file version into the app cache and then opens it, either in an in-app viewer loaded
 * by class name or in an external app that handles its MIME type. run resolves the current version
 * id when none was given and passes this handler to FileService.downloadFile. onCompleted clears
 * the file's entry in SpacesFragment.downloadingFiles, refreshes the space's file listing and
 * picks a viewing path from MainActivity.secureOfficeStatus. openFile copies the cached file into
 * the external cache, starts FileWatcher on the copy and launches a viewer, or explains that
 * nothing can open it.
 */
package com.application.android.core.tasks;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.application.android.core.R;
import com.application.android.core.SecureOfficeTrial;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.FileService;
import com.application.android.core.services.FileWatcher;
import com.application.android.core.support.AsyncHandler;
import com.application.android.core.utils.ContextUtils;
import com.application.android.core.utils.MimeTypeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.io.FileUtils;

/** <code>AsyncHandler</code> to perform the necessary steps to
 * open a file after downloading it locally.
 * 
 */
public class OpenFileTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    
	private Context context;
    /**
     * Download target inside the context's cache directory. The in-app viewer reads it in place,
     * while external apps get the copy made by openFile.
     */
    private File destinationFile = null;
    private MimeTypeUtils mimeUtils = MimeTypeUtils.getInstance();
    
    /**
     * Null until run asks FileService for the current version; once filled it stays set on this
     * instance.
     */
    private Long versionId = null;
    public Long fileId=null;
    private long spaceId;
    private String spacePath;

    /**
     * Creates a new open file task with the space and file
     * IDs and the local cache path.
     * 
     * @param context Application context
     * @param versionId version ID to download
     */
    public OpenFileTask(Context context, Long fileId, String cachePath, 
    		long spaceId, String spacePath, Long versionId) {
    	destinationFile = new File(context.getCacheDir(), cachePath);
    	
    	this.versionId = versionId;
    	this.fileId = fileId;
    	this.context = context;
    	this.spaceId = spaceId;
    	this.spacePath = spacePath;
    }
    
    public OpenFileTask(Context context, long fileId, String cachePath, 
    		long spaceId, String spacePath) {
    	// Delegates with a null version id, so run fetches the current version first.
    	this(context, Long.valueOf(fileId), cachePath, spaceId, spacePath, null);
    }

    @Override
    protected void onStart(Message message) {
        // Unlike ExportFileTask, onStart notifies no list URI here.
        SpacesFragment.downloadingFiles.append(Long.valueOf(fileId).intValue(), fileId);
    }

    @Override
    protected void onCompleted(Message message) {
        SpacesFragment.downloadingFiles.delete(Long.valueOf(fileId).intValue());
        
        ContentResolver cr = context.getContentResolver();
       	Uri uri = ContentUris.withAppendedId(Spaces.CONTENT_URI, spaceId);
       	// spacePath is concatenated with no separator: spaceId 7 and spacePath "/docs" give
       	// Spaces.CONTENT_URI followed by /7/files/docs.
       	uri = Uri.withAppendedPath(uri, "files"+spacePath);
       	cr.notifyChange(uri, null);
       
       	// The MIME type is taken from the downloaded cache file and is used by every branch below.
       	final String mimeType = mimeUtils.getMimeType(destinationFile);
       
       	boolean smartSupported = false;
       	Class<?> viewer = null;
		// Only statuses 3 and 1 try the in-app viewer. Status 2 shows the upgrade prompt, and
		// then, like any other value, falls through to the plain openFile branch.
		if (MainActivity.secureOfficeStatus == 3
				|| MainActivity.secureOfficeStatus == 1) {
	        try {
	        	// The viewer is looked up by name through the app class loader, and its
	        	// isSupportedMimeType decides whether it takes this type. Any failure in loading
	        	// or calling it is printed and leaves smartSupported false.
	        	Class<?> c = viewer = context.getClassLoader().loadClass("com.example.ue2fileviewer.PicselViewer");

				Method isSupportedMethod = c.getMethod("isSupportedMimeType", String.class);
				Object retVal = isSupportedMethod.invoke(viewer, mimeType);
				// equals(true) compares against a boxed Boolean, so only a Boolean true result
				// counts as support.
				if (retVal != null && retVal.equals(true)) {
					smartSupported = true;
				}
			} catch (NoSuchMethodException e) {
				System.err.println("could not find the isSupportedMimeType method");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (MainActivity.secureOfficeStatus == 2) {
			SecureOfficeTrial.promptUpgrade(context);
		}

		// The in-app viewer opens the cache file directly and gets the ids, the space path and the
		// cache directory as extras. No external copy or FileWatcher is involved on this path.
		if (smartSupported) {
			Intent it = new Intent(Intent.ACTION_VIEW, Uri.fromFile(destinationFile));
			it.setClass(context, viewer);
			it.putExtra("EXTRA_FILEID", fileId);
			it.putExtra("EXTRA_SPACEID", spaceId);
			it.putExtra("EXTRA_SPACEPATH", spacePath);
			it.putExtra("EXTRA_CACHE_DIR", destinationFile.getParentFile().getAbsolutePath());
			context.startActivity(it);
		}
		else if (MainActivity.secureOfficeStatus == 3
				|| MainActivity.secureOfficeStatus == 1) {
			AlertDialog.Builder licenseDlg = new AlertDialog.Builder(context);
			licenseDlg.setTitle(R.string.openfile_secureoffice_unsupported)
						.setMessage(R.string.openfile_open_unsecure)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									openFile(destinationFile, mimeType);
									dialog.dismiss();
								}
							})
						.show();
		}
		else {
			openFile(destinationFile, mimeType);
		}
    }

	/**
	 * Any file of the same name already in the external cache is deleted first, then the cache
	 * file is copied there with Commons IO.
	 */
	private void openFile(final File internalDestination, final String mimeType) {
    	File externalDestination = new File(ContextUtils.getExternalCacheDir(context), internalDestination.getName());
    	if(externalDestination.exists()) {
    		externalDestination.delete();
    	}
    	try {
			FileUtils.copyFile(internalDestination, externalDestination);
		} catch (IOException e) {
			Log.e(LOG_TAG, "unable to copy "+internalDestination.getAbsolutePath()+" to "+externalDestination.getAbsolutePath());
			e.printStackTrace();
			// No viewer on a missing or partial copy: the open error is shown instead.
			onFailure(null);
			return;
		}
    	
		// The external app receives the copy's file URI with read permission granted, and
		// FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an activity.
		Intent intentView = new Intent(android.content.Intent.ACTION_VIEW);
		intentView.setDataAndType(Uri.fromFile(externalDestination), mimeType);
		intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		PackageManager packageManager = context.getPackageManager();
		// Resolving handlers first avoids the ActivityNotFoundException that startActivity throws
		// when nothing matches. The watcher and the viewer start only when at least one activity
		// matches.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intentView, 0);
		if(activities != null && activities.size()>0) {					
			// FileWatcher is told which file id and local name belong to the copy it monitors.
			Intent intentService = new Intent(context, FileWatcher.class);
			intentService.setAction(FileWatcher.ACTION_MONITOR_FILE);
			intentService.setData(Uri.fromFile(externalDestination));
			intentService.putExtra("file_id", fileId);
			intentService.putExtra("file_name", externalDestination.getName());
			context.startService(intentService);	
			
			context.startActivity(intentView);
		}
		else {
			// With no handler, an information dialog names the file and its MIME type.
			Intent intentDialog = new Intent(context, AlertActivity.class);
			intentDialog.putExtra("dialogTitle", context.getString(R.string.dialog_information));
			intentDialog.putExtra("dialogIcon", android.R.drawable.ic_dialog_info);
			intentDialog.putExtra("dialogMessage", context.getString(R.string.files_open_error_unsupported, 
					externalDestination.getName(), mimeType));
			intentDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentDialog);
		}
	}
    

	@Override
    protected void onFailure(Message message) {
        // Failure and timeout both clear the downloading entry, but unlike onCompleted they do not
        // notify the space's file listing; only the message text differs between them.
        SpacesFragment.downloadingFiles.delete(Long.valueOf(fileId).intValue());
        Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_open_error_unknown));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);

    }

    @Override
	protected void onTimeout(Message message) {
    	SpacesFragment.downloadingFiles.delete(Long.valueOf(fileId).intValue());
    	Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_open_error_timeout));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);


		
	}

	@Override
    public void run() {
        // The version id looked up here is stored in the field, so this download and any later run
        // use the same version.
        if(versionId == null) {
        	versionId = FileService.getCurrentFileVersionID(fileId);
        }
        FileService.downloadFile(this, fileId, versionId, destinationFile);
    }


}
