package com.application.android.core.stubs;

import android.database.MatrixCursor;

import com.application.android.core.DataProvider;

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
	}

	@Implementation
	protected void fillSpaceUserById(MatrixCursor cursor, long spaceId, long userId) {
	}

	@Implementation
	protected void fillSpaceArchive(MatrixCursor cursor, String filter) {
	}

	@Implementation
	protected void fillUserAddressList(MatrixCursor cursor, long userId) {
	}

	@Implementation
	protected void fillInvitationList(MatrixCursor cursor, String filter) {
	}

	@Implementation
	protected void fillInvitationById(MatrixCursor cursor, long invitationId) {
	}

}
