package com.application.android.core;

/**
 * Basisklasse für alle Applikationen
 *
 */
public class Application extends android.app.Application {

	// Verfügbare Benachrichtigungen
	public final static int NOTIFICATION_EXCEPTION = 0;
	
	// Für Debugging
	protected final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Diese wird aufgerufen, wenn die Application instanziert wird. 
	 */
	@Override
	public void onCreate() {
		// Only the platform's own start-up runs here.
		super.onCreate();

	}
	
}
