/*
 * Wraps the native user-account library: login, registration, password checks and device details
 * go straight to native methods, and their integer status codes map to string resources through
 * getErrorString. The native login dialog needs its callback class registered by initLoginDialog
 * before startLoginDialog runs, and runLoginDialog keeps that order, running the start call on an
 * AsyncTask. logout may first ask for confirmation and then runs LogoutTask. That task starts a
 * kernel cache cleanup, polls until EventHandler reports it done, then logs out natively, wipes
 * caches and preferences, finishes the known activities and kills the process.
 */
package com.application.android.core.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;

import com.application.android.core.Config;
import com.application.android.core.EventHandler;
import com.application.android.core.LockActivity;
import com.application.android.core.LoginDialog;
import com.application.android.core.R;
import com.application.android.core.activities.FileBrowserActivity;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.ProgressFragment;
import com.application.android.core.utils.FileUtils;

public class UserService
{
	private static final String LOG_TAG = UserService.class.getSimpleName();
	public static LockActivity lockActivity;
	
	// status codes returned by the native library
	public static final int TD_OK = 0;
	public static final int TD_GENERAL_ERROR = -1;
	public static final int TD_NOT_ONLINE = 1;
	public static final int TD_NOT_REGISTERED = 2;
	public static final int TD_ALREADY_REGISTERED = 3;
	public static final int TD_NOT_ACTIVATED = 4;
	public static final int TD_USER_ALREADY_EXIST = 5;
	public static final int TD_USER_NOT_FOUND = 6;
	public static final int TD_BAD_PASSWORD = 7;
	public static final int TD_INVALID_PASSWORD = 8;
	public static final int TD_VERSION_EXPIRED = 9;
	public static final int TD_USER_DISABLED = 10;
	public static final int TD_IN_PROGRESS = 11;
	public static final int TD_IN_CONFLICT = 12;
	public static final int TD_USER_DEACTIVATED = 13;
	public static final int TD_DEVICE_DEACTIVATED = 14;
	public static final int TD_USER_WIPED = 15;
	public static final int TD_DEVICE_WIPED = 16;
	public static final int TD_TOO_MANY_EMAILS = 17;
	public static final int TD_TICKET_NOT_FOUND = 18;
	public static final int TD_BAD_FORMAT = 19;
	public static final int TD_TICKET_OVERUSED = 20;	
	public static final int TD_BLACKLISTED = 21;
	public static final int TD_MULTIPLE_USERS = 22;
	public static final int TD_NETWORK_ERROR = 23;

	// to get error string from error code from library
	public static final int[] TD_ERROR_STRINGS = new int[]{
		R.string.status_general_error, // TD_GENERAL_ERROR
		R.string.status_not_online,
	    R.string.status_not_registered,
	    R.string.status_already_registered,
	    R.string.status_not_activated,
	    R.string.status_user_already_exist,
	    R.string.status_user_not_found,
	    R.string.status_bad_password,
	    R.string.status_invalid_password,
	    R.string.status_version_expired,
	    R.string.status_user_disabled,
	    R.string.status_transfer_in_progress,
	    R.string.status_file_in_conflict,
	    R.string.status_user_deactivated,
	    R.string.status_device_deactivated,	    
	    R.string.status_user_wiped,
	    R.string.status_device_wiped,	    
	    R.string.status_too_many_emails,
	    R.string.status_ticket_not_found,
	    R.string.status_bad_format,	    
	    R.string.status_ticket_overused,	    
	    R.string.status_blacklisted,
	    R.string.status_multiple_users,
	    R.string.status_network_error
	};
	
	/**
	 * Returns a string resource id: codes of 24 or more are logged and fall back to index 0, and
	 * negative codes are clamped to 0 by Math.max, so -1 gives status_general_error and 7 gives
	 * status_bad_password; TD_OK (0) also lands on index 0.
	 */
	public static int getErrorString(int errorCode)
	{
		if(errorCode >= TD_ERROR_STRINGS.length)
		{
			Log.e(LOG_TAG, "unknown error code: "+errorCode);
			return TD_ERROR_STRINGS[0];
		}
		return TD_ERROR_STRINGS[Math.max(0, errorCode)];
	}
	
	public static native int loginUser(String username, String password, String name);
	public static native int logoutUser();
	public static native int registerUser(String email, String password, String confirmation);
	public static native int changePassword(String oldPassword, String newPassword, boolean newPasswordVerify);
	public static native int getRegistrationStatus();
	public static native boolean requestActivationEmail();
	public static native int verifyPassword(String username, String password, MatrixCursor cursor);
	public static native int getMinPasswordLength();
	public static native int getMinUsernameLength();
	public static native int requestNewPassword(String email);
	public static native boolean isActive();
	public static native boolean isLoginRequired();
	public static native void changeDetails(long userId, long deviceId, Cursor deviceDetails);
	private static native void initLoginDialog(Class<?> cls);
	private static native void startLoginDialog();
	
	/**
	 * Convenience overload that passes a null cursor to the native three-argument version.
	 */
	public static int verifyPassword(String username, String password)
	{
		return verifyPassword(username, password, null);
	}
	
	public static void runLoginDialog()
	{
		// register class for callback
		initLoginDialog(LoginDialog.class);
		
		// run native dialog method in background
		StartLoginDialogTask startTask = new StartLoginDialogTask();
		startTask.execute();
	}
	
	/**
	 * An AsyncTask instance can execute only once, so runLoginDialog builds a new one on every
	 * call.
	 */
	private static class StartLoginDialogTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * executes in background thread
		 */
		@Override
		protected Void doInBackground(Void... params)
		{
			startLoginDialog(); // calls native code
			return null;
		}
		
	}
	
	/**
	 * The task is built up front but runs only once: at once without a warning, or when the user
	 * taps yes; tapping no just dismisses the dialog. AlertDialog needs a context that can show
	 * windows, such as an Activity.
	 */
	public static void logout(Context activity, boolean withWarningDialog)
	{
		// implements logout procedure with possible warning dialog
		LogoutTask lt = new LogoutTask(activity);
		if(withWarningDialog)
		{
			new AlertDialog.Builder(activity)
			.setTitle(R.string.logout_dialog_title)
			.setMessage(R.string.logout_dialog_message)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					lt.execute();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			})
			.show();
		}
		else
		{
			lt.execute();
		}
	}
	
	/**
	 * Keeps the caller's context so the main-thread cleanup in onPostExecute can reach its cache
	 * dirs and preferences.
	 */
	private static class LogoutTask extends AsyncTask<Void, Void, Void>
	{
		private Context currentActivity;
		
		public LogoutTask(Context activity)
		{
			currentActivity = activity;
		}
		
		@Override
		protected void onPreExecute()
		{
			// Shown on the main thread before the background work starts; nothing here dismisses
			// it, since the process is killed at the end.
			ProgressFragment logoutScreen = new ProgressFragment();
			logoutScreen.init(R.string.logout_in_progress, true);
			logoutScreen.display();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// first ask kernel to clean up caches and then wait for that to finish
			Config.logd(getClass(), "clearing cache in preparation for logout");
			KernelService.startCacheCleanup();
			// Polls every 100 ms until EventHandler's done counter equals its goal, with no
			// timeout, so the native logout that follows waits for the cleanup; interrupts are
			// printed and the loop keeps waiting.
			do
			{
				try
				{
					Thread.sleep(100L);	
				}
				catch(InterruptedException e) {e.printStackTrace();}
			} while(EventHandler.cacheCleanupDone != EventHandler.cacheCleanupGoal);
			
			// log out
			UserService.logoutUser();
						
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// clear the file cache
			FileUtils.clearFolderContents(currentActivity.getCacheDir());
			FileUtils.clearFolderContents(currentActivity.getExternalCacheDir());
			
			// also clear shared preferences
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(currentActivity);
			// commit writes synchronously, so the cleared values reach storage before the process
			// is killed below.
			prefs.edit().clear().commit();
			// The "auth_prefs" file is separate from the default preferences, so it must be
			// cleared on its own.
			SharedPreferences authPrefs = currentActivity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE);
			authPrefs.edit().clear().commit();
			
			// now close open activities and end the process
			if(MainActivity.instance != null) MainActivity.instance.finish();
			if(FileBrowserActivity.instance != null) FileBrowserActivity.instance.finish();
			
			// Ends the app outright after the activities are told to finish, so no code after this
			// point in the process runs.
			Process.killProcess(Process.myPid());
		}
	}
}
