/*
 * Shares content URIs into SendActivity with an ACTION_SEND_MULTIPLE intent and walks its pages
 * with the next button. The Spaces list picks the target folder, and an upload page then lists
 * each item with its state. Items come from two sources: a byte stream that the shadow content
 * resolver serves for one URI, and a registered provider that serves files from the app's files
 * directory. list() is overridden so the inherited open() works on the wizard's current page
 * rather than the main screen.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.application.android.core.activities.SendActivity;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job 30: files shared into the app from another app land in the chosen folder. */
public class SendTest extends SpacesAppTest {

	private ActivityController<SendActivity> controller;
	/**
	 * Re-read after recreate(), because the controller then holds a new activity instance.
	 */
	private SendActivity send;

	/**
	 * Registers fixed bytes for this URI with the shadow resolver. Opening the URI yields those
	 * bytes without any provider behind it.
	 */
	private Uri shared(String name, String text) {
		Uri uri = Uri.parse("content://com.example.gallery/items/" + name);
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(text.getBytes()));
		return uri;
	}

	/** Another app's provider: its items are files named by their ids, all shown as b.txt. */
	public static class NotesProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Whatever projection or selection is asked for, it returns a one-row cursor holding only
		 * the display-name column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "b.txt" });
			return cursor;
		}
		@Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// The URI's last segment is used as a file name in the app's files directory, so an
			// item URI ending in 42 opens the file "42". A missing file throws
			// FileNotFoundException.
			return ParcelFileDescriptor.open(new File(getContext().getFilesDir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public String getType(Uri uri) { return "text/plain"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/**
	 * Wraps the URIs in an ArrayList extra under EXTRA_STREAM. With no arguments the list is
	 * empty, which the empty-share test relies on.
	 */
	private SendActivity share(Uri... uris) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(java.util.Arrays.asList(uris)));
		controller = Robolectric.buildActivity(SendActivity.class, intent).setup();
		send = controller.get();
		idle();
		return send;
	}

	/**
	 * The wizard shows each page as the fragment in its tab content container.
	 */
	private Fragment page() {
		return send.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	@Override
	protected SpacesFragment list() {
		return (SpacesFragment) page();
	}

	private void next() {
		send.findViewById(R.id.button_next).performClick();
		idle();
	}

	/** The upload page's rows: name and state text. */
	private String uploadRows() {
		// Reads only the list's attached child views, one line per row holding the label and then
		// the state.
		ListView list = (ListView) page().getView().findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.append(((android.widget.TextView) row.findViewById(R.id.item_label)).getText()).append(' ')
					.append(((android.widget.TextView) row.findViewById(R.id.item_description)).getText()).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void twoSharedItemsAreUploadedIntoTheChosenFolder() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		folder(space("Docs").rootId, "inbox");
		Robolectric.setupContentProvider(NotesProvider.class, "com.example.notes");
		// The provider resolves item 42 to this file. Its six bytes are checked later against the
		// uploaded version's data length.
		java.nio.file.Files.write(new File(app.getFilesDir(), "42").toPath(), "second".getBytes());
		share(shared("a.txt", "first"), Uri.parse("content://com.example.notes/items/42"));
		// The next button stays disabled until a target folder has been opened.
		assertTrue(!send.findViewById(R.id.button_next).isEnabled());
		open("Docs");
		open("inbox");
		// After two presses the upload page lists both items as finished, and a third press closes
		// the wizard.
		next();
		next();
		assertEquals("a.txt Finished\nb.txt Finished\n", uploadRows());
		long inbox = node(space("Docs").rootId, "inbox").id;
		assertNotNull(node(inbox, "a.txt"));
		// The second item's stored data is six bytes long, the length of the file written for it.
		assertEquals(6, Kernel.versions.get(node(inbox, "b.txt").currentVersionId).data.length());
		next();
		assertTrue(send.isFinishing());
	}

	@Test
	public void anUnreadableItemFailsAndTheOthersGoOnAlsoAfterRotation() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		share(Uri.parse("content://com.example.gallery/items/gone.txt"), shared("b.txt", "second"));
		open("Docs");
		next();
		// Recreating mid-wizard checks that the upload state survives a configuration change. send
		// must be fetched again from the controller.
		controller.recreate();
		send = controller.get();
		idle();
		next();
		// The gallery item with no registered stream fails, while the other still finishes, and
		// rows keep the shared order.
		assertEquals("gone.txt Failed\nb.txt Finished\n", uploadRows());
		assertNotNull(node(space("Docs").rootId, "b.txt"));
	}

	@Test
	public void aShareWithNothingToUploadLeavesTheWizardFree() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		// No URIs at all. After both pages the next button is still enabled, so the wizard does
		// not wait on uploads.
		share();
		open("Docs");
		next();
		next();
		assertTrue(send.findViewById(R.id.button_next).isEnabled());
	}

	@Test
	public void aShareWhileLoggedOutIsRefused() throws Exception {
		// With no logged-in user the activity finishes straight away and a toast asks for login.
		share(shared("a.txt", "first"));
		assertTrue(send.isFinishing());
		assertEquals(app.getString(R.string.upload_login_required), ShadowToast.getTextOfLatestToast());
	}
}
