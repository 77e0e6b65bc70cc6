package com.application.android.core.services;

/**
 * Native switches for event delivery. Each ignore call has a receive counterpart with the same
 * scope: all spaces, one space, all files of a space, or one file given by ID or by path.
 */
public class EventService {
	private final static String LOG_TAG = EventService.class.getSimpleName();

	/***
	 * This will ignore all events for all files what ever they are
	 */
	public native static void ignoreAllFileEvents(long id);

	/***
	 * This will switch off the event receiving for a particular file
	 */
	public native static void ignoreFileEvents(long spaceID, long fileID);

	/***
	 * This will switch off the event receiving for a particular file, without
	 * knowing the fileID, but the Path to the file.
	 */
	public native static void ignoreFileEvents(long spaceID, String file);

	/***
	 * This will ignore all events for all spaces what ever they are
	 */
	public native static void ignoreAllSpaceEvents();

	/***
	 * This will switch off the event receiving for a particular space
	 */
	public native static void ignoreSpaceEvents(long spaceID);

	/***
	 * This will switch on the event receiving for all files of a particular space
	 */
	public native static void receiveAllFileEvents(long spaceID);

	/***
	 * This will switch on the event receiving for a particular file
	 */
	public native static void receiveFileEvents(long spaceID, long fileID);

	/***
	 * This will switch on the event receiving for a particular file, without
	 * knowing the fileID, but the Path to the file.
	 */
	public native static void receiveFileEvents(long spaceID, String file);

	/***
	 * This will switch on the event receiving for all spaces
	 */
	public native static void receiveAllSpaceEvents();

	/***
	 * This will switch on the event receiving for a particular space
	 */
	public native static void receiveSpaceEvents(long spaceID);

}
