/*
 * Keeps one process-wide SharedPreferences file named auth_prefs and offers typed get and set
 * helpers over it, together with the key names and int codes stored under them. init must run
 * before any getter or setter, because until then the static field is null and every helper that
 * reads it fails with a NullPointerException. Each setter writes a single key through its own
 * editor and commits at once.
 */
package com.application.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthPrefs {

	// Global available settings
	public static final String ACKNOWLEDGED_ACTIVITY_DATE = "acknowledged_activities";
	public static final String TIMESTAMP = "timestamp";

	// Settings for application lock
	public static final String LOCK_ACTIVE 	 	= "lock_active";
	public static final String LOCK_MODE     	= "lock_mode";
	public static final String LOCK_CODE   		= "lock_code";
	public static final String LOCK_TIMEOUT  	= "lock_timeout";
	
	public static final int MODE_PIN 	   = 0;
	public static final int MODE_PASSWORD  = 1;
	
	// Settings for synchronization
	public static final String SYNC_MODE    	= "sync_mode";
	
	public static final int SYNC_MODE_WIFI  	= 0;
	public static final int SYNC_MODE_ALL   	= 1;
	
	/**
	 * Shared by all callers and null until init. Later init calls keep the first instance,
	 * whatever context they pass.
	 */
	private static SharedPreferences sharedPrefs = null;

	public static void init( Context context ){
		if ( sharedPrefs == null ) {
			sharedPrefs = context.getSharedPreferences( "auth_prefs", Context.MODE_PRIVATE );
		}
	}
	
	public static SharedPreferences getSharedPrefs(){
		return sharedPrefs;
	}

	public static String getString( String key, String defValue ){
		return sharedPrefs.getString( key, defValue );
	}

	public static boolean setString( String key, String value ){
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString( key, value );
		// commit writes synchronously and returns false if the write fails. Each setter below
		// returns that result the same way.
		return editor.commit();
	}

	public static int getInt( String key, int defValue ){
		return sharedPrefs.getInt( key, defValue );
	}

	public static boolean setInt( String key, int value ){
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt( key, value );
		return editor.commit();
	}

	public static long getLong( String key, long defValue ){
		return sharedPrefs.getLong( key, defValue );
	}

	public static boolean setLong( String key, long value ){
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putLong( key, value );
		return editor.commit();
	}

	public static boolean getBoolean( String key, boolean defValue ){
		return sharedPrefs.getBoolean( key, defValue );
	}

	public static boolean setBoolean( String key, boolean value ){
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean( key, value );
		return editor.commit();
	}
	
}
