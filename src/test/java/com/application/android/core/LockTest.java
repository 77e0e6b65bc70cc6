/*
 * Checks the app lock, the unlock code, account status handling and the document-viewer trial
 * paths of MainActivity. The activity is built with an ActivityController kept in fields so tests
 * can pause, restart and rebuild it. AuthPrefs values are read, and shifted to simulate time
 * passing. ShadowUserService pushes status and password changes as if they came from the server.
 * The trial start is stored in its preferences before start(), and OpenFileTask is sent a finished
 * event so the open-file decision runs without a download.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.services.KernelService;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.stubs.ShadowUserService;
import com.application.android.core.support.AsyncHandler;
import com.application.android.core.tasks.OpenFileTask;
import com.example.ue2fileviewer.PicselViewer;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8 and the SecureOffice viewer paths of job 15. */
public class LockTest extends AppTest {

	/**
	 * Milliseconds in one day, used to backdate the trial start.
	 */
	private static final long DAY = 24L * 3600L * 1000L;

	private Kernel.Account anna;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void start() throws Exception {
		// start() can run twice in one test; each call builds a new activity and replaces main and
		// controller.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
	}

	private void login() throws Exception {
		anna = loggedIn("anna", "anna@example.org", "secret123");
	}

	/** The trial as it was stored millisAgo ago (the preferences name is fixed at class load). */
	private void trialStarted(long millisAgo) throws Exception {
		// The private static preferences name is read by reflection, and trial_start is set to now
		// minus millisAgo; with 31 days the trial counts as ended.
		Field name = SecureOfficeTrial.class.getDeclaredField("TRIAL_INFO");
		name.setAccessible(true);
		app.getSharedPreferences((String) name.get(null), 0).edit().putLong("trial_start", System.currentTimeMillis() - millisAgo).commit();
	}

	private String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The file downloaded into the cache, as FileService reports it to the task. */
	private void opened(String name) throws Exception {
		// The file is written into the cache first because the task opens it from there; the ids 7
		// and 3 and the path "/docs" come back as extras of the viewer intent.
		FileUtils.writeStringToFile(new File(app.getCacheDir(), name), "content", "UTF-8");
		new OpenFileTask(main, 7L, name, 3L, "/docs", 9L).sendEmptyMessage(AsyncHandler.EVENT_FINISHED);
		idle();
	}

	/**
	 * Fills a field of the newest dialog and presses Accept; the dialog is returned so the caller
	 * can check whether it closed.
	 */
	private Dialog enter(int field, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(field)).setText(text);
		dialog.findViewById(R.id.Accept).performClick();
		return dialog;
	}

	/** Leaves the app and comes back once the lock interval has passed. */
	private void leaveAndReturn() {
		controller.pause().stop();
		// While the app is stopped the stored timestamp is moved back 3000 ms, so on resume the
		// elapsed time exceeds a timeout of 0.
		AuthPrefs.setLong("timestamp", AuthPrefs.getLong("timestamp", 0) - 3000);
		controller.restart().start().resume();
		idle();
	}

	private String lockScreen() {
		return ((TextView) main.findViewById(R.id.lock_screen_message)).getText().toString();
	}

	@Test
	public void trialShowsTheDaysLeftOnceADay() throws Exception {
		login();
		start();
		assertEquals(MainActivity.SECUREOFFICE_TRIAL, MainActivity.secureOfficeStatus);
		// A trial never stored before reads as just started, hence 29 days left.
		assertEquals("Your SecureOffice trial ends in 29 days.", alertMessage());
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		start();
		// The second start shows no new dialog, so the newest alert is still the first one.
		assertEquals(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void expiredTrialOffersTheUpgradeAndOpeningAFilePromptsIt() throws Exception {
		login();
		trialStarted(31 * DAY);
		start();
		assertEquals(MainActivity.SECUREOFFICE_TRIAL_EXPIRED, MainActivity.secureOfficeStatus);
		assertEquals("Your SecureOffice trial has ended. Upgrade your licence to keep opening documents securely.", alertMessage());
		TextView upgrade = (TextView) ((ViewGroup) main.findViewById(R.id.layout_root)).getChildAt(0);
		assertEquals("Upgrade licence", upgrade.getText().toString());
		upgrade.performClick();
		// The upgrade entry starts a view of the URL from KernelService.getUpgradeUrl().
		assertEquals(KernelService.getUpgradeUrl(), shadowOf(main).getNextStartedActivity().getDataString());

		// another app on the device opens PDFs
		ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.View");
		// Another app is registered to view PDFs, so with the trial ended the file goes out in an
		// ACTION_VIEW intent after a toast.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, filter);
		opened("report.pdf");
		assertEquals("SecureOffice trial ended: upgrade your licence.", ShadowToast.getTextOfLatestToast());
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void viewerOpensSupportedFilesAndNewDocuments() throws Exception {
		login();
		start();
		opened("report.pdf");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(PicselViewer.class.getName(), view.getComponent().getClassName());
		assertEquals(7L, view.getLongExtra("EXTRA_FILEID", 0));
		assertEquals(3L, view.getLongExtra("EXTRA_SPACEID", 0));
		assertEquals("/docs", view.getStringExtra("EXTRA_SPACEPATH"));
		assertEquals(app.getCacheDir().getAbsolutePath(), view.getStringExtra("EXTRA_CACHE_DIR"));
		assertTrue(texts(Robolectric.buildActivity(PicselViewer.class, view).setup().get()).contains("report.pdf"));

		opened("photo.png");
		// A PNG is not supported by the viewer; the negative button starts no activity.
		assertEquals("Not supported by SecureOffice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		((SpacesFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.tabcontent)).onItemSelected(R.id.action_add_new_file);
		Intent isNew = shadowOf(main).getNextStartedActivity();
		assertTrue(isNew.getBooleanExtra("EXTRA_ISNEW", false));
		assertTrue(texts(Robolectric.buildActivity(PicselViewer.class, isNew).setup().get()).contains("New document in /"));
	}

	@Test
	public void lockAfterTheIntervalUnlockByPassword() throws Exception {
		login();
		start();
		click(main.getWindow().getDecorView(), "Settings");
		idle();
		click(main.getWindow().getDecorView(), "Lock after");
		// Item 0 is Immediately; the change is only kept once the password is confirmed, and
		// lock_timeout becomes 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // immediately
		assertFalse(enter(R.id.txt_password, "secret123").isShowing());
		assertEquals(0, AuthPrefs.getLong("lock_timeout", -1));
		assertTrue(texts(main).contains("Immediately\n"));

		leaveAndReturn();
		// A wrong password toasts and leaves the unlock dialog open; the right one closes it and
		// clears lock_active.
		Dialog unlock = enter(R.id.txt_password, "wrong");
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertTrue(unlock.isShowing());
		enter(R.id.txt_password, "secret123");
		assertFalse(unlock.isShowing());
		assertFalse(AuthPrefs.getBoolean("lock_active", true));
	}

	@Test
	public void changeTheCodeToAPinConfirmedTwiceThenUnlockByPin() throws Exception {
		login();
		start();
		click(main.getWindow().getDecorView(), "Settings");
		idle();
		click(main.getWindow().getDecorView(), "Change unlock code");
		Dialog dialog = enter(R.id.txt_password, "secret123");
		// The second Accept switches the dialog from the password step to creating a PIN.
		dialog.findViewById(R.id.Accept).performClick(); // create PIN
		((EditText) dialog.findViewById(R.id.txt_pin)).setText("2468");
		// Mismatched PINs toast, keep the dialog open and leave lock_mode at 1; matching ones set
		// it to 0.
		enter(R.id.txt_pin_confirm, "2469");
		assertEquals("The PINs do not match.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, AuthPrefs.getInt("lock_mode", 1));
		enter(R.id.txt_pin_confirm, "2468");
		assertFalse(dialog.isShowing());
		assertEquals(0, AuthPrefs.getInt("lock_mode", 1));

		// The timeout is set directly because this test never chose one in the settings.
		AuthPrefs.setLong("lock_timeout", 0);
		leaveAndReturn();
		Dialog unlock = enter(R.id.txt_pin, "1111");
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		assertTrue(unlock.isShowing());
		enter(R.id.txt_pin, "2468");
		assertFalse(unlock.isShowing());
	}

	@Test
	public void passwordChangedElsewhereAsksForItAgain() throws Exception {
		login();
		start();
		// A password changed on the server opens the password dialog by its tag; the old password
		// is refused, and the new one closes it and sets the account status to 0.
		ShadowUserService.changePasswordElsewhere(anna, "changed-elsewhere");
		idle();
		Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password authentication dialog")).getDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.txt_password)).setText("secret123");
		dialog.findViewById(R.id.Accept).performClick();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.txt_password)).setText("changed-elsewhere");
		dialog.findViewById(R.id.Accept).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(0, anna.status);
	}

	@Test
	public void eachBlockingStatusBlocksTheScreenUntilStatusZero() throws Exception {
		login();
		start();
		// Each status replaces the screen with its own lock message; status 0 removes the lock
		// view and leaves one child in the content view.
		int[] statuses = { 10, 13, 14, 15 };
		String[] messages = { "This account is deactivated.", "This account is deactivated.", "This device is deactivated.", "This account was wiped from the device." };
		for (int i = 0; i < statuses.length; i++) {
			ShadowUserService.changeState(anna, statuses[i]);
			idle();
			assertEquals(messages[i], lockScreen());
		}
		ShadowUserService.changeState(anna, 0);
		idle();
		assertNull(main.findViewById(R.id.lock_screen_message));
		assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
		// Status 10 found at start-up shows the disabled message rather than the deactivated one.
		anna.status = 10; // as the app finds it at its next start
		start();
		assertEquals("This account is disabled.", lockScreen());
	}

	@Test
	public void aFinishedWipeLogsOut() throws Exception {
		login();
		start();
		// Status 16 shows its message once the fragment transactions run; idling then logs out,
		// finishes the activity and kills the process.
		ShadowUserService.changeState(anna, 16);
		main.getSupportFragmentManager().executePendingTransactions();
		assertEquals("This device was wiped.", lockScreen());
		idle();
		assertNull(Kernel.user);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
