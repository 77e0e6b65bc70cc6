package com.application.android.core.stubs;

import com.application.android.core.services.EventService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for EventService's natives in the kernel library: the event switches the app calls are
 * recorded in {@link Kernel#eventSwitches}; events stay delivered (a list paused on the back stack
 * must still reload when it comes back).
 */
@Implements(EventService.class)
public class ShadowEventService {

	private static void record(String call, long spaceId, Object file) {
		synchronized (Kernel.class) {
			Kernel.eventSwitches.add(call + " " + spaceId + " " + file);
		}
	}

	@Implementation
	protected static void ignoreFileEvents(long spaceId, long fileId) {
		record("ignoreFileEvents", spaceId, fileId);
	}

	@Implementation
	protected static void ignoreFileEvents(long spaceId, String path) {
		record("ignoreFileEvents", spaceId, path);
	}

	@Implementation
	protected static void receiveFileEvents(long spaceId, long fileId) {
		record("receiveFileEvents", spaceId, fileId);
	}

	@Implementation
	protected static void receiveFileEvents(long spaceId, String path) {
		record("receiveFileEvents", spaceId, path);
	}
}
