package com.application.android.core.stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.application.android.core.LoginDialog;
import com.application.android.core.services.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the kernel's side of the login dialog: as the native library does, it builds the
 * panels' controls on LoginDialog (getTDControl, setPanelControls), shows panels (showTDPanel),
 * answers the button presses that come back through ShadowLoginDialog and does the work on the
 * accounts of {@link Kernel}: login, registration, activation, user profile and a new password
 * set with a temporary one. Panel ids are the LoginDialog.Panels ordinals, phrase ids the
 * KapiPhrase.TDPhraseID ordinals; a control's handle is its index in {@link #controls}.
 */
public class LoginPanels {

	static final int LOGIN = 1, PROVIDER = 2, REGISTRATION = 3, ACTIVATION = 6, SET_PASSWORD = 7, USER_PROFILE = 9;
	static final int MIN_NAME_LENGTH = 3, MIN_PASSWORD_LENGTH = 8;

	/** The class UserService.initLoginDialog registered for the dialog. */
	static Class<?> dialogClass;
	static LoginDialog dialog;
	static final List<Object> controls = new ArrayList<Object>();
	static final Map<String, Object> byTag = new HashMap<String, Object>();
	/** The registered account on its way through activation and user profile. */
	static Kernel.Account pending;

	/** startLoginDialog: a new dialog with the controls of every panel, opening on the provider panel. */
	static synchronized void start(Context context) throws Exception {
		dialog = (LoginDialog) dialogClass.getConstructor(Context.class).newInstance(context);
		controls.clear();
		byTag.clear();
		pending = null;
		// each control as "<type> <tag>", type B button, T text field, M message, A alert
		panel(PROVIDER, "B prov_continue_login", "B prov_continue_register");
		panel(LOGIN, "T login_user_name", "T login_password", "B login_login", "B login_register", "B login_set_new_pwd",
				"B login_back", "A login_alert");
		panel(REGISTRATION, "M reg_message", "T reg_user_name", "T reg_email", "T reg_password", "T reg_confirm_password",
				"B reg_register", "B reg_login");
		panel(ACTIVATION, "M act_message", "B act_check", "B act_resend_act_email", "B act_login");
		panel(SET_PASSWORD, "M set_pwd_message", "T set_pwd_user_name", "B set_pwd_resend_temp", "T set_pwd_temp_pwd",
				"T set_pwd_new_password", "T set_pwd_repeat_password", "B set_pwd_set_and_login", "B set_pwd_login");
		panel(USER_PROFILE, "T prof_name", "T prof_email", "T prof_telephone", "T prof_mobile", "B prof_continue");
		dialog.showTDPanel(PROVIDER);
	}

	private static void panel(int panelId, String... specs) {
		Object[] panel = new Object[specs.length];
		for (int i = 0; i < specs.length; i++) {
			String tag = specs[i].substring(2);
			panel[i] = dialog.getTDControl(controls.size(), tag, "BTSMAW".indexOf(specs[i].charAt(0)));
			controls.add(panel[i]);
			byTag.put(tag, panel[i]);
		}
		dialog.setPanelControls(panelId, panel);
	}

	/** TDButtonButtonPressed: a button's view, its menu item, or Back on a panel with a back button. */
	static synchronized void pressed(long handle) {
		String tag = ((LoginDialog.TDControl) controls.get((int) handle)).viewTag;
		if (tag.equals("prov_continue_login") || tag.equals("reg_login") || tag.equals("act_login") || tag.equals("set_pwd_login")) {
			dialog.showTDPanel(LOGIN);
		} else if (tag.equals("prov_continue_register") || tag.equals("login_register")) {
			dialog.showTDPanel(REGISTRATION);
		} else if (tag.equals("login_back")) {
			dialog.showTDPanel(PROVIDER);
		} else if (tag.equals("login_set_new_pwd")) {
			field("set_pwd_user_name").setText(text("login_user_name"));
			dialog.showTDPanel(SET_PASSWORD);
		} else if (tag.equals("login_login")) {
			login();
		} else if (tag.equals("reg_register")) {
			register();
		} else if (tag.equals("act_resend_act_email")) {
			message("act_message", phrase("TD_ACTIVATION_EMAIL_SENT_TO", pending.email));
		} else if (tag.equals("act_check")) {
			checkActivation();
		} else if (tag.equals("set_pwd_resend_temp")) {
			if (ShadowUserService.requestNewPassword(text("set_pwd_user_name")) == UserService.TD_OK) {
				message("set_pwd_message", phrase("TD_TEMP_PWD_HAS_BEEN_SENT", null));
			} else {
				refuse("set_pwd_user_name", "set_pwd_message", "TD_UNKNOWN_USER");
			}
		} else if (tag.equals("set_pwd_set_and_login")) {
			setPassword();
		} else if (tag.equals("prof_continue")) {
			pending.fullName = text("prof_name");
			pending.email = text("prof_email");
			pending.phone = text("prof_telephone");
			pending.mobile = text("prof_mobile");
			loggedIn(pending);
		}
	}

	/** TDTextFieldTextChanged: an edit clears the field's highlight. */
	static synchronized void changed(long handle) {
		((LoginDialog.TDTextField) controls.get((int) handle)).highlight(phrase("TD_EMPTY_STRING", null));
	}

	private static void login() {
		Kernel.Account account = Kernel.findAccount(text("login_user_name"));
		if (account == null) {
			alert("TD_UNKNOWN_USER");
		} else if (!account.password.equals(text("login_password"))) {
			alert("TD_PASSWORD_INCORRECT");
		} else if (account.status == UserService.TD_NOT_ACTIVATED) {
			activate(account);
		} else {
			loggedIn(account);
		}
	}

	private static void register() {
		String name = text("reg_user_name"), email = text("reg_email"), password = text("reg_password");
		if (name.length() < MIN_NAME_LENGTH) {
			refuse("reg_user_name", "reg_message", "TD_USER_NAME_TOO_SHORT");
		} else if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			refuse("reg_email", "reg_message", "TD_INVALID_EMAIL");
		} else if (Kernel.findAccount(name) != null || Kernel.findAccount(email) != null) {
			refuse("reg_user_name", "reg_message", "TD_USER_ALREADY_EXISTS");
		} else if (password.length() < MIN_PASSWORD_LENGTH) {
			refuse("reg_password", "reg_message", "TD_PASSWORD_TO_SHORT");
		} else if (!password.equals(text("reg_confirm_password"))) {
			refuse("reg_confirm_password", "reg_message", "TD_PASSWORD_CONFIRM_FAILED");
		} else {
			Kernel.Account account = Kernel.addAccount(name, email, password);
			account.status = UserService.TD_NOT_ACTIVATED;
			activate(account);
		}
	}

	/** Sends the activation e-mail (the service activates the account when its link is opened). */
	private static void activate(Kernel.Account account) {
		pending = account;
		message("act_message", phrase("TD_ACTIVATION_EMAIL_SENT_TO", account.email));
		dialog.showTDPanel(ACTIVATION);
	}

	private static void checkActivation() {
		if (pending.status == UserService.TD_NOT_ACTIVATED) {
			message("act_message", phrase("TD_INSTALLATION_NOT_ACTIVATED", null));
		} else {
			field("prof_name").setText(pending.fullName);
			field("prof_email").setText(pending.email);
			dialog.showTDPanel(USER_PROFILE);
		}
	}

	private static void setPassword() {
		Kernel.Account account = Kernel.findAccount(text("set_pwd_user_name"));
		String password = text("set_pwd_new_password");
		if (account == null) {
			refuse("set_pwd_user_name", "set_pwd_message", "TD_UNKNOWN_USER");
		} else if (account.tempPassword == null || !account.tempPassword.equals(text("set_pwd_temp_pwd"))) {
			refuse("set_pwd_temp_pwd", "set_pwd_message", "TD_TEMP_PWD_IS_INCORRECT");
		} else if (password.length() < MIN_PASSWORD_LENGTH) {
			refuse("set_pwd_new_password", "set_pwd_message", "TD_PASSWORD_TO_SHORT");
		} else if (!password.equals(text("set_pwd_repeat_password"))) {
			refuse("set_pwd_repeat_password", "set_pwd_message", "TD_PASSWORD_CONFIRM_FAILED");
		} else {
			account.password = password;
			account.tempPassword = null;
			if (account.status == UserService.TD_NOT_ACTIVATED) {
				activate(account);
			} else {
				loggedIn(account);
			}
		}
	}

	/** The account is the device's user now; the dialog ends on the main thread. */
	private static void loggedIn(Kernel.Account account) {
		Kernel.user = account;
		Kernel.events.registrationStatusChangedEventNotice(Kernel.context);
		final LoginDialog ending = dialog;
		ending.stopTimer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ending.quit();
			}
		});
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object phrase(String name, String arg) {
		try {
			Class ids = Class.forName("com.application.android.core.utils.KapiPhrase$TDPhraseID");
			return dialog.getTDPhrase(Enum.valueOf(ids, name).ordinal(), arg, 0, false);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static LoginDialog.TDTextField field(String tag) {
		return (LoginDialog.TDTextField) byTag.get(tag);
	}

	private static String text(String tag) {
		return field(tag).text();
	}

	private static void message(String tag, Object phrase) {
		((LoginDialog.TDMessage) byTag.get(tag)).setText(phrase);
	}

	private static void alert(String phraseName) {
		((LoginDialog.TDAlert) byTag.get("login_alert")).setText(true, phrase(phraseName, null));
	}

	private static void refuse(String field, String messageTag, String phraseName) {
		Object phrase = phrase(phraseName, null);
		field(field).highlight(phrase);
		message(messageTag, phrase);
	}
}
