/*
 * Tests folder and file work inside the Docs space: creating, renaming and deleting folders
 * through the "+" popup and context menu, uploading from the app's file browser, opening a file in
 * an outside viewer and uploading the saved copy, exporting and sharing, and the error alerts of
 * failed tasks. Activities the app starts are read from the shadow's started-intent queue and then
 * built with that intent, as Android would. The viewer copy is watched by FileWatcher, which the
 * tests start by hand from the service intent the app requested.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.application.android.core.activities.AlertActivity;
import com.application.android.core.activities.FileBrowserActivity;
import com.application.android.core.services.FileWatcher;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;

import java.io.File;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-16 and 31: folders and files of a space, and the tasks' error alerts. */
public class FilesTest extends SpacesAppTest {

	/** Picks an item (by id) of the "+" popup of a folder. */
	private void plus(int id) {
		// plus() opens the popup; its items are matched by adapter id rather than by label, and
		// performItemClick with a null view is enough to deliver the choice.
		plus();
		ListView items = (ListView) shadowOf((Application) app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemIdAtPosition(i) == id)
				items.performItemClick(null, i, id);
		idle();
	}

	private void typeInDialog(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.field_input)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The activity the app started last, run as Android runs it. */
	private <T extends Activity> T started(Class<T> type) {
		// Consumes the next started intent, so the next call sees the one after it; a different
		// class fails the assertion.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The alert the app started last: its title and message. */
	private String alert() {
		// Errors from tasks reach the user through a started AlertActivity, so the result reads as
		// "title: message".
		started(AlertActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}

	/** Clicks the file browser's row of that name. */
	private void browse(FileBrowserActivity browser, String name) {
		ListView lv = (ListView) browser.findViewById(R.id.list_files);
		// The browser's rows are SelectableFile items matched by file name; clicking a folder
		// enters it, and clicking a file selects it.
		for (int i = 0; i < lv.getCount(); i++)
			if (((FileBrowserActivity.SelectableFile) lv.getItemAtPosition(i)).getFile().getName().equals(name))
				lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
		idle();
	}

	private String text(File file) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/**
	 * Opens the file's row with a text viewer installed; returns the copy the viewer got. Text is
	 * not the SecureOffice viewer's (its trial runs), so the question to open it unsecured comes first.
	 */
	private File openInViewer(String name) throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// The filter needs the file scheme and text/plain for the viewer to match the intent the
		// app sends for a copy of a text file.
		filter.addDataScheme("file");
		filter.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
		open(name);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The app only requests FileWatcher, so the service is created and given a start command
		// here, with flags 0 and start id 1, to make it watch the copy.
		Robolectric.buildService(FileWatcher.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		return new File(view.getData().getPath());
	}

	/** The viewer saves the copy the way editors do: a new file moved over it. */
	private void save(File copy, String text) throws Exception {
		File saved = deviceFile("saved", text);
		// The move replaces the file instead of writing into it, so the watcher has to notice a
		// replaced copy and not just changes to its content.
		java.nio.file.Files.move(saved.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	@Test
	public void createRenameAndDeleteAFolder() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		startMain();
		open("Docs");
		plus(R.id.action_add_directory);
		typeInDialog("reports");
		assertNotNull(row("reports"));
		contextMenu("reports");
		choose("Rename");
		typeInDialog("drafts");
		// Renaming leaves no row under the old name.
		assertNull(row("reports"));
		assertNotNull(row("drafts"));
		contextMenu("drafts");
		choose("Delete");
		assertNull(row("drafts"));
	}

	@Test
	public void emptyOrTakenNamesEndInTheAlert() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		folder(space("Docs").rootId, "reports");
		upload("Docs", "/", "a.txt", "hello");
		startMain();
		open("Docs");
		plus(R.id.action_add_directory);
		// A name of only a space counts as empty and ends in the same alert as a name that is
		// taken.
		typeInDialog(" ");
		assertEquals("Error: The folder could not be created.", alert());
		plus(R.id.action_add_directory);
		typeInDialog("reports");
		assertEquals("Error: The folder could not be created.", alert());
		contextMenu("a.txt");
		choose("Rename");
		typeInDialog("reports");
		assertEquals("Error: The file could not be renamed.", alert());
		// After a failed rename the row must not stay in its in-progress state.
		assertNotEquals("Renaming…", description("a.txt"));
	}

	/** "Add file" in the open folder, then these files of the device's Download folder submitted. */
	private FileBrowserActivity pickInBrowser(String... names) {
		plus(R.id.action_add_file);
		FileBrowserActivity browser = started(FileBrowserActivity.class);
		// The browser opens above the Download folder, so it is entered first; files are then
		// selected one by one before submit.
		browse(browser, "Download");
		for (String name : names)
			browse(browser, name);
		browser.findViewById(R.id.submit_button).performClick();
		idle();
		return browser;
	}

	@Test
	public void uploadFilesPickedInTheBrowser() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		deviceFile("a.txt", "hello");
		deviceFile("b.txt", "world!");
		deviceFile("c.txt", "not me");
		startMain();
		open("Docs");
		FileBrowserActivity browser = pickInBrowser("a.txt", "b.txt");
		assertTrue(browser.isFinishing());
		assertTrue(description("a.txt").startsWith("5 B, "));
		assertTrue(description("b.txt").startsWith("6 B, "));
		// c.txt was never selected, so it was not uploaded.
		assertNull(row("c.txt"));
	}

	@Test
	public void openAFileAndUploadTheEditedCopy() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		upload("Docs", "/", "a.txt", "hello");
		startMain();
		open("Docs");
		File copy = openInViewer("a.txt");
		assertEquals("hello", text(copy));
		save(copy, "hello again");
		// The watcher and the upload run in the background, so up to ten more idle() rounds wait
		// for the new size.
		for (int i = 0; i < 10 && !description("a.txt").startsWith("11 B"); i++)
			idle();
		assertTrue(description("a.txt").startsWith("11 B, "));
	}

	@Test
	public void exportAndShareTheLatestVersion() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		upload("Docs", "/", "a.txt", "hello");
		upload("Docs", "/", "a.txt", "hello again");
		File exports = new File(Environment.getExternalStorageDirectory(), "Exports");
		// The export target must exist beforehand, otherwise the browser has no Exports row to
		// click.
		exports.mkdirs();
		startMain();
		open("Docs");
		contextMenu("a.txt");
		choose("Export");
		FileBrowserActivity browser = started(FileBrowserActivity.class);
		browse(browser, "Exports");
		browser.findViewById(R.id.submit_button).performClick();
		idle();
		// Export writes the latest version's content, not the first one.
		assertEquals("hello again", text(new File(exports, "a.txt")));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("file copied to "));

		contextMenu("a.txt");
		choose("Share");
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT; its stream is
		// a file holding the latest version.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("hello again", text(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
	}

	@Test
	public void failedTransfersEndInTheAlert() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		upload("Docs", "/", "a.txt", "hello");
		long lost = upload("Docs", "/", "b.txt", "hello");
		// Deleting the stored data of b.txt's current version makes the download fail when it is
		// opened.
		Kernel.current(Kernel.nodes.get(lost)).data.delete();
		startMain();
		open("Docs");
		open("b.txt");
		assertEquals("Error: The file could not be downloaded.", alert());

		// a copy saved after the file was deleted in the space
		File copy = openInViewer("a.txt");
		contextMenu("a.txt");
		choose("Delete");
		save(copy, "hello again");
		// The upload of the saved copy fails in the background; the loop waits up to ten rounds
		// until the app starts an activity, which alert() then reads.
		for (int i = 0; i < 10 && shadowOf(main).peekNextStartedActivity() == null; i++)
			idle();
		assertEquals("Error: The new version could not be uploaded.", alert());
	}
}
