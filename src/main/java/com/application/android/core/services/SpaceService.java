package com.application.android.core.services;

import android.database.MatrixCursor;
import android.os.Handler;

/**
 * Static entry points to native space calls.
 */
public class SpaceService {
	private final static String LOG_TAG = SpaceService.class.getSimpleName();

	/** Creates a new space with the given name. */
	public native static void createSpace(String name, boolean sync, long parentID, boolean important, int space_type);
	
	/***
	 * Deletes the given space.
	 */
	public native static void deleteSpace(long space_id);
	
	/**
	 * This method returns / fills the LocalUserID for the space queried
	 */
	public native static long getLocalUser(long spaceID);
	
	public native static KernelClasses.SpaceMetaData getSpaceMetaData(int spaceID, String key);
	public native static KernelClasses.SpaceMetaDataList getSpaceMetaDataList(int spaceID, String key);
	public native static void listServers(MatrixCursor cursor);
	public native static void emptyTrash(Handler callback, long spaceID); 
	
	/**
	 * Restores the given space.
	 */
	public static void restoreSpace(long spaceID) {
		// Restores with important set to false.
		restoreSpace(spaceID, false);
	}
	
	public native static void restoreSpace(long spaceID, boolean important);
	

	/** sets the meta value with the last flag set to true */
	public static boolean setSpaceMeta(int spaceID, String metaName, String metaValue)  {
		// Passes true for metaIsLocal, so this overload always stores local meta.
		return setSpaceMeta(spaceID, metaName, metaValue, true);
	}
		
	
	public native static boolean deleteSpaceMeta(int spaceID, String metaTag);
	public native static boolean setSpaceMeta(int spaceID, String metaName, String metaValue, boolean metaIsLocal);
	public native static boolean archiveSpace(long spaceID);
	public native static void sendNotification(long user_id, long space_id, long file_id, String subject, String body);		
	
}
