package com.application.android.core.stubs;

import android.database.MatrixCursor;
import android.net.Uri;

import com.application.android.core.services.SpaceService;

import java.util.Iterator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for SpaceService's natives in the kernel library: the logged-in user's spaces in the
 * in-memory model in {@link Kernel}. Each change raises the space events after the model changed.
 */
@Implements(SpaceService.class)
public class ShadowSpaceService {

	/**
	 * A new space owned by the logged-in user (rights 6) with an empty root folder; with
	 * inviteDevices the user's other devices are invited, as "Invite my devices" does.
	 */
	@Implementation
	protected static void createSpace(String name, boolean inviteDevices, long versionCount, boolean offline, int serverId) {
		Kernel.Space space;
		synchronized (Kernel.class) {
			if (Kernel.user == null) {
				return;
			}
			space = Kernel.addSpace(name, Kernel.user, offline, 6);
			if (inviteDevices) {
				ShadowInvitationService.reinviteUser(space.id, Kernel.user.id);
			}
		}
		Kernel.events.newSpaceEventNotice(Kernel.context, (int) space.id);
	}

	/** Archives the space (state 2, status "archived"); false when it is unknown or archived. */
	@Implementation
	protected static boolean archiveSpace(long spaceId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space == null || space.state == 2) {
				return false;
			}
			space.state = 2;
			space.statusCode = 1;
		}
		Kernel.events.updateSpaceEventNotice(Kernel.context, (int) spaceId);
		return true;
	}

	/** Un-archives the space and sets whether it is kept offline (the callers' offline switch). */
	@Implementation
	protected static void restoreSpace(long spaceId, boolean offline) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space == null) {
				return;
			}
			space.state = 1;
			space.statusCode = 0;
			Kernel.setOffline(space, offline);
			for (Kernel.Version version : Kernel.versions.values()) {
				Kernel.Node file = Kernel.nodes.get(version.fileId);
				version.local |= offline && file.spaceId == spaceId;
			}
		}
		Kernel.events.updateSpaceEventNotice(Kernel.context, (int) spaceId);
	}

	/** Removes the space with its folders, files, versions and comments. */
	@Implementation
	protected static void deleteSpace(long spaceId) {
		synchronized (Kernel.class) {
			if (Kernel.spaces.remove(spaceId) == null) {
				return;
			}
			for (Iterator<Kernel.Node> nodes = Kernel.nodes.values().iterator(); nodes.hasNext();) {
				Kernel.Node node = nodes.next();
				if (node.spaceId != spaceId) {
					continue;
				}
				nodes.remove();
				for (Iterator<Kernel.Version> versions = Kernel.versions.values().iterator(); versions.hasNext();) {
					Kernel.Version version = versions.next();
					if (version.fileId == node.id) {
						versions.remove();
						version.data.delete();
						Kernel.comments.values().removeIf(comment -> comment.versionId == version.id);
					}
				}
			}
		}
		Kernel.events.updateSpaceEventNotice(Kernel.context, (int) spaceId);
	}

	/** The logged-in user's id, when a member of the space; else 0. */
	@Implementation
	protected static long getLocalUser(long spaceId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			return space != null && Kernel.rights(space) > 0 ? Kernel.user.id : 0;
		}
	}

	/** The one server of the stand-in: the service at ShadowKernelService.baseUrl; none while Kernel.noServer. */
	@Implementation
	protected static void listServers(MatrixCursor cursor) {
		synchronized (Kernel.class) {
			if (!Kernel.noServer)
				ShadowDataProvider.addRow(cursor, "_id", 0, "name", Uri.parse(ShadowKernelService.baseUrl).getHost(), "type", 0);
		}
	}
}
