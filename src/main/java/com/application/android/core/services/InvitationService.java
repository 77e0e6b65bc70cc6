package com.application.android.core.services;

import android.database.MatrixCursor;

/**
 * Static entry points to native invitation and membership calls; sendInvite accepts a null cursor.
 */
public class InvitationService {
	private final static String LOG_TAG = InvitationService.class.getSimpleName();

	/**
	 * This method Accepts an invitation.
	 * @param invitationID the invitation ID
	 * @param offlineAvailable whether the space should be available offline
	 * @param providerURL the provider URL, may be null
	 */
	public native static boolean acceptInvitation(long invitationID, boolean offlineAvailable, String providerURL);
	
	public native static void addInvitation();
	
	/**
	 * This method checks for invitations, if there are ones, they will be spread to a event receiver
	 */
	public native static void checkForInvitations();

	public native static boolean checkPassword(long spaceID, String password);
	
	/**
	 * Returns true, if the invitation has been successfully declined, false otherwise.
	 */
	public native static boolean declineInvitation(long invitationID);
	
	/** returns the current invitation count (not the latest) */
	public native static int getInvitationCount();

	/** returns false, if something went wrong...*/
	public native static boolean kickUser(long spaceID, long userID);

	/***
	 * This method marks the invitations as read, so that the user is not asked
	 * about those any more.
	 */
	public native static void markRead(long inviteID);

	/** returns false, if something went wrong...*/
	
	public native static boolean reinviteUser(long spaceID, long inviteID);
		
	public native static boolean setUserRights(long spaceID, long userID, int rights);

	
	/**
	 * Creates an invitation. 
	 * @param space_id the id of the space
	 * @param email_address the email address of the invited
	 * @param message the message sent with the invitation
	 * @param cursor. If not null, this cursor will be filled	 
	 */	
	public native static void sendInvite(long space_id, String email_address, String message, MatrixCursor cursor);
	

	
	/***
	 * This method accepts an invitation without a provider URL.
	 */
	public static boolean acceptInvitation(long invitationID, boolean offlineAvailable) {
		// Passes a null provider URL, which the three-argument overload allows.
		return acceptInvitation(invitationID, offlineAvailable, null);
	}
}
