/*
 * Turns offline access on or off for a file in AsyncTask's background thread, passing the
 * recursive flag through, and uses the Boolean from FileService as the task's result.
 */
package com.application.android.core.tasks;

import android.os.AsyncTask;

import com.application.android.core.services.FileService;

public class ChangeFileAvailableOfflineTask extends AsyncTask<Object, Void, Boolean> {	
	protected long fileId;
	protected boolean availableOffline;
	protected boolean recursive;
	
	public ChangeFileAvailableOfflineTask(long fileId, boolean availableOffline, boolean recursive) {
		this.fileId = fileId;
		this.availableOffline = availableOffline;
		this.recursive = recursive;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return FileService.setOfflineFileAccess(fileId, availableOffline, recursive);
	}

	@Override
	protected void onCancelled() {
		// Only the default AsyncTask behaviour runs on cancel and on completion.
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}
}
