/*
 * Static logging helpers that build the message with String.format and log it under the simple
 * name of the given class; logv and logd print only when their compile-time flag is true, while
 * loge always prints.
 */
package com.application.android.core;

import android.util.Log;

public class Config {

	public static final boolean LOGV 		= false;
	public static final boolean LOGD 		= false;
	
	public static void logv( Class<?> clazz, String message, Object... args ){
		if ( Config.LOGV ) Log.e( clazz.getSimpleName(), String.format( message, args ) );
	}
	
	public static void logd( Class<?> clazz, String message, Object... args ){
		if ( Config.LOGD ) Log.e( clazz.getSimpleName(), String.format( message, args ) );
	}
	
	public static void loge( Class<?> clazz, String message, Object... args ){
		Log.e( clazz.getSimpleName(), String.format( message, args ) );
	}
	
}
