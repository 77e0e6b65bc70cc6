package com.application.android.core.stubs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.application.android.core.KernelEventHandler;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for KernelService's natives in the kernel library: start-up, limits, user, licence and
 * sync getters, the device cache and its cleanup, licence keys (always refused) and the kernel's log
 * (filesDir/logs), answered from the in-memory model in {@link Kernel}.
 */
@Implements(KernelService.class)
public class ShadowKernelService {

	/** Where the stand-in's service pages live: settings of the stand-in, on this machine. */
	public static String baseUrl = "http://localhost:8080/";

	static boolean syncState;

	@Implementation
	protected static void initKernel(Context ctx, Class<? extends KernelEventHandler> eventHandlerClass) throws Exception {
		Kernel.context = ctx;
		Kernel.events = eventHandlerClass.newInstance();
		cleaning = false;
	}

	@Implementation
	protected static void startUpKernel() {
		Kernel.started = true;
		log("kernel " + getKernelVersion() + " started");
		Kernel.events.setTDHome(Kernel.context, Kernel.context.getFilesDir().getAbsolutePath());
	}

	@Implementation
	protected static String getUserName() {
		return Kernel.user == null ? "" : Kernel.user.name;
	}

	@Implementation
	protected static String getUserEmail() {
		return Kernel.user == null ? "" : Kernel.user.email;
	}

	@Implementation
	protected static String getKernelVersion() {
		return "1.0 (stand-in)";
	}

	@Implementation
	protected static int getApiVersion() {
		return 17;
	}

	@Implementation
	protected static String getDistributor() throws Exception {
		File file = new File(Kernel.context.getFilesDir(), "DISTRIBUTOR");
		return file.exists() ? FileUtils.readFileToString(file, "UTF-8").trim() : "";
	}

	/** The free licence: no key is ever accepted (see setLicenseKey). */
	@Implementation
	protected static int getUserLicense() {
		return KernelService.TD_FREE_LICENSE;
	}

	@Implementation
	protected static boolean hasFeature(int featureFlag) {
		return false;
	}

	@Implementation
	protected static boolean canSetPassword() {
		return Kernel.user != null;
	}

	@Implementation
	protected static boolean canCreateSpace() {
		return Kernel.user != null;
	}

	@Implementation
	protected static void setSyncState(boolean b) {
		syncState = b;
	}

	@Implementation
	protected static boolean getSyncState() {
		return syncState;
	}

	@Implementation
	protected static String getFaqUrl() {
		return baseUrl + "faq";
	}

	@Implementation
	protected static String getForumUrl() {
		return baseUrl + "forum";
	}

	@Implementation
	protected static String getTutorialUrl() {
		return baseUrl + "tutorial";
	}

	@Implementation
	protected static String getProviderListUrl() {
		return baseUrl + "providers";
	}

	@Implementation
	protected static String getUpgradeUrl() {
		return baseUrl + "upgrade";
	}

	// Settings area: cache figures and cleanup, registration server, licence key, the kernel's log.

	/** Milliseconds the cleanup takes to free one version. */
	static final long CLEANUP_STEP_MS = 200;
	/** A cleanup is running; cleanup counts them, so a cancelled one's thread stops. */
	static boolean cleaning;
	static int cleanup;
	static long cleanupFreed;

	/** Appends a line to the kernel's log file, filesDir/logs/kernel.log. */
	static synchronized void log(String line) {
		try {
			FileUtils.writeStringToFile(new File(Kernel.context.getFilesDir(), "logs/kernel.log"), new Date() + " " + line + "\n", "UTF-8", true);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Implementation
	protected static int getCacheInUse() {
		return (int) Kernel.cacheBytes(false);
	}

	@Implementation
	protected static int getOfflineCacheInUse() {
		return (int) Kernel.cacheBytes(true);
	}

	/**
	 * Frees the versions on this device that are not available offline, one every CLEANUP_STEP_MS on a
	 * thread of its own. The first progress event (0, goal) comes before this returns; the last,
	 * (goal, goal), ends the cleanup.
	 */
	@Implementation
	protected static synchronized void beginCacheCleanup() {
		final List<Kernel.Version> toFree = new ArrayList<Kernel.Version>();
		long goal = 0;
		synchronized (Kernel.class) {
			for (Kernel.Version version : Kernel.versions.values()) {
				if (version.local && !Kernel.isOffline(version)) {
					toFree.add(version);
					goal += version.data == null ? 0 : version.data.length();
				}
			}
		}
		log("cache cleanup: " + toFree.size() + " versions, " + goal + " bytes");
		final int number = ++cleanup;
		final long amount = goal;
		cleaning = !toFree.isEmpty();
		cleanupFreed = 0;
		Kernel.events.versionCacheCleapProgressEventNotice(Kernel.context, 0, goal);
		if (!cleaning) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				for (Kernel.Version version : toFree) {
					try {
						Thread.sleep(CLEANUP_STEP_MS);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (ShadowKernelService.class) {
						if (!cleaning || cleanup != number) {
							return;
						}
						version.local = false;
						cleanupFreed += version.data == null ? 0 : version.data.length();
						cleaning = cleanupFreed < amount;
						Kernel.events.versionCacheCleapProgressEventNotice(Kernel.context, cleanupFreed, amount);
					}
				}
			}
		}.start();
	}

	/** Ends a running cleanup (a cancel): one last event (freed, freed) resets the progress. */
	@Implementation
	protected static synchronized void endCacheCleanup() {
		if (cleaning) {
			cleaning = false;
			log("cache cleanup cancelled after " + cleanupFreed + " bytes");
			Kernel.events.versionCacheCleapProgressEventNotice(Kernel.context, cleanupFreed, cleanupFreed);
		}
	}

	/** The stand-in's registration server runs on this device: reachable while it has a network. */
	@Implementation
	protected static boolean isRegServerOk() {
		NetworkInfo network = ((ConnectivityManager) Kernel.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** The free licence has no key. */
	@Implementation
	protected static String getLicenseKey() {
		return "";
	}

	/** Refuses every key: 19 (bad format) unless it looks like XXXX-XXXX-XXXX-XXXX, else 18 (unknown). */
	@Implementation
	protected static int setLicenseKey(String key) {
		boolean wellFormed = key != null && key.trim().matches("[0-9A-Za-z]{4}(-[0-9A-Za-z]{4}){3}");
		log("licence key refused: " + (wellFormed ? "unknown" : "bad format"));
		return wellFormed ? UserService.TD_TICKET_NOT_FOUND : UserService.TD_BAD_FORMAT;
	}
}
