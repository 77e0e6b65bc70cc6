/*
 * The Uri is a mutable static field and stays null until something assigns it.
 */
package com.application.android.core.provider;

import android.net.Uri;

/**
 * Contract of the file versions URIs of the DataProvider. CONTENT_URI is set by the provider from its
 * authority.
 */
public class FileVersions {

	public static Uri CONTENT_URI;
}
