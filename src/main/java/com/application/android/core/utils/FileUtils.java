/*
 * Formats byte counts for display, copies a stream into a file and deletes folders or their
 * contents, handing the file work to the Apache Commons IO FileUtils of the same simple name.
 */
package com.application.android.core.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the app: sizes for display, copying an asset out, and emptying cache folders.
 */
public class FileUtils {

	/**
	 * 1536 bytes gives "1.5 KiB" (si false) or "1.5 kB" (si true).
	 */
	public static String humanReadableByteCount( long bytes, boolean si ){
		// SI units step by 1000 and binary units by 1024; a count below one unit, including any
		// negative count, is returned as plain bytes.
		int unit = si ? 1000 : 1024;
		if ( bytes < unit ) return bytes + " B";
		// The exponent is the floor of the logarithm to the unit's base, for example 1048576 with
		// si false gives 2, which picks "Mi" and prints "1.0 MiB"; even the largest long reaches
		// only 6, the last prefix letter.
		int exp = (int) ( Math.log( bytes ) / Math.log( unit ) );
		String pre = ( si ? "kMGTPE" : "KMGTPE" ).charAt( exp - 1 ) + ( si ? "" : "i" );
		return String.format( "%.1f %sB", bytes / Math.pow( unit, exp ), pre );
	}

	/**
	 * Writes the stream to destPath, creating missing parent folders, and closes the stream.
	 */
	public static boolean copyFile( InputStream in, String destPath ) throws IOException {
		// The finally block closes the stream whether or not the copy succeeds, so callers must
		// not use the stream afterwards; a failed copy throws IOException rather than returning
		// false.
		try {
			org.apache.commons.io.FileUtils.copyInputStreamToFile( in, new File( destPath ) );
			return true;
		} finally {
			in.close();
		}
	}

	/** Deletes the folder with all it holds. */
	public static boolean deleteDir( File dir ){
		// Null gives false without touching the disk; deleteQuietly reports a failed delete as
		// false instead of throwing.
		return dir != null && org.apache.commons.io.FileUtils.deleteQuietly( dir );
	}

	/** Deletes what the folder holds and keeps the folder; null or a missing folder is ignored. */
	public static void clearFolderContents( File dir ){
		if ( dir == null || !dir.isDirectory() ) return;
		// listFiles returns null when the folder cannot be read, which is why the loop is guarded;
		// each entry is deleted quietly, so one failure does not stop the rest.
		File[] files = dir.listFiles();
		if ( files != null ){
			for ( File file : files ){
				org.apache.commons.io.FileUtils.deleteQuietly( file );
			}
		}
	}
}
