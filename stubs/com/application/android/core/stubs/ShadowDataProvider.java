package com.application.android.core.stubs;

import android.database.MatrixCursor;

import com.application.android.core.DataProvider;

import java.util.HashMap;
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
	}

	@Implementation
	protected void fillFileVersionById(MatrixCursor cursor, long versionId) {
	}

	@Implementation
	protected void fillFileVersionList(MatrixCursor cursor, long fileId, boolean latestOnly) {
	}

	@Implementation
	protected void fillFileVersionCommentList(MatrixCursor cursor, long versionId) {
	}

	@Implementation
	protected static void fillSpaceList(MatrixCursor cursor, String filter, int maxItems) {
	}

	@Implementation
	protected static void fillSpaceById(MatrixCursor cursor, long spaceId) {
	}

	@Implementation
	protected static void fillSpaceFileList(MatrixCursor cursor, long spaceId, String path, String folderName, String filter, int maxItems) {
	}

	@Implementation
	protected static void fillSpaceUserList(MatrixCursor cursor, long spaceId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space == null) {
				return;
			}
			for (Map.Entry<Long, Integer> member : space.members.entrySet()) {
				Map<String, Object> row = member(Kernel.accounts.get(member.getKey()));
				row.put("rights", member.getValue());
				row.put("is_owner", member.getValue() == 6 ? 1 : 0);
				row.put("is_local_user", Kernel.user != null && Kernel.user.id == member.getKey() ? 1 : 0);
				addNamedRow(cursor, row);
			}
		}
	}

	@Implementation
	protected void fillSpaceUserById(MatrixCursor cursor, long spaceId, long userId) {
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(spaceId);
			if (space != null && space.members.containsKey(userId)) {
				addNamedRow(cursor, member(Kernel.accounts.get(userId)));
			}
		}
	}

	@Implementation
	protected void fillSpaceArchive(MatrixCursor cursor, String filter) {
	}

	@Implementation
	protected void fillUserAddressList(MatrixCursor cursor, long userId) {
		// the caller hands the space id
		synchronized (Kernel.class) {
			Kernel.Space space = Kernel.spaces.get(userId);
			if (space == null) {
				return;
			}
			String[] columns = { "_id", "address_type", "email", "name", "rights_mask", "search_error" };
			for (Object[] address : space.addresses) {
				Map<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], address[i]);
				}
				addNamedRow(cursor, row);
			}
		}
	}

	@Implementation
	protected void fillInvitationList(MatrixCursor cursor, String filter) {
		synchronized (Kernel.class) {
			for (Kernel.Invitation invitation : Kernel.invitations.values()) {
				Map<String, Object> row = invitation(invitation);
				if (row != null && (filter == null || filter.equals(row.get("name")))) {
					addNamedRow(cursor, row);
				}
			}
		}
	}

	@Implementation
	protected void fillInvitationById(MatrixCursor cursor, long invitationId) {
		synchronized (Kernel.class) {
			Kernel.Invitation invitation = Kernel.invitations.get(invitationId);
			Map<String, Object> row = invitation == null ? null : invitation(invitation);
			if (row != null) {
				addNamedRow(cursor, row);
			}
		}
	}

	/** Adds a row in the cursor's columns, null for a column the values lack. */
	static void addNamedRow(MatrixCursor cursor, Map<String, Object> values) {
		String[] columns = cursor.getColumnNames();
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			row[i] = values.get(columns[i]);
		}
		cursor.addRow(row);
	}

	/** A member's user columns. */
	static Map<String, Object> member(Kernel.Account account) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("_id", account.id);
		row.put("name", account.name);
		row.put("full_name", account.fullName);
		row.put("email", account.email);
		row.put("phone", account.phone);
		row.put("phone_mobile", account.mobile);
		row.put("general_info", account.info);
		return row;
	}

	/** The columns of an invitation delivered to the logged-in user, or null for any other. */
	static Map<String, Object> invitation(Kernel.Invitation invitation) {
		Kernel.Space space = Kernel.spaces.get(invitation.spaceId);
		if (!invitation.delivered || !ShadowInvitationService.isForUser(invitation) || space == null) {
			return null;
		}
		long size = 0;
		int files = 0;
		for (Kernel.Node node : Kernel.nodes.values()) {
			Kernel.Version version = Kernel.versions.get(node.currentVersionId);
			if (node.spaceId == space.id && !node.folder && !node.trash) {
				files++;
				size += version != null && version.data != null ? version.data.length() : 0;
			}
		}
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("_id", invitation.id);
		row.put("name", space.name);
		row.put("needs_password", invitation.password.isEmpty() ? 0 : 1);
		row.put("space_exists", ShadowInvitationService.spaceExists(invitation) ? 1 : 0);
		row.put("was_read", invitation.wasRead ? 1 : 0);
		row.put("invitor", invitation.from.name);
		row.put("created", invitation.created);
		row.put("_size", size);
		row.put("file_count", files);
		row.put("comment", invitation.message);
		return row;
	}

}
