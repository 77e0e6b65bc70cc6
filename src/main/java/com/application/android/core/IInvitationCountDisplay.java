package com.application.android.core;

/**
 * This interface must be implemented by all the fragments that show a number of pending invitations.
 * By implementing this interface, a fragment allows the session to refresh the number in it's display.
 */
public interface IInvitationCountDisplay {
	
	/**
	 * Refresh the display of the number of pending invitations (in the app, there is probably only one of the
	 * displays visible at a time).
	 */
     void refreshInvitationCountDisplay();
    
}
