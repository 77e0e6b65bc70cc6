package com.application.android.core.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.application.android.core.AuthPrefs;
import com.application.android.core.KernelEventHandler;
import com.application.android.core.fragments.SettingsFragment;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class KernelService {
	private final static String LOG_TAG = KernelService.class.getSimpleName();

	public static class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Sync is re-evaluated on every connectivity-change broadcast.
			if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				updateSyncState(context);
			}
		}
	}
	
	/***
	 * This method updates the sync state of the kernel depending on the active
	 * network type and the sync mode preference, and sends it to the kernel.
	 */
	public static void updateSyncState(Context context) {
		// load Connection details
		final ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean syncingActive = true;
				
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		{
			// No active network turns syncing off.
			if(activeNetwork == null){
				syncingActive = false;			
			}else{

				// is Wifi
				if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI
						|| activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX)
					syncingActive = true;
				else{
					// Not Wifi - but continue or wait
					AuthPrefs.init(context);
					// A sync_mode of SYNC_MODE_ALL allows syncing on networks other than Wi-Fi or
					// WiMAX. Any other value, including the default SYNC_MODE_WIFI, turns it off there.
					int wifi_sync_mode = AuthPrefs.getInt(
							AuthPrefs.SYNC_MODE, AuthPrefs.SYNC_MODE_WIFI);
					if (wifi_sync_mode == AuthPrefs.SYNC_MODE_ALL) {
						syncingActive = true;
					} else {
						syncingActive = false;
					}
				}
			}
		}

		// The state is sent to the kernel on every call, even when unchanged.
		setSyncState(syncingActive);

		// The settings screen is refreshed only while its static instance is set.
		if (SettingsFragment.instance != null)
			SettingsFragment.instance.updateStatsDisplay();
	}
	
	
	public native static void initKernel(Context ctx, Class<? extends KernelEventHandler> eventHandlerClass);
	public native static void startUpKernel();
	public native static void stopKernel();
	
	/** get maximum allowed cache size in %! */
	public native static long getMaxCachePercentage();
	/** set maximum cache size in %. set to 0 to immediately urge cache cleanup */
	public native static void setMaxCachePercentage(long maxSize);
	public native static int getMaxCacheSize();
	
	/** get maximum cache size to be used for current working set (in bytes) */
	public native static long getMaxWorkingSetSize();
	/**
	 * set maximum cache size to be used for current working set (in bytes)
	 */
	public native static void setMaxWorkingSetSize(long maxSize);
	
	/** total number of bytes which are allocated by the cache (max = getMaxCacheSize()) */
	public native static int getCacheInUse();
	/** total number of bytes which are actually used by the cache (max = getCacheInUse()) */
	public native static int getOfflineCacheInUse();
	/**
	 * force immediate execution of cache cleanup.
	 */
	private native static void beginCacheCleanup();
	/** set back cache mode to normal */
	private native static void endCacheCleanup();
	
	
	private native static void setSyncState(boolean b);
	
	public native static int getUserLicense();
	public native static boolean canSetPassword();
	public native static boolean canCreateSpace();
	public native static boolean hasFeature(int featureFlag);
	
	/** set logging level of kernel to DEBUG/INFO/... (TD_NO_LOGGING,...,TD_LOG_DEBUG) */
	public native static void setKernelLoggingLevel(int log_level);
	
	public native static boolean isRegServerOk();	
	
	/** get Kernel version */
	public native static String getKernelVersion();
	
	/** get API version */
	public native static int getApiVersion();
		
	public native static String getUserEmail();
	public native static String getUserName();
	
	public native static String getLicenseKey();
	/** Changes the license key. */
	public native static int setLicenseKey(String key);

	
	/** Returns the FAQ-URL */
	public native static String getFaqUrl();

	/** Returns the Forum-URL */
	public native static String getForumUrl();

	/** Returns the Tutorial-URL */
	public native static String getTutorialUrl();
	
	/** Returns the ProviderList-URL */
	public native static String getProviderListUrl();
		
	/** Returns the Upgrade-URL */
	public native static String getUpgradeUrl();
	
	/** Returns the distributor the program was shipped with */
	public native static String getDistributor();
	
	/** Returns true, if synchronization is active, false otherwise....*/
	public native static boolean getSyncState();

	public static final int TD_FEATURE_SMARTOFFICE = 0;
	public static final int TD_PERSONAL_LICENSE = 1;
	public static final int TD_PROFESIONAL_LICENSE = 2;
	public static final int TD_ENTERPRISE_LICENSE = 3;

	/**
	 * Levels for setKernelLoggingLevel, from none (0) up to debug (4).
	 */
	public static final int TD_NO_LOGGING = 0;
	public static final int TD_LOG_FATAL = 1;
	public static final int TD_LOG_CRITICAL = 2;
	public static final int TD_LOG_WARNING = 3;
	public static final int TD_LOG_DEBUG = 4;
	
	/**
	 * Default cache percentage, set by the provider at start-up and restored by finishCacheCleanup.
	 */
	public static final long CACHE_PERCENTAGE = 50;
	/**
	 * 200 * 1024 * 1024 = 209,715,200 bytes, which still fits in int arithmetic before widening.
	 */
	public static final long WORKING_SET_SIZE = 200 * 1024 * 1024; // 200 MiB
	public static final int TD_FREE_LICENSE = 0;
	
	
	/** resets cache to 0%, emptying it completely */
	public static void startCacheCleanup() {
		// The limit drops to 0 before cleanup begins; per setMaxCachePercentage, 0 urges immediate
		// cleanup.
		setMaxCachePercentage(0);
		beginCacheCleanup();
	}
	
	/** restores cache to default */
	public static void finishCacheCleanup() {
		// Cleanup mode ends before the limit goes back up to CACHE_PERCENTAGE.
		endCacheCleanup();
		setMaxCachePercentage(CACHE_PERCENTAGE);
	}
	
	public static void copyLogs(Context context) {
		try {
			File log_dir = new File(context.getFilesDir(), "logs");
			File external_dir = Environment.getExternalStorageDirectory();
			// listFiles returns null if the logs directory is missing, and the resulting exception
			// ends in the error toast. Existing files of the same name in external storage are
			// overwritten.
			for (File log_file : log_dir.listFiles()) {
				File external_log_file = new File(external_dir, log_file.getName());
				FileUtils.copyFile(log_file, external_log_file);
			}
			Toast.makeText(context, "Log file copied to " + external_dir.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Any failure shows a single error toast; files copied before the failure stay copied.
			Toast.makeText(context,
					"Error copying log files!", Toast.LENGTH_LONG).show();
			Log.e(LOG_TAG, "Error copying log-files!");
		}
	}
}
