/*
 * Deletes a file through FileService.deleteFile(), passing itself as the handler, and opens the
 * error alert screen on failure or timeout; start and completion need no action.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

public class DeleteFileTask extends AsyncHandler {
	private final String LOG_TAG = getClass().getSimpleName();
	private Context context;
	/**
	 * Boxed from the long constructor argument, so it is never null.
	 */
	private Long fileId;
	
	public DeleteFileTask(Context context, long fileId) {
		this.context = context;
		this.fileId = fileId;
	}
	
	@Override
    protected void onStart(Message msg) {
	}

	@Override
    protected void onCompleted(Message msg) {
    }

	@Override
    protected void onFailure(Message msg) {
        // FLAG_ACTIVITY_NEW_TASK lets context be a non-Activity; the three extras set the alert's
        // title, standard alert icon and message.
        Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        alertIntent.putExtra("dialogMessage", context.getString(R.string.files_delete_error_unknown));
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
	}

	@Override
    protected void onTimeout(Message msg) {
        // Same alert as onFailure(), but with the timeout message.
        Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        alertIntent.putExtra("dialogMessage", context.getString(R.string.files_delete_error_timeout));
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
	}

	@Override
    public void run() {
        // The boxed fileId is passed along with this handler.
        FileService.deleteFile(this, fileId);
    }
}
