/*
 * Sends changed details for a user in a space from a background thread and toasts whether the
 * submission went through.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.services.UserService;

public class ChangeUserDetailsTask extends
		AsyncTask<Object, Void, Boolean> {
	private Context context;
	private long spaceId;
	private long userId;
	
	public ChangeUserDetailsTask(Context context, long spaceId, long userId) {
		this.context = context;
		this.spaceId = spaceId;
		this.userId = userId;
	}
	
	@Override
	protected Boolean doInBackground(Object... details) {
		// The execute() arguments must be six values in this column order, since they become one
		// cursor row; MatrixCursor.addRow rejects an array of any other length.
		String[] columnsDetails = {
				"_id", "full_name", "email", "phone", "phone_mobile", "general_info"
		};
		
		MatrixCursor cursorDetails = new MatrixCursor(columnsDetails);
		
		cursorDetails.addRow(details);
		
		Boolean success;
		
		// With the one row just added, moveToFirst() succeeds, so the result is true once
		// changeDetails() returns.
		if(cursorDetails.moveToFirst()) {
			UserService.changeDetails(spaceId, userId, cursorDetails);
			success = true;
		} else {
			success = false;
		}
		
		return success;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Runs on the UI thread, so the toast can be shown here.
		int messageId = success ? R.string.users_details_submit_success : R.string.users_details_submit_failed;
		Toast.makeText(context, context.getString(messageId), Toast.LENGTH_LONG).show();
	}

}
