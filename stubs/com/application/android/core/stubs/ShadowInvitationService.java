package com.application.android.core.stubs;

import com.application.android.core.services.InvitationService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for InvitationService's natives in the kernel library: invitations between the
 * accounts of the in-memory model in {@link Kernel}.
 */
@Implements(InvitationService.class)
public class ShadowInvitationService {

	static boolean isForUser(Kernel.Invitation invitation) {
		Kernel.Account user = Kernel.user;
		return user != null && (invitation.to.equalsIgnoreCase(user.email) || invitation.to.equalsIgnoreCase(user.name));
	}

	/** Delivers the invitations sent to the logged-in user; only new ones raise the event. */
	@Implementation
	protected static void checkForInvitations() {
		boolean arrived = false;
		synchronized (Kernel.class) {
			for (Kernel.Invitation invitation : Kernel.invitations.values()) {
				if (isForUser(invitation) && !invitation.delivered) {
					invitation.delivered = true;
					arrived = true;
				}
			}
		}
		if (arrived) {
			Kernel.events.gotNewInvitationEventNotice(Kernel.context);
		}
	}

	@Implementation
	protected static synchronized int getInvitationCount() {
		int count = 0;
		synchronized (Kernel.class) {
			for (Kernel.Invitation invitation : Kernel.invitations.values()) {
				if (isForUser(invitation) && invitation.delivered) {
					count++;
				}
			}
		}
		return count;
	}

	/** Invites a member again (for the own user: the user's other devices); false for a non-member. */
	@Implementation
	protected static boolean reinviteUser(long spaceId, long userId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space == null || !space.members.containsKey(userId)) {
				return false;
			}
		}
		Kernel.events.userAddedEventNotice(Kernel.context, (int) spaceId, (int) userId);
		return true;
	}
}
