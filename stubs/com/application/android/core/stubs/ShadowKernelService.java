package com.application.android.core.stubs;

import android.content.Context;

import com.application.android.core.KernelEventHandler;
import com.application.android.core.services.KernelService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for KernelService's natives in the kernel library: start-up, limits, user and licence
 * getters, answered from the in-memory model in {@link Kernel}.
 */
@Implements(KernelService.class)
public class ShadowKernelService {

	static long maxWorkingSetSize, maxCachePercentage;

	@Implementation
	protected static void initKernel(Context ctx, Class<? extends KernelEventHandler> eventHandlerClass) throws Exception {
		Kernel.context = ctx;
		Kernel.events = eventHandlerClass.newInstance();
	}

	@Implementation
	protected static void startUpKernel() {
		Kernel.started = true;
	}

	@Implementation
	protected static void setMaxWorkingSetSize(long maxSize) {
		maxWorkingSetSize = maxSize;
	}

	@Implementation
	protected static void setMaxCachePercentage(long maxSize) {
		maxCachePercentage = maxSize;
	}
}
