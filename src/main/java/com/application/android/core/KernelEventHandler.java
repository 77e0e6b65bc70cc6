/*
 * Defines each kernel event callback as an empty method, so a subclass overrides only the events
 * it handles and any other event is ignored. The static implementation field holds the subclass
 * chosen for the app; EventHandler assigns itself there when its class initializes.
 */
package com.application.android.core;

import android.content.Context;

public class KernelEventHandler {
	/**
	 * Holds a class reference, not an instance, and is null until a subclass such as EventHandler
	 * is initialized.
	 */
	public static Class<? extends KernelEventHandler> implementation;

	public void onSyncNowDoneEventNotice(Context context){};
	public void gotNewInvitationEventNotice(Context context){};
	public void setTDHome(Context context, String td_home){};
	public void newSpaceEventNotice(Context context, int space_id){};
	public void updateSpaceEventNotice(Context context, int space_id){};
	public void updateFileEventNotice(Context context, int space_id, int file_id, String path, String name, boolean is_folder, boolean is_available_offline, boolean is_trash){};
	public void versionEntryChangedNotice(Context context, int space_id, int file_id, int version_id){};
	public void userAddedEventNotice(Context context, int space_id, int user_id){};
	public void registrationStatusChangedEventNotice(Context context){};
	public void deviceWipeOutEventNotice(Context context){};
	public void deviceWipeOutFinishedEventNotice(Context context){};
	public void historyEventCountChangedEventNotice(Context context, int uploads, int downloads){};
	public void versionCacheCleapProgressEventNotice(Context context, long freed_so_far, long amount_to_free){};
	public void unhandledEventNotice(Context context, String event){};

}
