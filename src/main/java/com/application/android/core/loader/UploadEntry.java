/*
 * A mutable record: the Uri is fixed at construction, while the name and the state can be changed
 * later through the setters.
 */
package com.application.android.core.loader;

import android.net.Uri;

/**
 * One item shared into the app: its content Uri, the name it is uploaded under and its upload
 * state (0 editing, 1 waiting, 2 uploading, 3 finished, 4 failed).
 */
public class UploadEntry {
	private final Uri contentUri;
	private String displayName;
	/**
	 * Starts at 0, editing.
	 */
	private int state = 0;

	public UploadEntry(Uri contentUri, String displayName) {
		this.contentUri = contentUri;
		this.displayName = displayName;
	}

	public Uri getContentUri() {
		return contentUri;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
