/*
 * Renames a file through FileService and reports only trouble. Success needs no action in this
 * class, while failure or timeout reloads the space list and shows an error dialog through
 * AlertActivity, each with its own message. The list URI is captured once at construction and
 * reused by both error paths.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

/**
 * <code>AsyncHandler</code> to perform the rename and notify the
 * user of failure
 */
public class RenameFileTask extends AsyncHandler {

    private final String LOG_TAG = getClass().getSimpleName();

    private Context context;
    private String newName;
    private Long fileId;
    /**
     * Copied from SpaceListAdapter.listUri when the task is built, so a later reassignment of that
     * static field does not change which list this task refreshes.
     */
    private Uri listUri;

    public RenameFileTask(Context context, long fileId, String newName) {
        this.context = context;
        this.newName = newName;
        this.fileId = fileId;
        this.listUri = SpaceListAdapter.listUri;
    }

    @Override
    protected void onStart(Message message) {

    }

    /**
     * Success triggers no list notification and no message from this class.
     */
    @Override
    protected void onCompleted(Message message) {

    }

    @Override
    protected void onFailure(Message message) {
        // The list reloads, so the row leaves its renaming state.
        context.getContentResolver().notifyChange(listUri, null);
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_rename_error_unknown));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    @Override
    protected void onTimeout(Message message) {
        // Timeout refreshes the list in the same way as failure before showing its own timeout
        // message.
        context.getContentResolver().notifyChange(listUri, null);
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.files_rename_error_timeout));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        // The handler goes first here, followed by the file id and the new name.
        FileService.renameFile(this, fileId, newName);
    }
}
