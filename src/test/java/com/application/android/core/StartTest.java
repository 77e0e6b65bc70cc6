/*
 * Tests the process start and the launcher activity under Robolectric. They cover the files
 * written at start, the kernel boot, the login check that forwards a logged-in user to
 * MainActivity, and the EULA with its accept, decline and open-in-another-app paths. A paused
 * AsyncTask executor holds the login check back so that it can run after the activity was left or
 * recreated.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.widget.Button;

import com.application.android.core.activities.LoginDialogActivity;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.stubs.Kernel;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/** Process start, the launcher's choice and the EULA. */
public class StartTest extends AppTest {

	@Test
	public void processStartWritesVersionAndDistributorAndBootsTheKernel() throws Exception {
		// The VERSION file is compared after trimming, while DISTRIBUTOR must equal the asset's
		// text exactly.
		assertEquals("1.0", FileUtils.readFileToString(new File(app.getFilesDir(), "VERSION"), "UTF-8").trim());
		assertEquals(IOUtils.toString(app.getAssets().open("DISTRIBUTOR"), "UTF-8"),
				FileUtils.readFileToString(new File(app.getFilesDir(), "DISTRIBUTOR"), "UTF-8"));
		assertTrue(Kernel.started);
		// The kernel's event handler is an EventHandler instance.
		assertTrue(Kernel.events instanceof EventHandler);
	}

	@Test
	public void launcherChecksTheLoginThenOpensTheMainScreenForTheLoggedInUser() throws Exception {
		loggedIn("anna", "anna@example.org", "secret-pw");
		Activity launcher = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		idle();
		// With an account logged in, the launcher shows the checking text, starts MainActivity and
		// finishes itself.
		assertTrue(texts(launcher).contains("Checking login…"));
		assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void eulaOpensInAnotherAppAndAcceptIsRememberedThenTheLoginDialogStarts() throws Exception {
		// No account is logged in, so the launcher shows the EULA with its Decline button.
		Activity launcher = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		idle();
		assertTrue(texts(launcher).contains("Decline"));
		shadowOf(launcher).clickMenuItem(R.id.open_in_other_app);
		Intent view = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/html", view.getType());
		// The HTML is handed to another app as a view intent on a file, which must not be empty.
		assertTrue(new File(view.getData().getPath()).length() > 0);
		((Button) launcher.findViewById(R.id.button_accept)).performClick();
		idle();
		assertTrue(LoginDialogActivity.EulaFragment.isEulaAccepted(app));
		// After accepting, the login dialog's provider panel is on screen, found through its
		// continue button's tag.
		assertNotNull(launcher.getWindow().getDecorView().findViewWithTag("prov_continue_login"));
	}

	@Test
	public void backOrARotationDuringTheLoginCheck() throws Exception {
		// AsyncTask work waits in this executor until runAll, so the login check runs only when
		// the test says so.
		PausedExecutorService checks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(checks);
		ActivityController<LoginDialogActivity> left = Robolectric.buildActivity(LoginDialogActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// The check completes only after the activity was backed out of and destroyed. This part
		// passes if nothing throws.
		checks.runAll();
		idle();

		ActivityController<LoginDialogActivity> launcher = Robolectric.buildActivity(LoginDialogActivity.class).setup();
		// The activity is recreated while its check is still held. After that, launcher.get()
		// returns the new instance.
		launcher.recreate();
		checks.runAll();
		idle();
		// With no login, the recreated activity ends up showing the EULA.
		assertTrue(texts(launcher.get()).contains("Decline"));
	}

	@Test
	public void declineLogsOut() throws Exception {
		Activity launcher = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		idle();
		((Button) launcher.findViewById(R.id.button_decline)).performClick();
		idle();
		// Declining shows the logout text and kills the process, and the EULA stays not accepted.
		assertTrue(texts(launcher).contains("Logging out…"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(LoginDialogActivity.EulaFragment.isEulaAccepted(app));
	}
}
