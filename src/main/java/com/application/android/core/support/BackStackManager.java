/*
 * Holds two shared string tags, each equal to a fragment class name.
 */
package com.application.android.core.support;

public class BackStackManager
{
	public static final String STACK_UPLOAD_FILES = "UploadFilesFragment";
	public static final String STACK_DETAIL = "DetailFragment";
}
