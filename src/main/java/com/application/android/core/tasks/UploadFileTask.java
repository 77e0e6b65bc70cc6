/*
 * Uploads a local file into a space in the background. run() passes this task with the space id,
 * the target path inside the space and the source file to FileService.uploadFile. Start and
 * completion do nothing here, so a successful upload shows nothing. Failure and timeout each open
 * an AlertActivity error dialog that differs only in its message.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

import java.io.File;

public class UploadFileTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private Context context = null;
    private long spaceId = -1;
    /**
     * Destination path within the space, passed through to FileService unchanged.
     */
    private String spacePath = null;
    private File srcFile = null;

    public UploadFileTask(Context c, long spaceId, String spacePath, File srcFile) {
        context = c;
        this.spaceId = spaceId;
        this.spacePath = spacePath;
        this.srcFile = srcFile;
    }

    @Override
    protected void onStart(Message m) {

    }

    @Override
    protected void onCompleted(Message m) {

    }

    @Override
    protected void onFailure(Message m) {
        // Same dialog extras as the timeout case; only the message resource differs, naming an
        // unknown upload error.
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_upload_error_unknown));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    protected void onTimeout(Message m) {
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_upload_error_timeout));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        FileService.uploadFile(this, spaceId, spacePath, srcFile);
    }

}
