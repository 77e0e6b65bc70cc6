package com.application.android.core.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.os.Looper;

import com.application.android.core.services.UserService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for UserService's natives in the kernel library: login state and passwords, answered
 * from the in-memory model in {@link Kernel}; the account state changes the service sends.
 */
@Implements(UserService.class)
public class ShadowUserService {

	@Implementation
	protected static boolean isLoginRequired() {
		return Kernel.user == null;
	}

	/** The logged-in account's status; 2 (not registered) when nobody is logged in. */
	@Implementation
	protected static int getRegistrationStatus() {
		return Kernel.user == null ? UserService.TD_NOT_REGISTERED : Kernel.user.status;
	}

	@Implementation
	protected static int verifyPassword(String username, String password, MatrixCursor cursor) {
		Kernel.Account account = Kernel.findAccount(username);
		if (account == null) {
			return UserService.TD_USER_NOT_FOUND;
		}
		if (!account.password.equals(password)) {
			return UserService.TD_BAD_PASSWORD;
		}
		if (account.status == UserService.TD_BAD_PASSWORD) {
			changeState(account, UserService.TD_OK); // signed in again with the new password
		}
		return UserService.TD_OK;
	}

	/** oldIsTemp: the old password is the temporary one that requestNewPassword sent. */
	@Implementation
	protected static int changePassword(String oldPassword, String newPassword, boolean oldIsTemp) {
		Kernel.Account account = Kernel.user;
		if (account == null) {
			return UserService.TD_NOT_REGISTERED;
		}
		String expected = oldIsTemp ? account.tempPassword : account.password;
		if (expected == null || !expected.equals(oldPassword)) {
			return UserService.TD_BAD_PASSWORD;
		}
		if (newPassword == null || newPassword.length() < 8) {
			return UserService.TD_INVALID_PASSWORD;
		}
		account.password = newPassword;
		account.tempPassword = null;
		return UserService.TD_OK;
	}

	/** Sends a temporary password to the account (null: the logged-in one), accepted once. */
	@Implementation
	protected static int requestNewPassword(String email) {
		Kernel.Account account = email == null ? Kernel.user : Kernel.findAccount(email);
		if (account == null) {
			return UserService.TD_USER_NOT_FOUND;
		}
		account.tempPassword = Long.toString(Kernel.nextId() * 7919 + System.nanoTime() % 100000, 36);
		return UserService.TD_OK;
	}

	@Implementation
	protected static void initLoginDialog(Class<?> cls) {
		LoginPanels.dialogClass = cls;
	}

	/** Builds the login dialog's panels and shows the first; returns at once (LoginPanels goes on). */
	@Implementation
	protected static void startLoginDialog() throws Exception {
		LoginPanels.start(Kernel.context);
	}

	@Implementation
	protected static int logoutUser() {
		Kernel.user = null;
		return UserService.TD_OK;
	}

	/**
	 * The caller hands (space id, user id, a cursor on its row of full_name, email, phone,
	 * phone_mobile, general_info). Users change only their own details; every space of theirs
	 * hears of it.
	 */
	@Implementation
	protected static void changeDetails(long userId, long deviceId, Cursor deviceDetails) {
		Kernel.Account account = Kernel.user;
		if (account == null || account.id != deviceId) {
			return;
		}
		synchronized (Kernel.class) {
			account.fullName = deviceDetails.getString(deviceDetails.getColumnIndex("full_name"));
			account.email = deviceDetails.getString(deviceDetails.getColumnIndex("email"));
			account.phone = deviceDetails.getString(deviceDetails.getColumnIndex("phone"));
			account.mobile = deviceDetails.getString(deviceDetails.getColumnIndex("phone_mobile"));
			account.info = deviceDetails.getString(deviceDetails.getColumnIndex("general_info"));
		}
		for (Kernel.Space space : Kernel.spacesOf(account)) {
			Kernel.events.userAddedEventNotice(Kernel.context, (int) space.id, (int) account.id);
		}
	}

	/**
	 * The service changes the account's state: 7 its password was changed elsewhere, 10 disabled,
	 * 13 deactivated, 14 this device deactivated, 15 wiped, 16 this device wiped, 0 in order. The
	 * logged-in device is told; a wipe of this device empties its cache and then, on the main
	 * thread, reports the wipe finished.
	 */
	public static void changeState(Kernel.Account account, int status) {
		account.status = status;
		if (account != Kernel.user) {
			return;
		}
		Kernel.events.registrationStatusChangedEventNotice(Kernel.context);
		if (status == UserService.TD_DEVICE_WIPED) {
			Kernel.events.deviceWipeOutEventNotice(Kernel.context);
			synchronized (Kernel.class) {
				for (Kernel.Version version : Kernel.versions.values()) {
					version.local = false;
				}
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Kernel.events.deviceWipeOutFinishedEventNotice(Kernel.context);
				}
			});
		}
	}

	/** Another device changed the account's password. */
	public static void changePasswordElsewhere(Kernel.Account account, String password) {
		account.password = password;
		changeState(account, UserService.TD_BAD_PASSWORD);
	}
}
