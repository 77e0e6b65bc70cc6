/*
 * Adds a comment to a file version in a space by handing itself to FileService.addComment() from
 * run(), and turns failure or timeout callbacks into an error alert screen; start and completion
 * need no action.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

public class AddCommentTask extends AsyncHandler {
	protected final String LOG_TAG = getClass().getSimpleName();
	protected Context context;
	protected String message;
	protected long spaceId;
	protected boolean sendEmail;
	protected long versionId;
	
	/**
	 * spaceId and versionId are boxed Longs unboxed into long fields, so passing null throws a
	 * NullPointerException.
	 */
	public AddCommentTask(Context context, Long spaceId, Long versionId, String message, boolean sendEmail) {
		this.context = context;
		this.spaceId = spaceId;
		this.versionId = versionId;
		this.message = message;
		this.sendEmail = sendEmail;
	}
	
	@Override
	protected void onStart(Message msg) {
	}
	
	@Override
	protected void onCompleted(Message msg) {
	}

	@Override
	protected void onFailure(Message msg) {
		// FLAG_ACTIVITY_NEW_TASK lets the alert start from a context that is not an Activity; the
		// extras name the title, icon and message the alert shows.
		Intent alertIntent = new Intent(context, AlertActivity.class);
		alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		alertIntent.putExtra("dialogMessage", context.getString(R.string.comments_create_error_unknown));
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alertIntent);
	}

	@Override
	protected void onTimeout(Message msg) {
		Intent alertIntent = new Intent(context, AlertActivity.class);
		alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		// Same alert as onFailure(), but with the timeout text.
		alertIntent.putExtra("dialogMessage", context.getString(R.string.comments_create_error_timeout));
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alertIntent);
	}

	@Override
	public void run() {
		// The handler itself is passed along with the comment data.
		FileService.addComment(this, spaceId, versionId, message, sendEmail);
	}
}
