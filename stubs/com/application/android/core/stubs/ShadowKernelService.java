package com.application.android.core.stubs;

import android.content.Context;

import com.application.android.core.KernelEventHandler;
import com.application.android.core.services.KernelService;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for KernelService's natives in the kernel library: start-up, limits, user, licence and
 * sync getters, answered from the in-memory model in {@link Kernel}.
 */
@Implements(KernelService.class)
public class ShadowKernelService {

	/** Where the stand-in's service pages live: settings of the stand-in, on this machine. */
	public static String baseUrl = "http://localhost:8080/";

	static long maxWorkingSetSize, maxCachePercentage;
	static boolean syncState;

	@Implementation
	protected static void initKernel(Context ctx, Class<? extends KernelEventHandler> eventHandlerClass) throws Exception {
		Kernel.context = ctx;
		Kernel.events = eventHandlerClass.newInstance();
	}

	@Implementation
	protected static void startUpKernel() {
		Kernel.started = true;
		Kernel.events.setTDHome(Kernel.context, Kernel.context.getFilesDir().getAbsolutePath());
	}

	@Implementation
	protected static void setMaxWorkingSetSize(long maxSize) {
		maxWorkingSetSize = maxSize;
	}

	@Implementation
	protected static void setMaxCachePercentage(long maxSize) {
		maxCachePercentage = maxSize;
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
}
