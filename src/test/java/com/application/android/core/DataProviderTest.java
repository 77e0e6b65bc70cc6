/*
 * Checks the content provider's URI matching through the application's ContentResolver: getType
 * for each known pattern, null for unmatched paths, an IllegalArgumentException from a query on an
 * unknown path, and that a folder path of any depth and a single address row resolve under their
 * space.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.application.android.core.provider.Spaces;
import com.application.android.core.services.InvitationService;
import com.application.android.core.stubs.Kernel;

import org.junit.Test;

/** The provider's URI rules, through the provider as the manifest registers it. */
public class DataProviderTest extends AppTest {

	private ContentResolver resolver() {
		return app.getContentResolver();
	}

	private String type(String path) {
		// Builds a content URI on the provider's authority, so each call goes through the provider
		// registered in the manifest.
		return resolver().getType(Uri.parse("content://" + DataProvider.AUTHORITY + "/" + path));
	}

	@Test
	public void eachPatternHasItsType() {
		assertEquals("vnd.android.cursor.dir/vnd.application.spaces", type("spaces"));
		assertEquals("vnd.android.cursor.item/vnd.application.spaces", type("spaces/7"));
		// The files pattern accepts any folder depth below a space, so all three paths give the
		// same directory type.
		assertEquals("vnd.android.cursor.dir/vnd.brarevex.file", type("spaces/7/files"));
		assertEquals("vnd.android.cursor.dir/vnd.brarevex.file", type("spaces/7/files/docs"));
		assertEquals("vnd.android.cursor.dir/vnd.brarevex.file", type("spaces/7/files/docs/reports/2024"));
		assertEquals("vnd.android.cursor.dir/vnd.application.users", type("spaces/7/users"));
		assertEquals("vnd.android.cursor.item/vnd.application.users", type("spaces/7/users/3"));
		assertEquals("vnd.android.cursor.dir/vnd.application.addresses", type("spaces/7/addresses"));
		assertEquals("vnd.android.cursor.item/vnd.application.addresses", type("spaces/7/addresses/3"));
		assertEquals("vnd.android.cursor.dir/vnd.application.invitations", type("invitations"));
		assertEquals("vnd.android.cursor.item/vnd.application.invitations", type("invitations/4"));
		assertEquals("vnd.android.cursor.item/vnd.brarevex.file", type("files/9"));
		assertEquals("vnd.android.cursor.dir/vnd.application.version", type("files/9/versions"));
		assertEquals("vnd.android.cursor.item/vnd.application.version", type("files/9/versions/latest"));
		assertEquals("vnd.android.cursor.item/vnd.application.version", type("versions/5"));
		assertEquals("vnd.android.cursor.dir/vnd.application.comments", type("versions/5/comments"));
	}

	@Test
	public void archiveIsNotASpaceIdAndUnknownUrisAreRefused() {
		// '#' takes digits only: spaces/archive is the archive list, not space "archive"
		assertEquals("vnd.android.cursor.dir/vnd.application.spaces", type("spaces/archive"));
		Cursor archive = resolver().query(Uri.withAppendedPath(Spaces.CONTENT_URI, "archive"), new String[] { "_id", "_display_name" }, null, null, null);
		assertNotNull(archive);
		// A path segment that is not purely digits matches neither the id pattern nor archive, so
		// no type is returned.
		assertNull(type("spaces/x7"));
		assertNull(type("comments"));
		try {
			// An unmatched URI must throw from query instead of returning an empty cursor;
			// reaching the next line fails the test.
			resolver().query(Uri.parse("content://" + DataProvider.AUTHORITY + "/comments"), new String[] { "_id" }, null, null, null);
			throw new AssertionError("an unknown URI was answered");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void aFolderPathIsQueriedUnderItsSpace() {
		// Space 7 holds no data here, yet the query still returns an empty cursor instead of null.
		Cursor files = resolver().query(Uri.withAppendedPath(Spaces.getSpaceFileListUri(7), "docs/reports"), new String[] { "_id" }, null, null, null);
		assertNotNull(files);
		assertEquals(0, files.getCount());
	}

	@Test
	public void aSingleAddressIsTheRowOfItsIdInTheSpacesList() throws Exception {
		long space = Kernel.addSpace("Docs", loggedIn("anna", "anna@example.org", "secret1"), false, 6).id;
		InvitationService.sendInvite(space, "bob@example.org", "", null);
		InvitationService.sendInvite(space, "carl@example.org", "", null);
		Uri addresses = Uri.withAppendedPath(Spaces.CONTENT_URI, space + "/addresses");
		// Invites are listed in the order they were sent, so the last row is carl's; column 0 is
		// _id because of the projection order.
		Cursor list = resolver().query(addresses, new String[] { "_id", "email" }, null, null, null);
		list.moveToLast();
		// Appending that id to the address list URI must return exactly carl's row.
		Cursor one = resolver().query(Uri.withAppendedPath(addresses, list.getString(0)), new String[] { "_id", "email" }, null, null, null);
		assertEquals(1, one.getCount());
		one.moveToFirst();
		assertEquals("carl@example.org", one.getString(1));
	}
}
