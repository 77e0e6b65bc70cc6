/*
 * Tests for the spaces list and browsing inside a space, run on MainActivity under Robolectric
 * against the in-memory Kernel. Each test logs an account in and seeds spaces, folders and files
 * through SpaceService and the base class's helpers before startMain(), so the first drawn list
 * already holds them. It then acts through the search view, dialogs, the plus menu and context
 * menus, and asserts on row descriptions, icon visibility and Kernel state. The tests call idle()
 * after actions that post work, so the results are in the views before they are checked.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.dialogs.CreateSpaceDialog;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9-12: the spaces list, browsing, creating spaces, the spaces' context menu. */
public class SpacesTest extends SpacesAppTest {

	/**
	 * Asserts the visibility of the named row's item_status view, with the row name as the failure
	 * message. In listShowsOwnerStatusAndOfflineIcon that view is visible only for the space
	 * created with the fourth createSpace argument set to true.
	 */
	private void status(String name, int visibility) {
		assertEquals(name, visibility, row(name).findViewById(R.id.item_status).getVisibility());
	}

	@Test
	public void listShowsOwnerStatusAndOfflineIcon() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		// Only this space is created with the fourth argument true, and it is the one expected to
		// show its status icon.
		SpaceService.createSpace("Photos", false, 0, true, 0);
		SpaceService.createSpace("Old", false, 0, false, 0);
		// Archiving before startMain means the list is drawn with "Old" already archived.
		SpaceService.archiveSpace(space("Old").id);
		startMain();
		// A normal space's description is its owner's name, while an archived one reads
		// "Archived".
		assertEquals("anna", description("Docs"));
		assertEquals("Archived", description("Old"));
		status("Photos", View.VISIBLE);
		status("Docs", View.GONE);
	}

	@Test
	public void searchFlagsPickNamesContentFilesAndFolders() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		SpaceService.createSpace("Photos", false, 0, false, 0);
		folder(space("Docs").rootId, "reports");
		upload("Docs", "/", "report.txt", "hello");
		upload("Docs", "/", "notes.txt", "hello");
		startMain();
		SearchView search = (SearchView) main.findViewById(R.id.spaces_search);
		// The default scope matches space names, and no name contains "rep", so Docs is absent.
		// Upper case "REP" here and lower case "rep" later find the same items, so matching
		// ignores case.
		search.setQuery("REP");
		idle();
		assertNull(row("Docs"));
		// The content scope finds Docs through its folder "reports" and its file "report.txt".
		// Photos holds neither, so it stays out.
		search.setSelectedScopeId(R.id.spaces_search_content);
		idle();
		assertNotNull(row("Docs"));
		assertNull(row("Photos"));

		open("Docs");
		search = (SearchView) main.findViewById(R.id.spaces_search);
		// Inside a space the default scope matches both folder and file names: "reports" and
		// "report.txt" match, "notes.txt" does not.
		search.setQuery("rep");
		idle();
		assertNotNull(row("reports"));
		assertNotNull(row("report.txt"));
		assertNull(row("notes.txt"));
		// The files scope drops the folder and keeps the file, and the folder scope below does the
		// reverse.
		search.setSelectedScopeId(R.id.files_search_files);
		idle();
		assertNull(row("reports"));
		assertNotNull(row("report.txt"));
		search.setSelectedScopeId(R.id.files_search_folder);
		idle();
		assertNotNull(row("reports"));
		assertNull(row("report.txt"));
	}

	@Test
	public void browseOpensFoldersShowsThePathAndGoesBack() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		long reports = folder(space("Docs").rootId, "reports");
		folder(reports, "2024");
		// The upload path "/reports/" ends with a slash and names the folder created above, so
		// a.txt lands in reports.
		upload("Docs", "/reports/", "a.txt", "hello");
		startMain();
		open("Docs");
		// At the space's root the path view shows the space name. Inside a folder it shows only
		// that folder's name, not the full path.
		assertEquals("Docs", ((TextView) main.findViewById(R.id.path)).getText().toString());
		open("reports");
		assertEquals("reports", ((TextView) main.findViewById(R.id.path)).getText().toString());
		assertNotNull(row("2024"));
		// "hello" is 5 bytes, so the description starts with the size "5 B, " followed by further
		// text.
		assertTrue(description("a.txt"), description("a.txt").startsWith("5 B, "));
		long id = space("Docs").id;
		// Opening reports switches file events on for "/reports/" and off for the root "/". The
		// entries have the form "<call> <space id> <path>".
		assertTrue(Kernel.eventSwitches.contains("receiveFileEvents " + id + " /reports/"));
		assertTrue(Kernel.eventSwitches.contains("ignoreFileEvents " + id + " /"));

		// a.txt's row is rebound (scrolled) to the folder while a.txt's details are being looked up
		ListView lv = list().getListView();
		View recycled = row("a.txt");
		// Binding a.txt into its own row starts the lookup of its details. The sleep gives that
		// lookup time to begin before the same view is rebound.
		lv.getAdapter().getView(lv.getPositionForView(recycled), recycled, lv);
		Thread.sleep(200);
		// The same view is now bound to the folder 2024 while a.txt's lookup may still be running.
		lv.getAdapter().getView(lv.getPositionForView(row("2024")), recycled, lv);
		idle();
		// Once the pending work has run, the row must still show the folder's state and not
		// a.txt's late result.
		assertEquals(View.GONE, recycled.findViewById(R.id.item_status).getVisibility());

		// Back from a folder returns to the space's root, where the path shows the space name
		// again.
		main.onBackPressed();
		idle();
		assertEquals("Docs", ((TextView) main.findViewById(R.id.path)).getText().toString());
		assertNotNull(row("reports"));
	}

	/**
	 * Fills in and submits whichever dialog was shown last. The dialog is returned so the caller
	 * can check whether it stayed open after a refused name.
	 */
	private Dialog typeSpaceName(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.space_name)).setText(name);
		dialog.findViewById(R.id.btn_create).performClick();
		idle();
		return dialog;
	}

	@Test
	public void plusMenuCreatesASpace() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		startMain();
		plus();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// the free licence: no version count; the stand-in's one server
		assertEquals(View.GONE, dialog.findViewById(R.id.version_count).getVisibility());
		assertEquals("localhost", ((Spinner) dialog.findViewById(R.id.server)).getSelectedItem().toString());
		typeSpaceName("Music");
		// A newly created space shows its creator as the owner.
		assertEquals("anna", description("Music"));
	}

	@Test
	public void createDialogClosedBeforeItsServersOrWithNoneListed() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		startMain();
		// Holding Kernel's class monitor blocks every synchronized static Kernel method on other
		// threads. A server lookup started by the dialog therefore cannot complete until this
		// block ends, after the dialog was cancelled.
		synchronized (Kernel.class) { // the server list waits until the dialog is closed
			new CreateSpaceDialog().show(main.getSupportFragmentManager(), null);
			main.getSupportFragmentManager().executePendingTransactions();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
			// Only the main looper is run here, while the monitor is still held.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The monitor is released now, so the held-back server lookup can finish, with the dialog
		// already gone.
		idle();
		// With no server listed, creating a space must still succeed.
		Kernel.noServer = true;
		plus();
		typeSpaceName("Music");
		assertEquals("anna", description("Music"));
	}

	@Test
	public void aTakenNameIsRefusedAndAPartOfItIsNot() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		startMain();
		plus();
		// "Docs" is taken, so a toast refuses it and the dialog stays showing for another try.
		Dialog dialog = typeSpaceName("Docs");
		assertEquals("A space with this name exists already.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// "Doc" is only part of the taken name and is accepted, which leaves Docs and Doc as the
		// model's two spaces.
		typeSpaceName("Doc");
		assertEquals(2, Kernel.spaces.size());
		assertNotNull(row("Doc"));
	}

	@Test
	public void contextMenuArchivesRestoresDeletesAndSwitchesOffline() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		startMain();
		// contextMenu returns the item titles, each followed by a line break. A normal space
		// offers these three items.
		assertEquals("Archive\nInvite my devices\nMake available offline\n", contextMenu("Docs"));
		// Nothing is asserted after inviting. The menu is opened again because choosing an item
		// closes it.
		choose("Invite my devices");
		contextMenu("Docs");
		choose("Make available offline");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		status("Docs", View.VISIBLE);
		assertTrue(contextMenu("Docs").contains("Make unavailable offline"));
		// Switching offline off needs no confirmation, so the icon is gone at once.
		choose("Make unavailable offline");
		status("Docs", View.GONE);

		contextMenu("Docs");
		choose("Archive");
		assertEquals("Archived", description("Docs"));
		// An archived space offers only Restore and Delete.
		assertEquals("Restore\nDelete\n", contextMenu("Docs"));
		choose("Restore");
		assertEquals("anna", description("Docs"));
		contextMenu("Docs");
		// Delete is offered only for archived spaces, so the space is archived again first.
		choose("Archive");
		contextMenu("Docs");
		choose("Delete");
		assertNull(row("Docs"));
	}

	@Test
	public void offlineConfirmedAfterTheListWasDrawnAgainTakesTheChosenSpace() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		SpaceService.createSpace("Photos", false, 0, false, 0);
		// The activity is built here instead of with startMain() so that the controller is at hand
		// to pause and resume it.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		contextMenu("Photos");
		choose("Make available offline");
		// The confirmation dialog is still open while the list is drawn again.
		controller.pause().resume(); // the screen goes off and on, and the list is drawn again
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		status("Photos", View.VISIBLE);
		status("Docs", View.GONE);
	}

	@Test
	public void archivedAndJoiningSpacesDoNotOpen() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		SpaceService.archiveSpace(space("Docs").id);
		SpaceService.createSpace("Shared", false, 0, false, 0);
		// State 4 is the joining state from Kernel.Space.
		space("Shared").state = 4;
		space("Shared").statusCode = 3;
		startMain();
		assertEquals("Joining…", description("Shared"));
		assertEquals(View.VISIBLE, row("Shared").findViewById(R.id.item_progress).getVisibility());
		// A joining space offers only Delete and shows a progress view.
		assertEquals("Delete\n", contextMenu("Shared"));
		// Neither the joining nor the archived space opens, so the list is still in spaces mode
		// afterwards.
		open("Shared");
		open("Docs");
		assertTrue(list().isInSpacesMode());
	}

	@Test
	public void rightsBelowThreeHideRenameAndDelete() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		SpaceService.createSpace("Team", false, 0, false, 0);
		upload("Docs", "/", "a.txt", "hello");
		upload("Team", "/", "b.txt", "hello");
		// This put replaces the rights that createSpace gave the user: 2 here, 3 for Team below.
		space("Docs").members.put(Kernel.user.id, 2);
		space("Team").members.put(Kernel.user.id, 3);
		startMain();
		open("Docs");
		// With rights 2 a file offers only Export and Share. With rights 3, Rename and Delete come
		// first.
		assertEquals("Export\nShare\n", contextMenu("a.txt"));
		main.onBackPressed();
		idle();
		open("Team");
		assertEquals("Rename\nDelete\nExport\nShare\n", contextMenu("b.txt"));
	}
}
