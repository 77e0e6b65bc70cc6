/*
 * Tests the details pane for files, folders and versions under Robolectric: rows of the Docs space
 * are opened through their action button and the pane's fields and version or comment lists are
 * read back. twoVersions() uploads a.txt twice, so version 2 is current with version 1 as its
 * parent. The tests change the stub kernel the way another device would and hold the Kernel class
 * lock so that a details load is still blocked while the folder disappears, the activity pauses or
 * Back is pressed.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.provider.Files;
import com.application.android.core.services.FileService;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17-19: file and folder details, versions, comments. */
public class DetailsTest extends SpacesAppTest {

	/**
	 * The details fragment sits in R.id.detail_pane next to the list, so every lookup goes through
	 * the view of that fragment.
	 */
	private View details() {
		return main.getSupportFragmentManager().findFragmentById(R.id.detail_pane).getView();
	}

	private String text(int id) {
		return ((TextView) details().findViewById(id)).getText().toString();
	}

	/** The details action of a row in the list. */
	private void action(String name) {
		row(name).findViewById(R.id.item_action).performClick();
		idle();
	}

	/** The labels of the rows of a details list (versions or comments). */
	private String rows(int listId, int labelId) {
		// Reads the laid-out children of the details list, with a newline after each label, so an
		// empty list gives "" and one row gives its label and "\n".
		ViewGroup list = (ViewGroup) details().findViewById(listId);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			labels.append(((TextView) list.getChildAt(i).findViewById(labelId)).getText()).append('\n');
		return labels.toString();
	}

	private View version(int position) {
		return ((ViewGroup) details().findViewById(R.id.list_versions)).getChildAt(position);
	}

	/** Docs with a.txt in two versions. */
	private long twoVersions() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		upload("Docs", "/", "a.txt", "hello");
		return upload("Docs", "/", "a.txt", "hello again");
	}

	private void openDocs() {
		startMain();
		open("Docs");
	}

	@Test
	public void fileDetailsShowTheVersionsAndKeepTheFileOffline() throws Exception {
		long file = twoVersions();
		openDocs();
		action("a.txt");
		assertEquals("Docs", text(R.id.space_name));
		assertEquals("/", text(R.id.file_path));
		assertEquals("a.txt", text(R.id.file_name));
		// "hello again" is 11 bytes, the size of the current version.
		assertEquals("11 B", text(R.id.file_size));
		assertEquals("2", text(R.id.current_version));
		// The current version comes first and names the version it was made from.
		assertEquals("Current: Version 2 (from version 1)\nVersion 1\n", rows(R.id.list_versions, R.id.item_label));

		((CheckBox) details().findViewById(R.id.available_offline)).performClick();
		idle();
		assertTrue(Kernel.nodes.get(file).offline);
		assertEquals(View.VISIBLE, row("a.txt").findViewById(R.id.item_status).getVisibility());
	}

	@Test
	public void folderDetailsAndTheFreeLicenceGates() throws Exception {
		twoVersions();
		folder(space("Docs").rootId, "reports");
		openDocs();
		action("reports");
		assertEquals("Docs", text(R.id.space_name));
		assertEquals("reports", text(R.id.file_name));
		// On the free licence, keeping a folder offline is refused with a dialog instead of being
		// done.
		details().findViewById(R.id.available_offline).performClick();
		idle();
		AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Keeping folders offline needs a paid licence.", shadowOf(gate).getMessage().toString());

		// versions: no publishing, and the version's published part hidden
		action("a.txt");
		// On the free licence the version's context menu offers only "Make current version", and
		// the published section of the version details is hidden through its parent.
		version(0).showContextMenu();
		assertEquals("Make current version\n", items());
		version(0).findViewById(R.id.item_action).performClick();
		idle();
		View published = details().findViewById(R.id.version_published_label);
		assertEquals(View.GONE, ((View) published.getParent()).getVisibility());
	}

	@Test
	public void folderDetailsOfAFolderGoneBeforeTheyLoad() throws Exception {
		twoVersions();
		long reports = folder(space("Docs").rootId, "reports");
		openDocs();
		synchronized (Kernel.class) { // the details load waits until the folder is gone
			row("reports").findViewById(R.id.item_action).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			// The node is removed while the details load is blocked, so when the load resumes it
			// finds the space but no folder and leaves the name empty.
			Kernel.nodes.remove(reports); // removed on another device
		}
		idle();
		assertEquals("Docs", text(R.id.space_name));
		assertEquals("", text(R.id.file_name));
	}

	@Test
	public void settingAVersionCurrentResolvesTheConflict() throws Exception {
		long file = twoVersions();
		// The conflict flag is set on the current version only; the list row and the version list
		// both reflect it.
		Kernel.current(Kernel.nodes.get(file)).conflict = true; // saved on another device
		openDocs();
		assertEquals("Version conflict", description("a.txt"));
		action("a.txt");
		assertEquals("Conflict: Version 2 (from version 1)\nVersion 1\n", rows(R.id.list_versions, R.id.item_label));
		version(1).showContextMenu();
		// Making version 1 current moves it to the top and clears the conflict, and the row's
		// description no longer mentions it.
		choose("Make current version");
		assertEquals("1", text(R.id.current_version));
		assertEquals("Current: Version 1\nVersion 2 (from version 1)\n", rows(R.id.list_versions, R.id.item_label));
		assertFalse(description("a.txt").contains("conflict"));
	}

	@Test
	public void versionDetailsAndCommentsOfThatVersion() throws Exception {
		long file = twoVersions();
		// The comment goes on version 1 (the current version's parent), so version 2's comment
		// list must still be empty, which shows comments are kept per version.
		long first = Kernel.current(Kernel.nodes.get(file)).parentId;
		FileService.addComment(new Handler(Looper.getMainLooper()), space("Docs").id, first, "on the first", false);
		openDocs();
		action("a.txt");
		version(0).findViewById(R.id.item_action).performClick();
		idle();
		assertEquals("a.txt, version 2", text(R.id.version_title));
		assertEquals("anna", text(R.id.version_author));
		assertEquals("11 B", text(R.id.version_size));
		assertEquals("1", text(R.id.version_parent));
		assertEquals("", rows(R.id.list_comments, R.id.message));

		((EditText) details().findViewById(R.id.comment_message)).setText("looks good");
		((CheckBox) details().findViewById(R.id.comment_notify)).setChecked(true);
		details().findViewById(R.id.button_submit).performClick();
		idle();
		assertEquals("looks good\n", rows(R.id.list_comments, R.id.message));
		assertEquals("anna\n", rows(R.id.list_comments, R.id.author));

		((CheckBox) details().findViewById(R.id.available_offline)).performClick();
		idle();
		assertTrue(Kernel.current(Kernel.nodes.get(file)).offline);
	}

	@Test
	public void detailsBearAPauseBeforeTheirDataLeavingEarlyAndAVersionGone() throws Exception {
		long file = twoVersions();
		Kernel.Version current = Kernel.current(Kernel.nodes.get(file));
		// The current version is published first, so the published check on version details has
		// something to look up.
		FileService.publishVersion(file, current.id, new Handler(Looper.getMainLooper()));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		open("Docs");
		synchronized (Kernel.class) { // the details load waits for a pause and resume
			row("a.txt").findViewById(R.id.item_action).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			// Pause and resume happen while the details load is blocked; the pane must still fill
			// in afterwards.
			controller.pause().resume();
		}
		idle();
		assertEquals("a.txt", text(R.id.file_name));

		synchronized (Kernel.class) { // the published check waits until Back leaves the version
			version(0).findViewById(R.id.item_action).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
			// Back leaves the version details while its published check is blocked; the idle below
			// lets that check finish with no version screen to show it.
			main.onBackPressed();
			main.getSupportFragmentManager().executePendingTransactions();
		}
		idle();

		version(1).findViewById(R.id.item_action).performClick();
		idle();
		assertEquals("a.txt, version 1", text(R.id.version_title));
		// Removing version 1 and notifying the version list URI makes the pane reload; its title
		// stays as it was, so the details it already shows are kept.
		Kernel.versions.remove(current.parentId); // deleted on another device
		app.getContentResolver().notifyChange(Files.getFileVersionListUri(file), null);
		idle();
		assertEquals("a.txt, version 1", text(R.id.version_title));
	}
}
