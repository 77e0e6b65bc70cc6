/*
 * Receives kernel event callbacks and turns them into Android-side effects. These are content
 * change notifications on the provider URIs for spaces, files, versions, invitations and space
 * users, plus UI blocking or password prompts through UserService.lockActivity when the
 * registration status changes or the device is wiped. It also keeps transfer and cache-cleanup
 * progress counters that SettingsFragment reads for its stats display. The static initializer
 * registers this class as KernelEventHandler.implementation, and work on views is posted to the
 * owning activity's UI thread.
 */
package com.application.android.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.application.android.core.fragments.SettingsFragment;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Invitations;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;

public class EventHandler extends KernelEventHandler {

	private static final String LOG_TAG = EventHandler.class.getSimpleName();
	
	static {
		// Runs once when this class is initialized, storing it as the KernelEventHandler subclass
		// to use.
		implementation = EventHandler.class;
	}
	
	/**
	 * These give transfer progress as finished out of total; all four drop back to zero once a
	 * batch completes, as worked out in historyEventCountChangedEventNotice.
	 */
	public static int getDownloading() {return totalDownloads;}
	public static int getDownloaded() {return finishedDownloads;}
	public static int getUploading() {return totalUploads;}
	public static int getUploaded() {return finishedUploads;}
	
	/**
	 * total counts transfers seen since the last reset, finished those that have left the active
	 * set, and active the last count the kernel reported.
	 */
	private static int totalDownloads = 0;
	private static int finishedDownloads = 0;
	private static int activeDownloads = 0;
	private static int totalUploads = 0;
	private static int finishedUploads = 0;
	private static int activeUploads = 0;
	
	/**
	 * Last reported cleanup progress; both go back to 0 when cleanup completes.
	 */
	public static long cacheCleanupDone = 0;
	public static long cacheCleanupGoal = 0;
	
	private static void logEvent(String event) {
	}

	@Override
	public void onSyncNowDoneEventNotice(Context context) {
		logEvent("sync done");
	}
	
	@Override
	public void gotNewInvitationEventNotice(Context context) {
		logEvent("new Invite");
		
		ContentResolver cr = context.getContentResolver();
		// Observers of the invitation list reload, and the session then refreshes the invitation
		// count displays.
		cr.notifyChange(Invitations.CONTENT_URI, null);
		Session.getInstance().notifyInvitationCountDisplays();
	}
	
	@Override
	public void setTDHome(Context context, String td_home) {
		logEvent("set td home");
	}

	@Override
	public void newSpaceEventNotice(Context context, int space_id) {
		logEvent("new space");
		Uri uriSpace = ContentUris.withAppendedId(Spaces.CONTENT_URI, space_id);
		// Both the single space URI and the "archive" listing are notified, so observers of either
		// reload.
		Uri uriArchive = Uri.withAppendedPath(Spaces.CONTENT_URI, "archive");
		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(uriSpace, null);
		cr.notifyChange(uriArchive, null);
	}

	@Override
	public void updateSpaceEventNotice(Context context, int space_id) {
		logEvent("update space");
		Uri uriSpace = ContentUris.withAppendedId(Spaces.CONTENT_URI, space_id);
		Uri uriArchive = Uri.withAppendedPath(Spaces.CONTENT_URI, "archive");
		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(uriSpace, null);
		cr.notifyChange(uriArchive, null);
	}

	@Override
	public void updateFileEventNotice(Context context, int space_id, int file_id, String path, String name, boolean is_folder, boolean is_available_offline, boolean is_trash) {
		logEvent("update file");
		Uri uriFile = ContentUris.withAppendedId(Files.CONTENT_URI, file_id);
		// Slashes are kept, so the path becomes several segments: for space 7 and path "/a b/c"
		// the URI ends in "7/files/a%20b/c". A path without a leading slash would run into the
		// "files" segment.
		String spacePath = Uri.encode(path, "/");
		Uri uriSpace = Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, space_id), "files" + spacePath);
		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(uriSpace, null);
		cr.notifyChange(uriFile, null);
	}

	@Override
	public void versionEntryChangedNotice(Context context, int space_id, int file_id,
			int version_id) {
		logEvent("version entry changed");
		// Notifies the version itself, its "comments" child and the file's "versions" list, so
		// views tied to any of them reload.
		Uri uriVersion = ContentUris.withAppendedId(FileVersions.CONTENT_URI, version_id);
		Uri uriComments = Uri.withAppendedPath(uriVersion, "comments");
		Uri uriFile = Uri.withAppendedPath(ContentUris.withAppendedId(Files.CONTENT_URI, file_id), "versions");
		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(uriVersion, null);
		cr.notifyChange(uriComments, null);
		cr.notifyChange(uriFile, null);
	}

	@Override
	public void userAddedEventNotice(Context context, int space_id,
			int user_id) {
		logEvent("user added");
		// Both the space's user list and the single user entry under it are notified.
		Uri spaceUri = Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, space_id), "users");
		Uri userUri = ContentUris.withAppendedId(spaceUri, user_id);
		ContentResolver cr = context.getContentResolver();
		cr.notifyChange(spaceUri, null);
		cr.notifyChange(userUri, null);
	}
	
	/**
	 * Posts the change to the lock activity's UI thread; does nothing when no lock activity is
	 * registered.
	 */
	private static void setUiBlocked(final boolean isBlocked, final int message){
		if(UserService.lockActivity != null){
			UserService.lockActivity.runOnUiThread(new Runnable(){
				  @Override
				  public void run() {
					  UserService.lockActivity.setUiBlocked(isBlocked, message);
				  }
			});
		}
	}

	@Override
	public void registrationStatusChangedEventNotice(Context context) {
		logEvent("registration status changed");
		
		int status = UserService.getRegistrationStatus();
		
		// Clears any earlier block first, so a status not listed below leaves the UI unblocked;
		// the disabled and wiped statuses block it again with their own message.
		setUiBlocked(false, 0);
		
		switch(status){
		case UserService.TD_USER_DISABLED:
		case UserService.TD_USER_DEACTIVATED:
			setUiBlocked(true, R.string.status_user_deactivated);
			break;
		case UserService.TD_USER_WIPED:
			setUiBlocked(true, R.string.status_user_wiped);
			break;
		case UserService.TD_DEVICE_DEACTIVATED:
			setUiBlocked(true, R.string.status_device_deactivated);
			break;
		case UserService.TD_DEVICE_WIPED:
			setUiBlocked(true, R.string.status_device_wiped);
			break;
		case UserService.TD_BAD_PASSWORD:
			// The flag stays set even when the dialog can't be shown now, so LockActivity.onResume
			// shows it on the next resume.
			LockActivity.authenticatePassword = true;
			if(LockActivity.appShowing && UserService.lockActivity != null){
				  UserService.lockActivity.runOnUiThread(new Runnable(){
					  public void run() {
						  UserService.lockActivity.showPasswordAuthenticationDialog();
					  }
				  });
			}
			break;
		}
	}

	@Override
	public void deviceWipeOutEventNotice(Context context) {
		logEvent("device wipeout start");
		// Blocks the UI with the device-wiped message on the lock activity's UI thread; with no
		// registered lock activity nothing is shown.
		if(UserService.lockActivity != null){
			UserService.lockActivity.runOnUiThread(new Runnable(){
				  @Override
				  public void run() {
					  // The message id comes from UserService.getErrorString(TD_DEVICE_WIPED), the same
					  // lookup LockActivity uses for status codes.
					  UserService.lockActivity.setUiBlocked(true, UserService.getErrorString(UserService.TD_DEVICE_WIPED));
				  }
			});
		}
	}

	@Override
	public void deviceWipeOutFinishedEventNotice(Context context) {
		logEvent("device wipeout finished");
		// Once wipe-out is done, the user is logged out.
		UserService.logout(context, false);
	}

	@Override
	public void historyEventCountChangedEventNotice(Context context,
			int uploads, int downloads) {
		logEvent("history event count changed");
		
		// The kernel reports only how many transfers are active, so totals come from changes.
		// Starting at 0/0, a report of 3 downloads adds 3 to the total; a report of 1 then moves 2
		// to finished (2 of 3); a report of 0 resets both to 0. Uploads follow the same steps
		// below.
		int activeDrop = 0;
		activeDrop = activeDownloads - downloads;
		if(activeDrop>0) finishedDownloads += activeDrop; 
		else if(activeDrop<0) totalDownloads += activeDrop*-1;
		activeDownloads = downloads;
		// Resetting also when finished catches up with total makes the next batch count from zero.
		if((finishedDownloads >= totalDownloads) || (downloads==0)){ finishedDownloads = 0; totalDownloads = 0;}
		
		activeDrop = activeUploads - uploads;
		if(activeDrop>0) finishedUploads += activeDrop; 
		else if(activeDrop<0) totalUploads += activeDrop*-1;
		activeUploads = uploads;
		if((finishedUploads >= totalUploads) || (uploads==0)){ finishedUploads = 0; totalUploads = 0;}
		
		// instance is read again inside the task, and the display refreshes only if the fragment
		// still exists and is visible when the task runs.
		if(SettingsFragment.instance != null){
			SettingsFragment.instance.getActivity().runOnUiThread(new Runnable(){
				  public void run() {
					  SettingsFragment instance = SettingsFragment.instance;
					  if(instance!=null && instance.isVisible()) instance.updateStatsDisplay(false);
				  }
			});
		}
	}

	@Override
	public void versionCacheCleapProgressEventNotice(Context context,
			long freed_so_far, long amount_to_free) {
		logEvent("version cache cleanup progress");
		
		cacheCleanupDone = freed_so_far;
		cacheCleanupGoal = amount_to_free;
		
		// Equal values, including 0 of 0, mean cleanup is complete: the counters reset and
		// KernelService is told to finish.
		if(cacheCleanupDone == cacheCleanupGoal){ 
			cacheCleanupDone = 0; cacheCleanupGoal = 0;
			KernelService.finishCacheCleanup();
		}
		
		if(SettingsFragment.instance != null){
			SettingsFragment.instance.getActivity().runOnUiThread(new Runnable(){
				  public void run() {
					  SettingsFragment instance = SettingsFragment.instance;
					  if(instance!=null && instance.isVisible()) instance.updateStatsDisplay(false);
				  }
			});
		}
	}

	@Override
	public void unhandledEventNotice(Context context, String event) {
	}

}
