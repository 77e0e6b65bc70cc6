/*
 * Asks FileService to resolve the version conflict of one file and reports only failure or
 * timeout, each as an error dialog through AlertActivity with its own message. Start and
 * completion do nothing here.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

/**
 * <code>AsyncHandler</code> to perform the necessary steps to
 * resolve a version conflict and notify the user of failure
 *
 */
public class ResolveConflictTask extends AsyncHandler {

	private final String LOG_TAG = getClass().getSimpleName();

	private Context context;
	private long fileId;

	public ResolveConflictTask(Context context, long fileId) {
		this.context = context;
		this.fileId = fileId;
	}

	/**
	 * Lets the caller choose the Looper handed to AsyncHandler; the other constructor leaves
	 * AsyncHandler's default in place.
	 */
	public ResolveConflictTask(Looper looper, Context context, long fileId) {
		super(looper);
		this.context = context;
		this.fileId = fileId;
	}


	@Override
	protected void onStart(Message message) {

	}

	@Override
	protected void onCompleted(Message message) {

	}

	@Override
	protected void onFailure(Message message) {
		// FLAG_ACTIVITY_NEW_TASK is needed when the context is an application context rather than
		// an activity.
		Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_resolve_conflict_error));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);
	}

	@Override
	protected void onTimeout(Message message) {
		Intent dialogIntent = new Intent(context, AlertActivity.class);
		dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_resolve_conflict_timeout));
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(dialogIntent);


	}

	@Override
	public void run() {
		// The file id goes first and the handler second, the reverse of the order in the rename
		// call.
		FileService.resolveVersionConflict(fileId, this);
	}

}
