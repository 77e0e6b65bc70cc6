/*
 * Uploads a local file as a new version of an existing file. run() hands this task, the file id
 * and the source file to FileService.uploadVersion. Two constructors take a Looper and pass it to
 * the AsyncHandler base constructor. The five-argument one also takes a flag that makes
 * onCompleted delete the source file. Failure and timeout show an AlertActivity error dialog with
 * distinct messages.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.application.android.core.Config;
import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

import java.io.File;

public class UploadVersionTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private Context context = null;
    private long fileId = -1;
    private File srcFile = null;
    /**
     * Package-private and false by default. Only the five-argument constructor sets it, so tasks
     * built with the other constructors keep the source file.
     */
    boolean deleteSourceFile = false;

    public UploadVersionTask(Context c, long fileId, File srcFile) {
        context = c;
        this.fileId = fileId;
        this.srcFile = srcFile;
    }
    public UploadVersionTask(Looper looper, Context c, long fileId, File srcFile) {
        super(looper);
        context = c;
        this.fileId = fileId;
        this.srcFile = srcFile;
    }

    public UploadVersionTask(Looper looper, Context c, long fileId, File srcFile, boolean deleteSrcFile) {
        super(looper);
        context = c;
        this.fileId = fileId;
        this.srcFile = srcFile;
        this.deleteSourceFile = deleteSrcFile;
    }

    @Override
    protected void onStart(Message m) {

    }

    @Override
    protected void onCompleted(Message m) {
        // Deletion happens only here, after completion, so on failure or timeout the source file
        // stays on disk. A failed delete is logged and not retried.
        if (deleteSourceFile) {
            Config.logd(getClass(), "deleting file %s", srcFile.getAbsolutePath());
            boolean deleted = srcFile.delete();
            if (!deleted) {
                Config.loge(getClass(), "unable to delete %s!", srcFile.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onFailure(Message m) {
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_upload_error_unknown));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    protected void onTimeout(Message m) {
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        // Same dialog extras as onFailure, with the timeout message instead.
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_upload_error_timeout));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        FileService.uploadVersion(this, fileId, srcFile);
    }
}
