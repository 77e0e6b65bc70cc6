package com.application.android.core.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.application.android.core.services.UserService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for UserService's natives in the kernel library: login state and passwords, answered
 * from the in-memory model in {@link Kernel}.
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
		return account.password.equals(password) ? UserService.TD_OK : UserService.TD_BAD_PASSWORD;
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
}
