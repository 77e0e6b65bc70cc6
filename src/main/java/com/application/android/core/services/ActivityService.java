package com.application.android.core.services;

/**
 * Static bridge to native code; every method here is implemented natively.
 */
public class ActivityService {

	
	/***
	 * Returns the list of file changes.
	 * This List contains information about the spaceID and the FileID, plus the parent Folder.
	 * @return the set of changed files
	 */
	public native static KernelClasses.ChangeList getFileList(long since, int maxItems);
	
}
