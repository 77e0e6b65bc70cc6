/*
 * Exercises the Settings tab of MainActivity against the Kernel stub. settings() logs in a test
 * account, starts the main screen and clicks the Settings tab. Most tests then click visible
 * labels and read back texts, toasts, alert dialogs and started intents. Cached versions are
 * written before settings() is called, so the cache figures are known when the tab first shows.
 * Screens opened from the tab live as the fragment in the detail pane.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.application.android.core.activities.MainActivity;
import com.application.android.core.services.KernelService;
import com.application.android.core.stubs.Kernel;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Jobs 24-29: the Settings tab and the screens it opens. */
public class SettingsTest extends AppTest {

	/**
	 * Set by settings(). Tests read the stored password and the temporary password from this
	 * account.
	 */
	private Kernel.Account anna;
	private MainActivity main;

	/** Anna logged in, the main screen on its Settings tab. */
	private View settings() throws Exception {
		// The login happens before the activity is built, so the main screen starts with a user
		// already set.
		anna = loggedIn("anna", "anna@example.org", "secret123");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		click(main.getWindow().getDecorView(), "Settings");
		idle();
		return main.getWindow().getDecorView();
	}

	/** A version whose bytes the device holds in its cache. */
	private Kernel.Version cached(int bytes, boolean offline) throws Exception {
		// Registers a version in Kernel.versions whose file holds the given number of zero bytes.
		// The cache total is the sum of these sizes, for example 2048 + 1024 = 3072. Offline
		// versions are the ones that clearing the cache keeps.
		Kernel.Version version = new Kernel.Version();
		version.id = Kernel.nextId();
		version.offline = offline;
		// Kernel.nextId() gives a fresh id, so the "v" + id file names of different versions don't
		// collide.
		version.data = new File(Kernel.dataDir(), "v" + version.id);
		FileUtils.writeByteArrayToFile(version.data, new byte[bytes]);
		Kernel.versions.put(version.id, version);
		version.local = true;
		return version;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Looked up on every call, because the pane's fragment changes as screens open and close.
	 */
	private View detail() {
		return main.getSupportFragmentManager().findFragmentById(R.id.detail_pane).getView();
	}

	private void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * Clicks a button of the latest alert dialog by its DialogInterface constant, then lets the
	 * resulting work run.
	 */
	private void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void showsVersionsCacheUserLicenceAndState() throws Exception {
		// 3072 bytes are expected to show as "3.00 KB", that is 3072 / 1024 = 3 with two decimals.
		cached(3072, false);
		settings();
		String texts = texts(main);
		for (String shown : new String[] { "1.0", "1.0 (stand-in)", "default", "anna", "anna@example.org", "Free", "Forum", "FAQ", "Never" }) {
			assertTrue(shown, texts.contains(shown + "\n"));
		}
		assertEquals("3.00 KB", text(R.id.cache_used));
		assertEquals("Online", text(R.id.network_status));
		assertEquals("Online", text(R.id.regserver_status));
		assertEquals("Off", text(R.id.sync_status)); // Wi-Fi only, on a mobile network
	}

	@Test
	public void syncModeAndConnectivityChangeSetTheSyncState() throws Exception {
		settings();
		// Each click toggles the sync mode. On the default mobile network, sync runs only in the
		// any-network mode.
		main.findViewById(R.id.sync_mode).performClick(); // any network
		assertTrue(KernelService.getSyncState());
		assertEquals("On", text(R.id.sync_status));
		main.findViewById(R.id.sync_mode).performClick(); // Wi-Fi only
		assertEquals("Off", text(R.id.sync_status));

		// An active, connected Wi-Fi network is installed and the connectivity broadcast is sent.
		// The app reacts by turning sync on even though the mode is Wi-Fi only.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(KernelService.getSyncState());
		assertEquals("On", text(R.id.sync_status));
	}

	@Test
	public void clearCacheCopyLogsAndHelpLinks() throws Exception {
		cached(2048, false);
		cached(1024, true);
		View root = settings();
		// The cleanup runs as posted work. Right after the click, the cancel button and the
		// progress text show, and only idle() lets it finish.
		click(root, "Clear cache");
		assertEquals(View.VISIBLE, main.findViewById(R.id.delete_cache_cancel).getVisibility());
		assertTrue(texts(main).contains("Clearing cache…"));
		idle();
		// Once the cleanup has run, the cancel button is hidden again.
		assertEquals(View.GONE, main.findViewById(R.id.delete_cache_cancel).getVisibility());
		assertEquals("0 bytes", text(R.id.cache_used)); // shown without the offline part
		// The kernel still counts the 1024 offline bytes, so only the 2048-byte version was
		// removed.
		assertEquals(1024, KernelService.getCacheInUse()); // the offline version stays

		click(root, "Copy log files to storage");
		// The log is copied to the root of external storage as kernel.log, and it must contain the
		// cleanup's line for one version of 2048 bytes.
		File copied = new File(Environment.getExternalStorageDirectory(), "kernel.log");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Log file copied to"));
		assertTrue(FileUtils.readFileToString(copied, "UTF-8").contains("cache cleanup: 1 versions, 2048 bytes"));

		click(root, "Forum");
		// Help links open with ACTION_VIEW on the URL that the kernel service reports.
		Intent forum = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, forum.getAction());
		assertEquals(KernelService.getForumUrl(), forum.getDataString());
	}

	@Test
	public void cancelStopsTheCacheCleanup() throws Exception {
		cached(2048, false);
		cached(2048, false);
		View root = settings();
		click(root, "Clear cache");
		// Cancel is pressed before the looper runs, so nothing is removed: both 2048-byte
		// versions, 4096 bytes in total, stay cached.
		click(root, "Cancel");
		assertEquals(View.GONE, main.findViewById(R.id.delete_cache_cancel).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.delete_cache).getVisibility());
		idle();
		assertEquals(4096, KernelService.getCacheInUse());
		assertEquals(View.VISIBLE, main.findViewById(R.id.delete_cache).getVisibility());
	}

	@Test
	public void logoutEmptiesTheCacheAndEndsTheApp() throws Exception {
		cached(2048, false);
		View root = settings();
		// A stored lock timeout lets the test show that logout also clears the auth preferences.
		AuthPrefs.setLong("lock_timeout", 60000);
		click(root, "Log out");
		// Logout first asks for confirmation, and the positive button starts it.
		answer(DialogInterface.BUTTON_POSITIVE);
		idle();
		assertTrue(texts(main).contains("Logging out…"));
		assertNull(Kernel.user);
		assertEquals(0, KernelService.getCacheInUse());
		assertFalse(app.getSharedPreferences("auth_prefs", 0).contains("lock_timeout"));
		assertTrue(main.isFinishing());
		// Logout ends by killing the app's own process, which the Robolectric shadow records
		// instead of performing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Opens Change password from the settings and sends secret123 -> another-secret. */
	private void changeToAnotherSecret() throws Exception {
		click(settings(), "Change password");
		idle();
		type(detail(), R.id.current_password, "secret123");
		type(detail(), R.id.new_password, "another-secret");
		type(detail(), R.id.repeat_password, "another-secret");
		// No idle() follows the click, so each caller decides whether the change completes before
		// its next step.
		detail().findViewById(R.id.change_password).performClick();
	}

	@Test
	public void changePasswordThenForgottenPassword() throws Exception {
		changeToAnotherSecret();
		idle();
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("another-secret", anna.password);
		// Back returns from the change-password screen to the settings list, recognised by its Log
		// out label.
		main.onBackPressed();
		idle();
		assertTrue(texts(main).contains("Log out\n"));

		click(main.getWindow().getDecorView(), "Change password");
		idle();
		// Forgot password sends a temporary password and relabels the current-password field,
		// which then accepts the temporary value.
		click(detail(), "Forgot password");
		idle();
		assertEquals("A temporary password was sent by e-mail.", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(main).contains("Temporary password\n"));
		type(detail(), R.id.current_password, anna.tempPassword);
		type(detail(), R.id.new_password, "third-secret");
		type(detail(), R.id.repeat_password, "third-secret");
		detail().findViewById(R.id.change_password).performClick();
		idle();
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals("third-secret", anna.password);
	}

	@Test
	public void leavingWhileThePasswordChanges() throws Exception {
		changeToAnotherSecret();
		// Back is pressed while the change is still pending. Running the pending fragment
		// transactions and idling shows that the change still completes after its screen is gone.
		main.onBackPressed();
		main.getSupportFragmentManager().executePendingTransactions();
		idle();
		assertEquals("another-secret", anna.password);
		assertTrue(texts(main).contains("Log out\n"));
	}

	@Test
	public void passwordRulesAndAWrongCurrentPassword() throws Exception {
		View root = settings();
		click(root, "Change password");
		idle();
		// Each row holds the current password, the new one, the repeat and the expected toast. A
		// repeat differing only in case, a five-character password below the eight-character
		// minimum, and a wrong current password are each refused.
		String[][] cases = { { "secret123", "another-secret", "another-secreT", "The new passwords do not match." },
				{ "secret123", "short", "short", "The new password must have at least 8 characters." },
				{ "wrong-one", "another-secret", "another-secret", "Wrong password." } };
		for (String[] c : cases) {
			type(detail(), R.id.current_password, c[0]);
			type(detail(), R.id.new_password, c[1]);
			type(detail(), R.id.repeat_password, c[2]);
			detail().findViewById(R.id.change_password).performClick();
			idle();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the refused attempts changed the stored password.
		assertEquals("secret123", anna.password);
	}

	@Test
	public void licenceKeyIsRefusedAndUpgradeOpensTheUpgradePage() throws Exception {
		View root = settings();
		click(root, "Free");
		idle();
		assertEquals("", ((TextView) detail().findViewById(R.id.currentkey)).getText().toString());
		// A key of full shape that the kernel does not accept gives the not-valid alert, unlike
		// the shorter key in the next test.
		type(detail(), R.id.newkey, "ABCD-1234-EFGH-5678");
		click(detail(), "Set key");
		idle();
		assertEquals("This licence key is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(DialogInterface.BUTTON_POSITIVE);

		click(detail(), "Upgrade");
		assertEquals(KernelService.getUpgradeUrl(), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void aMalformedLicenceKeyIsABadFormat() throws Exception {
		View root = settings();
		click(root, "Free");
		idle();
		// Two groups instead of the four used above give the bad-format message rather than
		// not-valid.
		type(detail(), R.id.newkey, "ABCD-1234");
		click(detail(), "Set key");
		idle();
		assertEquals("This is not a licence key.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
