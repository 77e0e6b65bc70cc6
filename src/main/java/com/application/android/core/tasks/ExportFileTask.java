/*
 * Downloads one version of a file into the app cache, then copies the cached bytes to a path
 * chosen by the caller and reports the outcome with a toast. run passes this handler, the file id,
 * a version id and the cache file to FileService. When no version id was given, getVersionId asks
 * the content provider for the latest one. The callbacks keep SpacesFragment.downloadingFiles in
 * step: onStart adds the file under its id narrowed to int, and onCompleted, onFailure and
 * onTimeout remove it. onStart and onCompleted also notify SpaceListAdapter.listUri so the file
 * list reloads.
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
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.provider.Files;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * This is an extension of the AsyncHandler class
 * that downloads a file into the cache and then copies it to a new path.
 *
 */
public class ExportFileTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Cache location the download is written to; it is resolved under the context's cache
     * directory, so cachePath is relative to that directory.
     */
    private File originalFile = null;
    /**
     * Null means the latest version is used, looked up by getVersionId when run executes.
     */
    private Long versionId = null;
    public Long fileId=null;
    private Context context;
    private String newFilePath;

    /**
     * Creates a new export file task with the file ID
     * and the local cache path.
     *
     * @param context Application context
     * @param fileId file ID to download
     * @param newFilePath New file path to copy the file to
     */
    public ExportFileTask(Context context,long fileId,
                          String cachePath, Long versionId, String newFilePath) {
        this.originalFile = new File(context.getCacheDir(), cachePath);
        this.versionId = versionId;
        this.fileId = fileId;
        this.context = context;
        this.newFilePath = newFilePath;
    }

    /**
     * Convenience form with no version id, so the latest version is exported.
     */
    public ExportFileTask(Context context, long fileId,
                          String cachePath, String newFilePath) {
        this(context, fileId, cachePath, null, newFilePath);
    }


    @Override
    protected void onStart(Message message) {
        SpacesFragment.downloadingFiles.append(Long.valueOf(fileId).intValue(), fileId);

        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(SpaceListAdapter.listUri, null);
   }

    @Override
    protected void onCompleted(Message message) {
        SpacesFragment.downloadingFiles.delete(Long.valueOf(fileId).intValue());

        ContentResolver cr = context.getContentResolver();
        cr.notifyChange(SpaceListAdapter.listUri, null);


        // The copy runs only after the downloading entry is removed and the list notified, so a
        // failed copy still leaves downloadingFiles cleared. A null result from copyFile, for a
        // missing cache file or any I/O error, becomes the failure toast.
        if(copyFile(originalFile, newFilePath) != null) {
            Toast.makeText(context, "file copied to " + newFilePath, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, "could not copy file" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Failure and timeout differ only in the message. Neither notifies the list, and both show the
     * error through AlertActivity, which needs FLAG_ACTIVITY_NEW_TASK when the context is not an
     * activity.
     */
    @Override
    protected void onFailure(Message message) {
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
        FileService.downloadFile(this, fileId, getVersionId(), originalFile);
    }

    /**
     * Returns the given version id, or else the _id of the first row under the file's
     * versions/latest URI; for file 42 the query goes to Files.CONTENT_URI followed by
     * /42/versions/latest. Returns null when the query yields no row or throws, and the exception
     * is only logged.
     */
    private Long getVersionId() {
        if (versionId == null) {
            ContentResolver cr = context.getContentResolver();
            Uri versionsUri = Uri.withAppendedPath(ContentUris.withAppendedId(Files.CONTENT_URI, fileId), "versions");
            Uri latestUri = Uri.withAppendedPath(versionsUri, "latest");
            String[] versionsProj = { "_id", "version" };
            Cursor cur = null;
            try {
                cur = cr.query(latestUri, versionsProj, null, null, null);
                if (cur.moveToFirst()) {
                    return cur.getLong(cur.getColumnIndex("_id"));
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error retrieving latest version for file '" + fileId + "'");
            } finally {
                // The cursor is closed on every path, including the early return from inside the
                // try.
                if (cur != null) {
                    cur.close();
                }
            }
        } else {
            return versionId;
        }
        return null;
    }

    /**
     * Copies in 1000-byte chunks until the byte count taken from file.length() is reached or the
     * stream ends; a 2500-byte file takes reads of 1000, 1000 and 500. An existing but empty file
     * skips the loop and still produces an empty copy. A file already at newFilePath is
     * overwritten, and any exception returns null instead of propagating.
     */
    private File copyFile(File file , String newFilePath) {
        File copy = null;
        try {
            int size = (int) file.length();
            byte[] bytes = new byte[1000];
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFilePath));
            int read = 0;
            int readChunk = 0;
            // start reading the file with buffered reader
            while (read < size) {
                readChunk = bis.read(bytes, 0, bytes.length);
                if (readChunk == -1) {
                    break;
                }
                bos.write(bytes, 0, readChunk);
                read += readChunk;
            }
            bis.close();
            bos.close();
            // pass the handle to new file
            copy = new File(newFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }



}
