/*
 * Base class of the app's Robolectric tests: before each test it starts the launcher process,
 * resets the stub kernel and puts back the UI and lock statics that the app keeps between screens.
 * The looper runs in PAUSED mode, so nothing posted to the main thread runs until idle() advances
 * it. The other helpers find and click views by their text, log in an account with the EULA
 * already accepted, write device files, and set private statics by reflection.
 */
package com.application.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.android.core.services.UserService;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.stubs.Launcher;
import com.application.android.core.widget.SimpleActionbar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Base of the app's tests: a fresh kernel model and app statics per test, and waiting for work
 * that the app hands to background threads (AsyncTasks, loaders).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

	/**
	 * The Robolectric application context, set again before every test.
	 */
	protected Context app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Launcher.startProcess(app);
		Kernel.reset();
		// These statics survive from one test to the next in the same process, so each is reset to
		// stop one test's login, lock or tab state from leaking into the next.
		setStatic(SimpleActionbar.class, "selectedTab", -1);
		LoginDialog.currentPanel = null;
		LoginDialog.activityInstance = null;
		setStatic(AuthPrefs.class, "sharedPrefs", null);
		LockActivity.blockUi = false;
		LockActivity.authenticatePassword = false;
		setStatic(LockActivity.class, "authPassDialogShowing", false);
		setStatic(LockActivity.class, "authPasswordDialog", null);
		UserService.lockActivity = null;
	}

	/** Lets posted work, background tasks and loaders finish. */
	protected static void idle() {
		// Each of the 30 rounds advances the main looper's clock by 20 ms and then sleeps 10 ms of
		// real time, so background threads can finish and post back; that makes at least 300 ms
		// real and 600 ms simulated per call.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// A final idle runs whatever the last round posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An account logged in on this device, with this app version's EULA accepted. */
	protected Kernel.Account loggedIn(String name, String email, String password) throws Exception {
		Kernel.Account account = Kernel.addAccount(name, email, password);
		Kernel.user = account;
		// The preference key includes the installed versionName, so the app treats the EULA of
		// exactly this build as accepted; commit() writes it at once, before the activity reads
		// it.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted_" + version, true).commit();
		return account;
	}

	/** All visible texts of the activity's window, one per line. */
	protected static String texts(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		// An invisible view is skipped together with its whole subtree, so text in hidden children
		// never appears.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Clicks the view showing this text, or the first of its parents that takes clicks. */
	protected static void click(View root, String text) {
		View v = find(root, text);
		// Climbs from the matching view to the first ancestor with a click listener; a text that
		// is not found makes find() return null and this line fail.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/**
	 * Depth-first and in layout order; the first view whose whole text equals the argument wins.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A file of the device's Download folder with that text. */
	protected File deviceFile(String name, String text) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		// mkdirs creates the shared Download folder the first time and is harmless after that;
		// Files.write replaces any file already there with that name.
		dir.mkdirs();
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		// setAccessible allows private fields, and passing null as the instance works only because
		// the fields are static.
		field.setAccessible(true);
		field.set(null, value);
	}
}
