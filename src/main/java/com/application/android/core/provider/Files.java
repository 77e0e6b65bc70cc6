/*
 * Besides the static base Uri, lists the columns of a file row and builds the versions Uri of one
 * file from the base Uri.
 */
package com.application.android.core.provider;

import android.net.Uri;

/**
 * Contract of the files URIs of the DataProvider. CONTENT_URI is set by the provider from its
 * authority.
 */
public class Files {

	public static Uri CONTENT_URI;

	/** The columns of a file or folder row. */
	public static final String[] COLUMNS = { "_id", "path", "_display_name", "is_directory", "_size", "last_modified",
			"available_offline", "is_local", "name_conflict", "version_conflict", "local_current_version_number" };

	/**
	 * Appends two path segments, so file 7 gives CONTENT_URI/7/versions; CONTENT_URI must already
	 * be set.
	 */
	public static Uri getFileVersionListUri( long fileId ){
		return Uri.withAppendedPath( CONTENT_URI, fileId + "/versions" );
	}
}
