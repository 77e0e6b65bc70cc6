/*
 * Drives the login activity through Robolectric the way a user would. Each test seeds accounts in
 * the Kernel stub and calls launch() to mark the EULA accepted and build the activity. It then
 * finds panel controls by their view tags, types into them and clicks, idling the main looper
 * after each action. Assertions read the stub's logged-in user and accounts, the latest alert
 * dialog and the next activity the shadow recorded. Every helper reads the activity field, so
 * launch() must come first.
 */
package com.application.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.application.android.core.activities.LoginDialogActivity;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.stubs.Kernel;
import com.application.android.core.widget.TextButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The login dialog as the kernel drives it, from the launcher on (EULA accepted, nobody logged in). */
public class LoginDialogTest extends AppTest {

	/**
	 * Set only by launch(). Every helper dereferences it, so calling one before launch() throws a
	 * NullPointerException.
	 */
	private Activity activity;

	private void launch() throws Exception {
		// The preference key is "eula_accepted_" followed by the installed package's version name,
		// which is read from the package manager.
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// commit() writes synchronously, so the flag is stored before the activity below is
		// created.
		app.getSharedPreferences("eula_prefs", 0).edit().putBoolean("eula_accepted_" + version, true).commit();
		// setup() takes the activity through create, start, resume and visible. idle() then drains
		// the work it posted, so the first panel is in the view tree before the test goes on.
		activity = Robolectric.buildActivity(LoginDialogActivity.class).setup().get();
		idle();
	}

	/**
	 * Searches the whole window by tag, so it finds controls of whichever panel is attached at the
	 * moment. It returns null when no view carries the tag, and the back test relies on that to
	 * tell which panel shows.
	 */
	private View view(String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	private void type(String tag, String text) {
		((EditText) view(tag)).setText(text);
	}

	/**
	 * A TextButton is clicked through its first child; any other view is clicked directly. Idling
	 * afterwards lets posted panel changes and dialogs happen before the next step.
	 */
	private void click(String tag) {
		View v = view(tag);
		(v instanceof TextButton ? ((ViewGroup) v).getChildAt(0) : v).performClick();
		idle();
	}

	/**
	 * Uses the activity's own back handling, which backOfEachPanel shows moving between panels and
	 * finishing on the provider panel.
	 */
	private void back() {
		activity.onBackPressed();
		idle();
	}

	/**
	 * getNextStartedActivity() consumes the recorded intent, so a second call returns the
	 * following one. Null means no activity was started.
	 */
	private String startedActivity() {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loginWithTheRightPasswordOpensTheMainScreen() throws Exception {
		// Accounts are seeded before launch(), so the stub already holds them when the login panel
		// checks credentials.
		Kernel.Account anna = Kernel.addAccount("anna", "anna@example.org", "secret-pw");
		launch();
		click("prov_continue_login");
		type("login_user_name", "anna");
		type("login_password", "secret-pw");
		click("login_login");
		assertEquals(anna, Kernel.user);
		assertEquals(MainActivity.class.getName(), startedActivity());
	}

	@Test
	public void providerInfoDialogOpensTheProviderList() throws Exception {
		launch();
		((ViewGroup) view("prov_continue_login").getParent()).getChildAt(2).performClick(); // its android:onClick
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View info = dialog.findViewById(R.id.prov_provider_info);
		assertTrue(((TextView) info).getText().toString().contains("A provider runs the service"));
		((ViewGroup) dialog.findViewById(R.id.prov_show_providers)).getChildAt(0).performClick();
		assertEquals("http://localhost:8080/providers", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aWrongPasswordShowsTheErrorAlert() throws Exception {
		Kernel.addAccount("anna", "anna@example.org", "secret-pw");
		launch();
		click("prov_continue_login");
		// Logs in with the account's e-mail address in the name field. The expected alert is about
		// the password, so the lookup by address is expected to succeed.
		type("login_user_name", "anna@example.org");
		type("login_password", "wrong-pw");
		click("login_login");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The password is incorrect.", shadowOf(alert).getMessage().toString());
		assertNull(Kernel.user);
		assertNull(startedActivity());
	}

	@Test
	public void registrationRefusesDifferingPasswordsAndShortNamesThenActivatesAndLogsIn() throws Exception {
		launch();
		click("prov_continue_register");
		// A two-letter name together with confirmation passwords that differ only in case. The
		// first attempt is expected to report the name rule in the message text and on the name
		// field.
		type("reg_user_name", "bo");
		type("reg_email", "bob@example.org");
		type("reg_password", "long-enough");
		type("reg_confirm_password", "long-enougH");
		click("reg_register");
		assertEquals("The user name must have at least 3 characters.", ((TextView) view("reg_message")).getText().toString());
		assertNotNull(((EditText) view("reg_user_name")).getError());
		// Fixing the name clears its field error and brings out the mismatch error on the
		// confirmation field. No account exists while either rule fails.
		type("reg_user_name", "bob");
		click("reg_register");
		assertNull(((EditText) view("reg_user_name")).getError());
		assertEquals("The passwords do not match.", ((EditText) view("reg_confirm_password")).getError().toString());
		assertNull(Kernel.findAccount("bob"));
		// With matching passwords the account is registered and the activation panel shows its
		// e-mail notice.
		type("reg_confirm_password", "long-enough");
		click("reg_register");
		assertTrue(texts(activity).contains("An activation e-mail was sent to bob@example.org."));
		click("act_check");
		assertTrue(texts(activity).contains("The account is not activated yet."));
		Kernel.findAccount("bob").status = 0; // the link in the e-mail was opened
		// This check now finds the account active and moves on to the profile panel, prefilled
		// with the registered address.
		click("act_check");
		assertEquals("bob@example.org", ((EditText) view("prof_email")).getText().toString());
		type("prof_name", "Bob Builder");
		// Continuing stores the typed full name on the logged-in account and opens the main
		// screen.
		click("prof_continue");
		assertEquals("Bob Builder", Kernel.user.fullName);
		assertEquals(MainActivity.class.getName(), startedActivity());
	}

	@Test
	public void aNewPasswordIsSetWithTheTemporaryOne() throws Exception {
		Kernel.Account anna = Kernel.addAccount("anna", "anna@example.org", "forgotten-pw");
		launch();
		click("prov_continue_login");
		type("login_user_name", "anna");
		// Opening the set-password panel carries the typed user name into that panel's own field.
		click("login_set_new_pwd");
		assertEquals("anna", ((EditText) view("set_pwd_user_name")).getText().toString());
		// Resending fills the account's tempPassword in the stub, and the test later types that
		// value back.
		click("set_pwd_resend_temp");
		assertNotNull(anna.tempPassword);
		// A guessed temporary password is refused with an error text. Only the real one sets the
		// new password and logs in.
		type("set_pwd_temp_pwd", "guessed");
		type("set_pwd_new_password", "new-password");
		type("set_pwd_repeat_password", "new-password");
		click("set_pwd_set_and_login");
		assertTrue(texts(activity).contains("The temporary password is incorrect."));
		type("set_pwd_temp_pwd", anna.tempPassword);
		click("set_pwd_set_and_login");
		assertEquals("new-password", anna.password);
		assertEquals(anna, Kernel.user);
		assertEquals(MainActivity.class.getName(), startedActivity());
	}

	@Test
	public void backOfEachPanel() throws Exception {
		// The status is set on the account that addAccount returns, so a correct login lands on
		// the activation panel instead of the main screen.
		Kernel.addAccount("carl", "carl@example.org", "carl-password").status = 4; // not activated
		launch();
		click("prov_continue_login");
		back();
		assertNotNull(view("prov_continue_login")); // login -> provider
		click("prov_continue_register");
		back();
		assertNotNull(view("login_login")); // registration -> login
		click("login_set_new_pwd");
		back();
		assertNotNull(view("login_login")); // set password -> login
		type("login_user_name", "carl");
		type("login_password", "carl-password");
		click("login_login");
		assertNotNull(view("act_check"));
		back();
		assertNotNull(view("login_login")); // activation -> login
		// From the login panel, the first back returns to the provider panel and the second
		// finishes the activity.
		back();
		back();
		assertTrue(activity.isFinishing()); // provider: back leaves
	}

	/** The kernel may fill a selector and name a menu button before any panel shows. */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void controlsSetBeforeAnActivityExistsKeepTheirItemsAndLabels() throws Exception {
		// Built on the application context with no activity, to check that controls fetched before
		// any panel exists keep their state.
		LoginDialog dialog = new LoginDialog(app);
		// The control is fetched by panel tag and cast to the selector type. clear() comes before
		// the add, so the count check sees exactly one item.
		LoginDialog.TDSelector selector = (LoginDialog.TDSelector) dialog.getTDControl(0, "prov_provider", 2);
		selector.clear();
		selector.addTextItem("Example", "example.org");
		assertEquals(1, selector.itemCount());
		LoginDialog.TDButton menuButton = (LoginDialog.TDButton) dialog.getTDControl(1, "login_set_new_pwd", 0);
		// The phrase enum is loaded by name through reflection, hence the raw Class and the
		// suppressed warnings. Enum.valueOf and ordinal() turn the constant's name into the index
		// that getTDPhrase takes.
		Class phrases = Class.forName("com.application.android.core.utils.KapiPhrase$TDPhraseID");
		menuButton.setPhrase(dialog.getTDPhrase(Enum.valueOf(phrases, "TD_UNKNOWN_USER").ordinal(), null, 0, false));
		// The label is resolved against the app's resources when it is read, giving the string for
		// the unknown-user phrase.
		assertEquals(app.getString(R.string.kapi_unknown_user), menuButton.getLabel(app));
	}
}
