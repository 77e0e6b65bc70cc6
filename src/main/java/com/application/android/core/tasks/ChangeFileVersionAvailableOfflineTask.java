/*
 * The constructor stores the version id in both fileId and versionId. doInBackground passes
 * versionId and the flag to FileService.setOfflineFileVersionAccess and returns its Boolean to
 * onPostExecute. The params array is never read.
 */
package com.application.android.core.tasks;

import android.os.AsyncTask;

import com.application.android.core.services.FileService;

/**
 * Sets offline access for one version of a file in the background. The outcome is not shown to
 * the user; subclasses hook onPreExecute and onPostExecute.
 */
public class ChangeFileVersionAvailableOfflineTask extends AsyncTask<Object, Void, Boolean> {
	/** The id the file events are suspended for: only the version's id is handed in. */
	protected long fileId;
	protected long versionId;
	protected boolean availableOffline;

	public ChangeFileVersionAvailableOfflineTask(long versionId, boolean availableOffline) {
		this.fileId = versionId;
		this.versionId = versionId;
		this.availableOffline = availableOffline;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return FileService.setOfflineFileVersionAccess(versionId, availableOffline);
	}
}
