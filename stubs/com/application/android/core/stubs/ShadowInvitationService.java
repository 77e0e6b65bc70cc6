package com.application.android.core.stubs;

import android.database.MatrixCursor;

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

	/** The logged-in user's rights in the space: 0 for no space or no membership. */
	static int rightsOfUser(Kernel.Space space) {
		return space == null ? 0 : Kernel.rights(space);
	}

	/** The invited user has a space of the invitation's space name. */
	static boolean spaceExists(Kernel.Invitation invitation) {
		boolean exists = false;
		for (Kernel.Space space : Kernel.spacesOf(Kernel.user)) {
			exists |= Kernel.name(space).equals(Kernel.spaces.get(invitation.spaceId).name);
		}
		return exists;
	}

	/** The logged-in user's delivered invitation of this id, or null. */
	static Kernel.Invitation pending(long invitationId) {
		Kernel.Invitation invitation = Kernel.invitations.get(invitationId);
		return invitation != null && invitation.delivered && isForUser(invitation) ? invitation : null;
	}

	@Implementation
	protected static void markRead(long inviteID) {
		synchronized (Kernel.class) {
			Kernel.Invitation invitation = pending(inviteID);
			if (invitation != null) {
				invitation.wasRead = true;
			}
		}
	}

	/** The caller hands the invitation's id. */
	@Implementation
	protected static boolean checkPassword(long spaceID, String password) {
		synchronized (Kernel.class) {
			Kernel.Invitation invitation = pending(spaceID);
			return invitation != null && (invitation.password.isEmpty() || invitation.password.equals(password));
		}
	}

	/**
	 * The caller hands the name that the space gets on the user's side as providerURL. The user
	 * joins the inviter's space with the invitation's rights, under that name and with that offline
	 * choice; an invitation to a space the user is already a member of (the own devices') is only
	 * removed.
	 */
	@Implementation
	protected static boolean acceptInvitation(long invitationID, boolean offlineAvailable, String providerURL) {
		Kernel.Space space;
		synchronized (Kernel.class) {
			Kernel.Invitation invitation = pending(invitationID);
			if (invitation == null) {
				return false;
			}
			Kernel.invitations.remove(invitationID);
			space = Kernel.spaces.get(invitation.spaceId);
			if (space.members.containsKey(Kernel.user.id)) {
				return true;
			}
			space.members.put(Kernel.user.id, invitation.rights);
			if (providerURL != null && !providerURL.equals(space.name)) {
				space.ownNames.put(Kernel.user.id, providerURL);
			}
			Kernel.setOffline(space, offlineAvailable);
		}
		Kernel.events.newSpaceEventNotice(Kernel.context, (int) space.id);
		Kernel.events.userAddedEventNotice(Kernel.context, (int) space.id, (int) Kernel.user.id);
		return true;
	}

	@Implementation
	protected static boolean declineInvitation(long invitationID) {
		synchronized (Kernel.class) {
			if (pending(invitationID) != null) {
				Kernel.invitations.remove(invitationID);
			}
		}
		return true;
	}

	/**
	 * Invites an address (a user's e-mail or name, or an e-mail of nobody known yet) from rights 4.
	 * The caller hands the chosen rights and the password in the cursor's first row (rights_mask,
	 * password). The address stays in the space's address book.
	 */
	@Implementation
	protected static void sendInvite(long space_id, String email_address, String message, MatrixCursor cursor) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(space_id);
			if (rightsOfUser(space) < 4) {
				return;
			}
			Kernel.Account account = Kernel.findAccount(email_address);
			Kernel.Invitation invitation = new Kernel.Invitation();
			invitation.id = Kernel.nextId();
			invitation.spaceId = space_id;
			invitation.from = Kernel.user;
			invitation.to = account != null ? account.email : email_address;
			invitation.message = message;
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getColumnIndex("rights_mask") >= 0) {
					invitation.rights = cursor.getInt(cursor.getColumnIndex("rights_mask"));
				}
				if (cursor.getColumnIndex("password") >= 0 && cursor.getString(cursor.getColumnIndex("password")) != null) {
					invitation.password = cursor.getString(cursor.getColumnIndex("password"));
				}
			}
			Kernel.invitations.put(invitation.id, invitation);
			for (Object[] address : space.addresses) {
				if (invitation.to.equalsIgnoreCase((String) address[2])) {
					return;
				}
			}
			space.addresses.add(new Object[] { Kernel.nextId(), 0, invitation.to,
					account != null ? account.name : invitation.to, (long) invitation.rights, "" });
		}
	}

	/** The caller hands a member's user id; inviting the user's own id invites the own devices. */
	@Implementation
	protected static boolean reinviteUser(long spaceID, long inviteID) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceID);
			Kernel.Account account = Kernel.accounts.get(inviteID);
			if (rightsOfUser(space) < 4 || account == null || !space.members.containsKey(inviteID)) {
				return false;
			}
			Kernel.Invitation invitation = new Kernel.Invitation();
			invitation.id = Kernel.nextId();
			invitation.spaceId = spaceID;
			invitation.from = Kernel.user;
			invitation.to = account.email;
			invitation.rights = space.members.get(inviteID);
			Kernel.invitations.put(invitation.id, invitation);
		}
		return true;
	}

	/** Managing members takes rights 5 or more; the owner (6) is untouchable. */
	static boolean mayManage(Kernel.Space space, long userId) {
		return rightsOfUser(space) >= 5 && space.members.containsKey(userId) && space.members.get(userId) != 6;
	}

	@Implementation
	protected static boolean setUserRights(long spaceID, long userID, int rights) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceID);
			if (!mayManage(space, userID) || rights == 2 || rights < 1 || rights > rightsOfUser(space) || rights > 5) {
				return false;
			}
			space.members.put(userID, rights);
		}
		Kernel.events.userAddedEventNotice(Kernel.context, (int) spaceID, (int) userID);
		return true;
	}

	@Implementation
	protected static boolean kickUser(long spaceID, long userID) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceID);
			if (!mayManage(space, userID)) {
				return false;
			}
			space.members.remove(userID);
		}
		Kernel.events.userAddedEventNotice(Kernel.context, (int) spaceID, (int) userID);
		return true;
	}
}
