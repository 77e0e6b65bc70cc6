/*
 * Answers DataProvider's fill calls by reading the static maps of Kernel and adding rows to the
 * MatrixCursor each call is handed, without changing the model. Every fill holds the Kernel class
 * lock while it reads, so synchronized Kernel calls cannot change the maps midway. Shared row
 * builders derive columns such as file count, total size of current versions and conflict flags,
 * and every row goes through addRow, which pairs column names with values. Space lists, single
 * spaces and folder listings keep to spaces where the logged-in user is a member, and search
 * filters match names case-insensitively by substring.
 */
package com.application.android.core.stubs;

import android.database.MatrixCursor;

import com.application.android.core.DataProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for DataProvider's natives in the kernel library: each fills the cursor it is handed
 * with rows of the in-memory model in {@link Kernel}, in the columns of the cursor's projection.
 */
@Implements(DataProvider.class)
public class ShadowDataProvider {

	@Implementation
	protected static void fillFileById(MatrixCursor cursor, long fileId) {
		synchronized (Kernel.class) {
			Kernel.Node node = Kernel.nodes.get(fileId);
			if (node != null) {
				addFileRow(cursor, node);
			}
		}
	}

	@Implementation
	protected void fillFileVersionById(MatrixCursor cursor, long versionId) {
		synchronized (Kernel.class) {
			Kernel.Version version = Kernel.versions.get(versionId);
			if (version != null) {
				addVersionRow(cursor, version);
			}
		}
	}

	@Implementation
	protected void fillFileVersionList(MatrixCursor cursor, long fileId, boolean latestOnly) {
		synchronized (Kernel.class) {
			Kernel.Node node = Kernel.nodes.get(fileId);
			Kernel.Version current = node == null ? null : Kernel.current(node);
			if (current == null) {
				return;
			}
			addVersionRow(cursor, current);
			List<Kernel.Version> older = new ArrayList<Kernel.Version>();
			for (Kernel.Version version : Kernel.versions.values()) {
				if (!latestOnly && version.fileId == fileId && version != current) {
					older.add(0, version);
				}
			}
			for (Kernel.Version version : older) {
				addVersionRow(cursor, version);
			}
		}
	}

	@Implementation
	protected void fillFileVersionCommentList(MatrixCursor cursor, long versionId) {
		synchronized (Kernel.class) {
			for (Kernel.Comment comment : Kernel.comments.values()) {
				if (comment.versionId == versionId) {
					addRow(cursor, "_id", comment.id, "message", comment.message, "author", comment.author, "created", comment.created);
				}
			}
		}
	}

	@Implementation
	protected static void fillSpaceList(MatrixCursor cursor, String filter, int maxItems) {
		// maxItems carries the search scope: 1 names, 2 content (file and folder names)
		synchronized (Kernel.class) {
			for (Kernel.Space space : Kernel.spacesOf(Kernel.user)) {
				boolean found = filter == null || maxItems != 2 && matches(Kernel.name(space), filter);
				for (Kernel.Node node : Kernel.nodes.values()) {
					found |= maxItems == 2 && node.spaceId == space.id && node.parentId != 0 && !node.trash && matches(node.name, filter);
				}
				if (found) {
					addSpaceRow(cursor, space);
				}
			}
		}
	}

	@Implementation
	protected static void fillSpaceById(MatrixCursor cursor, long spaceId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space != null && Kernel.rights(space) > 0) {
				addSpaceRow(cursor, space);
			}
		}
	}

	@Implementation
	protected static void fillSpaceFileList(MatrixCursor cursor, long spaceId, String path, String folderName, String filter, int maxItems) {
		// the folder is path + folderName ("" + "/", "/docs/" + "report", "/docs/" + ""); maxItems
		// carries the search scope: 1 all, 2 files, 3 folders
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			Kernel.Node folder = space == null || Kernel.rights(space) == 0 ? null : Kernel.folderAt(space, path + folderName);
			if (folder == null) {
				return;
			}
			List<Kernel.Node> children = Kernel.children(folder.id);
			Collections.sort(children, new Comparator<Kernel.Node>() {
				@Override
				public int compare(Kernel.Node a, Kernel.Node b) {
					return a.folder != b.folder ? (a.folder ? -1 : 1) : a.name.compareToIgnoreCase(b.name);
				}
			});
			for (Kernel.Node node : children) {
				if ((maxItems == 2 && node.folder) || (maxItems == 3 && !node.folder) || !matches(node.name, filter)) {
					continue;
				}
				addFileRow(cursor, node);
			}
		}
	}

	@Implementation
	protected static void fillSpaceUserList(MatrixCursor cursor, long spaceId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space == null) {
				return;
			}
			for (Map.Entry<Long, Integer> member : space.members.entrySet()) {
				Kernel.Account account = Kernel.accounts.get(member.getKey());
				addRow(cursor, "_id", account.id, "name", account.name, "email", account.email, "rights", member.getValue(),
						"is_owner", flag(member.getValue() == 6), "is_local_user", flag(account == Kernel.user));
			}
		}
	}

	@Implementation
	protected void fillSpaceUserById(MatrixCursor cursor, long spaceId, long userId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			Kernel.Account account = Kernel.accounts.get(userId);
			if (space != null && space.members.containsKey(userId)) {
				addRow(cursor, "_id", account.id, "name", account.name, "full_name", account.fullName, "email", account.email,
						"phone", account.phone, "phone_mobile", account.mobile, "general_info", account.info);
			}
		}
	}

	@Implementation
	protected void fillSpaceArchive(MatrixCursor cursor, String filter) {
		synchronized (Kernel.class) {
			for (Kernel.Space space : Kernel.spacesOf(Kernel.user)) {
				if (space.state == 2 && matches(Kernel.name(space), filter)) {
					addSpaceRow(cursor, space);
				}
			}
		}
	}

	@Implementation
	protected void fillUserAddressList(MatrixCursor cursor, long userId) {
		// the caller hands the space id
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(userId);
			for (Object[] address : space == null ? new ArrayList<Object[]>() : space.addresses) {
				addRow(cursor, "_id", address[0], "address_type", address[1], "email", address[2], "name", address[3],
						"rights_mask", address[4], "search_error", address[5]);
			}
		}
	}

	/** The logged-in user's invitations whose space name matches the filter, as in the spaces search. */
	@Implementation
	protected void fillInvitationList(MatrixCursor cursor, String filter) {
		synchronized (Kernel.class) {
			for (Kernel.Invitation invitation : Kernel.invitations.values()) {
				Kernel.Space space = Kernel.spaces.get(invitation.spaceId);
				if (space != null && ShadowInvitationService.pending(invitation.id) != null && matches(space.name, filter)) {
					addInvitationRow(cursor, invitation, space);
				}
			}
		}
	}

	@Implementation
	protected void fillInvitationById(MatrixCursor cursor, long invitationId) {
		synchronized (Kernel.class) {
			Kernel.Invitation invitation = ShadowInvitationService.pending(invitationId);
			Kernel.Space space = invitation == null ? null : Kernel.spaces.get(invitation.spaceId);
			if (space != null) {
				addInvitationRow(cursor, invitation, space);
			}
		}
	}

	/** An invitation's row: the space's name, size and file count, who sent it, when and why. */
	private static void addInvitationRow(MatrixCursor cursor, Kernel.Invitation invitation, Kernel.Space space) {
		long size = 0;
		int files = 0;
		for (Kernel.Node node : Kernel.nodes.values()) {
			if (node.spaceId == space.id && !node.folder && !node.trash) {
				files++;
				size += Kernel.current(node).data.length();
			}
		}
		addRow(cursor, "_id", invitation.id, "name", space.name, "needs_password", flag(!invitation.password.isEmpty()),
				"space_exists", flag(ShadowInvitationService.spaceExists(invitation)), "was_read", flag(invitation.wasRead),
				"invitor", invitation.from.name, "created", invitation.created, "_size", size, "file_count", files, "comment", invitation.message);
	}

	// --- row helpers of the spaces and files fills ---

	/** Adds a row from (column, value) pairs; columns outside the cursor's projection are left out. */
	static void addRow(MatrixCursor cursor, Object... pairs) {
		MatrixCursor.RowBuilder row = cursor.newRow();
		for (int i = 0; i < pairs.length; i += 2) {
			row.add((String) pairs[i], pairs[i + 1]);
		}
	}

	/** A search filter matches a name that contains it, ignoring case; no filter matches all. */
	static boolean matches(String name, String filter) {
		return filter == null || name.toLowerCase().contains(filter.toLowerCase());
	}

	static int flag(boolean value) {
		return value ? 1 : 0;
	}

	private static void addSpaceRow(MatrixCursor cursor, Kernel.Space space) {
		long size = 0, modified = space.created;
		int files = 0;
		for (Kernel.Node node : Kernel.nodes.values()) {
			if (node.spaceId == space.id && !node.folder && !node.trash) {
				files++;
				size += Kernel.current(node).data.length();
				modified = Math.max(modified, node.modified);
			}
		}
		addRow(cursor, "_id", space.id, "_display_name", Kernel.name(space), "owner_name", space.owner.name, "offline_available", flag(Kernel.offline(space)),
				"state", space.state, "status_code", space.statusCode, "status", space.status, "rights", Kernel.rights(space),
				"root_file_id", space.rootId, "last_modified", modified, "_size", size, "file_count", files);
	}

	private static void addFileRow(MatrixCursor cursor, Kernel.Node node) {
		Kernel.Version current = Kernel.current(node);
		boolean conflict = false;
		for (Kernel.Version version : Kernel.versions.values()) {
			conflict |= version.fileId == node.id && version.conflict;
		}
		addRow(cursor, "_id", node.id, "path", Kernel.parentPath(node), "_display_name", node.name, "is_directory", flag(node.folder),
				"_size", current == null ? 0L : current.data.length(), "last_modified", node.modified, "available_offline", flag(node.offline),
				"is_local", flag(current != null && current.local), "name_conflict", 0, "version_conflict", flag(conflict),
				"local_current_version_number", current == null ? 0 : current.number);
	}

	/** Both names of each pair the callers read: size and _size, version and local_version. */
	private static void addVersionRow(MatrixCursor cursor, Kernel.Version version) {
		Kernel.Version parent = Kernel.versions.get(version.parentId);
		addRow(cursor, "_id", version.id, "version", version.number, "local_version", version.number, "parent_id", parent == null ? 0 : parent.number,
				"last_modified", version.created, "available_offline", flag(version.offline), "is_local", flag(version.local),
				"has_conflict", flag(version.conflict), "author", version.author, "size", version.data.length(), "_size", version.data.length());
	}
}
