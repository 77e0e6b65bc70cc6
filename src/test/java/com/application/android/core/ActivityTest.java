/*
 * Tests the Activity tab end to end under Robolectric: each test builds spaces, folders and
 * uploads in the stub kernel, shifts their modified times around the tab's date window, starts
 * MainActivity and then works the UI. Helpers reach the tab, badge and menu buttons by walking the
 * action bar's view tree, and they read list rows from the cursor behind each position. After
 * every click they call idle() so loaders and background work can finish before the next
 * assertion. Some tests hold the Kernel class lock so that a load blocks while the activity is
 * destroyed or recreated around it.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.ActivityFragment;
import com.application.android.core.services.KernelClasses;
import com.application.android.core.services.SpaceService;
import com.application.android.core.stubs.Kernel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

/** Job 23: the Activity tab (recent changes as a list and a tree, the start date, mark all read). */
public class ActivityTest extends SpacesAppTest {

	/**
	 * Kept long so that multiples such as 20 * DAY and the subtractions from
	 * System.currentTimeMillis() stay in long arithmetic.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Before
	public void resetActivityTab() throws Exception {
		// The fragment keeps its date, mode, space and path in statics that outlive a single test,
		// so each one is put back before the test; otherwise a tree left open by an earlier test
		// would change what rows() returns.
		setStatic(ActivityFragment.class, "mOldestDate", null);
		setStatic(ActivityFragment.class, "mode", 0);
		setStatic(ActivityFragment.class, "currentSpace", -1);
		setStatic(ActivityFragment.class, "currentPath", "/");
		setStatic(AuthPrefs.class, "sharedPrefs", null);
		MainActivity.displayedActivities = 0;
	}

	private View bar() {
		return main.findViewById(R.id.custom_actionbar);
	}

	/**
	 * Depth-first walk in layout order that collects the root too when it matches; menu() relies
	 * on this order to pick buttons by index.
	 */
	private static void views(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), type, out);
	}

	/** The action bar's tab of that title. */
	private View tab(String title) {
		List<View> found = new ArrayList<View>();
		views(bar(), TextView.class, found);
		for (View v : found)
			if (title.equals(((TextView) v).getText().toString()))
				return (View) v.getParent();
		return null;
	}

	private void show(String tab) {
		tab(tab).performClick();
		idle();
	}

	/** The number on the Activity tab, "" when hidden. */
	private String badge() {
		TextView badge = (TextView) tab("Activity").findViewById(R.id.badge);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Clicks the action bar's menu button (0 date, 1 mode) and the popup's item, if any. */
	private void menu(int button, String item) {
		List<View> buttons = new ArrayList<View>();
		views(bar(), ImageButton.class, buttons);
		buttons.get(button).performClick();
		if (item != null) {
			ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			for (int i = 0; i < items.getCount(); i++) {
				TextView label = (TextView) items.getAdapter().getView(i, null, items).findViewById(R.id.label);
				if (item.equals(label.getText().toString()))
					items.performItemClick(label, i, items.getAdapter().getItemId(i));
			}
		}
		idle();
	}

	private ActivityFragment activity() {
		return (ActivityFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);
	}

	/** The names the list shows, in order. */
	private String rows() {
		ListView lv = activity().getListView();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			Cursor c = (Cursor) lv.getItemAtPosition(i);
			names.append(c.getString(c.getColumnIndex("_display_name"))).append(' ');
		}
		return names.toString().trim();
	}

	/**
	 * getChildAt counts only laid-out rows, so the position is shifted by the first visible one;
	 * for example, position 5 with position 3 at the top is child 2.
	 */
	private void click(String name) {
		ListView lv = activity().getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			Cursor c = (Cursor) lv.getItemAtPosition(i);
			if (name.equals(c.getString(c.getColumnIndex("_display_name"))))
				lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, lv.getItemIdAtPosition(i));
		}
		idle();
	}

	/** The latest URI the app notified. */
	private String notified() {
		List<ShadowContentResolver.NotifiedUri> uris = shadowOf(main.getContentResolver()).getNotifiedUris();
		return uris.get(uris.size() - 1).uri.toString();
	}

	private String title() {
		return ((TextView) activity().getView().findViewById(R.id.label)).getText().toString();
	}

	/**
	 * The expected title is built with the default locale's long date style, so the assertions
	 * hold only while the fragment formats its date the same way.
	 */
	private static String date(long millis) {
		return SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).format(millis);
	}

	/** Text is not the SecureOffice viewer's (its trial runs): the plain copy is opened after asking. */
	private void openPlain(String name) {
		click(name);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * q1.txt is pushed back one day so notes.txt is the newer change and is listed first, and the
	 * badge counts both changes before the tab is opened.
	 */
	@Test
	public void activityTabListsChangesAndOpensThemFromListAndTree() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		folder(space("Docs").rootId, "reports");
		long q1 = upload("Docs", "/reports/", "q1.txt", "one");
		upload("Docs", "/", "notes.txt", "two");
		Kernel.nodes.get(q1).modified -= DAY;
		// A viewer that accepts ACTION_VIEW for any type is registered so that opening a changed
		// file resolves to an activity whose intent can be read back.
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
		views.addDataType("*/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, views);
		startMain();
		assertEquals("2", badge());
		show("Activity");
		// With the start date reset, the window begins ten days before now.
		assertEquals("Changes since " + date(System.currentTimeMillis() - 10 * DAY), title());
		assertEquals("notes.txt q1.txt", rows());

		openPlain("notes.txt");
		assertEquals("notes.txt", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
		assertTrue(notified().endsWith("/spaces/" + space("Docs").id + "/files/"));

		// In tree mode a space lists changed folders before changed files, and each click goes one
		// level down, so the title ends with the space and path.
		menu(1, "Show as tree");
		assertEquals("Docs", rows());
		click("Docs");
		assertEquals("reports notes.txt", rows());
		click("reports");
		assertEquals("q1.txt", rows());
		assertTrue(title().endsWith(" in Docs/reports/"));
		openPlain("q1.txt");
		assertEquals("q1.txt", shadowOf(main).getNextStartedActivity().getData().getLastPathSegment());
		assertTrue(notified().endsWith("/spaces/" + space("Docs").id + "/files/reports/"));
		// Back in tree mode goes up one folder instead of leaving the tab.
		main.onBackPressed();
		idle();
		assertEquals("reports notes.txt", rows());
	}

	@Test
	public void treeNarrowsToChangedFoldersAndLeavesBackToOtherTabs() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		SpaceService.createSpace("Photos", false, 0, false, 0);
		long reports = folder(space("Docs").rootId, "reports");
		folder(reports, "2012");
		folder(space("Docs").rootId, "report");
		upload("Docs", "/reports/2012/", "q1.txt", "one");
		// Both of these changes fall outside the ten-day window, so the tree shows neither Photos
		// nor the folder report, only the path down to q1.txt.
		Kernel.nodes.get(upload("Docs", "/report/", "a.txt", "two")).modified -= 20 * DAY;
		Kernel.nodes.get(upload("Photos", "/", "b.jpg", "three")).modified -= 20 * DAY;
		startMain();
		show("Activity");
		menu(1, "Show as tree");
		assertEquals("Docs", rows());
		click("Docs");
		assertEquals("reports", rows());
		click("reports");
		assertEquals("2012", rows());
		click("2012");
		assertEquals("q1.txt", rows());

		// After switching to another tab, Back finishes the activity instead of returning to the
		// Activity tab's tree.
		show("Spaces");
		main.onBackPressed();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingWhileTheChangesLoad() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		upload("Docs", "/", "notes.txt", "two");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		synchronized (Kernel.class) { // the load waits until the activity is gone
			tab("Activity").performClick();
			// Running the pending transaction creates the fragment and starts its load inside the
			// lock, so the load is still blocked when the activity is destroyed.
			main.getSupportFragmentManager().executePendingTransactions();
			controller.pause().stop().destroy();
		}
		idle(); // the load ends without a screen to show it
		assertTrue(main.isDestroyed());
	}

	@Test
	public void startDateCutsOlderChangesAlsoAfterRotation() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		long now = System.currentTimeMillis();
		// The files are 2, 5 and 20 days old; the ten-day default window shows the first two.
		Kernel.nodes.get(upload("Docs", "/", "new.txt", "1")).modified = now - 2 * DAY;
		Kernel.nodes.get(upload("Docs", "/", "mid.txt", "2")).modified = now - 5 * DAY;
		Kernel.nodes.get(upload("Docs", "/", "old.txt", "3")).modified = now - 20 * DAY;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		show("Activity");
		assertEquals("new.txt mid.txt", rows());
		// Button 0 opens the date picker, and recreate() stands in for a rotation; the picker must
		// still be the latest dialog afterwards for the date to be set.
		menu(0, null);
		controller.recreate();
		main = controller.get();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		((CalendarView) picker.findViewById(R.id.date_picker)).setDate(now - 3 * DAY);
		picker.findViewById(R.id.set_date).performClick();
		idle();
		// With the start three days back, only the change two days old remains.
		assertEquals("new.txt", rows());
		assertEquals("Changes since " + date(now - 3 * DAY), title());
	}

	@Test
	public void markAllReadZeroesTheBadgeThenNewChangesCount() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		Kernel.nodes.get(upload("Docs", "/", "a.txt", "1")).modified -= DAY;
		Kernel.nodes.get(upload("Docs", "/", "b.txt", "2")).modified -= DAY;
		startMain();
		show("Activity");
		assertEquals("2", badge());
		// Marking all read clears the badge; the upload after it counts as one new change, and
		// after leaving and reopening the tab the list holds only c.txt.
		menu(1, "Mark all as read");
		assertEquals("", badge());
		upload("Docs", "/", "c.txt", "3");
		idle();
		assertEquals("1", badge());
		show("Spaces");
		show("Activity");
		assertEquals("c.txt", rows());
	}

	/** The list mode's rows as the kernel hands them: a file recorded twice, and one deleted since. */
	@Test(timeout = 30000)
	public void changedFilesKeepEachRecordAndLeaveOutDeletedOnes() throws Exception {
		loggedIn("anna", "anna@example.org", "secret1");
		SpaceService.createSpace("Docs", false, 0, false, 0);
		int docs = (int) space("Docs").id;
		int a = (int) upload("Docs", "/", "a.txt", "1");
		// The change list is filled directly instead of being read through the UI: a.txt is
		// recorded twice and one record names Integer.MAX_VALUE, which no node in the model has.
		KernelClasses.ChangeList changes = new KernelClasses().new ChangeList();
		changes.addRecentChange(docs, a, "/");
		changes.addRecentChange(docs, (int) upload("Docs", "/", "b.txt", "2"), "/");
		changes.addRecentChange(docs, a, "/");
		changes.addRecentChange(docs, Integer.MAX_VALUE, "/");
		Cursor files = changes.getFilesCursor();
		// A count of 3 means both records of a.txt stay as separate rows while the record without
		// a node is left out.
		assertEquals(3, files.getCount());
		files.moveToLast();
		// The space id comes back as a string column of the cursor.
		assertEquals(String.valueOf(docs), files.getString(files.getColumnIndex(KernelClasses.ChangeList.EXTRACOL_SPACEID)));
	}
}
