/*
 * The Uri is a mutable static field and is null until something assigns it.
 */
package com.application.android.core.provider;

import android.net.Uri;

/**
 * Contract of the comments URIs of the DataProvider. CONTENT_URI is set by the provider from its
 * authority.
 */
public class Comments {

	public static Uri CONTENT_URI;
}
