/*
 * Runs an authentication dialog that asks for either a PIN or the account password, depending on
 * the lock mode in AuthPrefs. After a successful check it does one of three things: unlocks the
 * app, stores a lock timeout, or moves on to choosing the lock method and creating a PIN. The
 * current step is an integer state kept in the mDialogState Bundle. getDialogState adds the field
 * contents to that bundle. Passing the bundle back to the constructor reopens the same step with
 * the same text. AuthPrefs.init runs in the constructor before any AuthPrefs read made by the show
 * and check methods.
 */
package com.application.android.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.application.android.core.AuthPrefs;
import com.application.android.core.R;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;

public class PinDialog {
	public static final String SAVED_PIN_DIALOG = "saved_pin_dialog";
	private static final String LOG_TAG = PinDialog.class.getSimpleName();

	private static final String DIALOG_STATE = "dialog_state";
	private static final String PASSWORD_VALUE = "password_value";
	private static final String PIN_VALUE = "create_pin_value";
	private static final String PIN_CONFIRM_VALUE = "confirm_pin_value";

	/**
	 * Steps of the dialog, stored under DIALOG_STATE. restoreDialog switches on these values to
	 * reopen the matching screen.
	 */
	private static final int STATE_UNLOCK_APP = 0;
	private static final int STATE_SET_TIMEOUT = 1;
	private static final int STATE_SHOW_PIN_MENU = 2;
	private static final int STATE_SELECT_MODE = 3;
	private static final int STATE_CREATE_PIN = 4;
	private Dialog mDialog;
	private Activity mParentActivity;
	private EditText inputPIN;
	private EditText inputPIN_confirm;
	private Button usePasswdBtn;
	private Button acceptButton;
	private EditText inputPassword;
	private Context mContext;
	private Bundle mDialogState;

	/**
	 * A null outState starts with an empty state bundle. A non-null outState becomes the working
	 * bundle itself and the saved step is shown again.
	 */
	public PinDialog(Activity parentActivity, Bundle outState) {
		mParentActivity = parentActivity;
		mContext = mParentActivity;
		mDialog = new Dialog(mParentActivity);
		mDialogState = new Bundle();

		mDialog.setContentView(R.layout.dialog_pin);

		AuthPrefs.init(mParentActivity);

		inputPIN = (EditText) mDialog.findViewById(R.id.txt_pin);
		inputPIN_confirm = (EditText) mDialog.findViewById(R.id.txt_pin_confirm);
		inputPassword = (EditText )mDialog.findViewById(R.id.txt_password);
		acceptButton = (Button) mDialog.findViewById(R.id.Accept);
		usePasswdBtn = (Button) mDialog.findViewById(R.id.Use_password);

		// Restoring happens after all views are looked up, because restoreDialog writes text into
		// them.
		if (outState != null) {
			mDialogState = outState;
			restoreDialog(outState);
		}

	}

	/**
	 * The delay is only recorded here; it is saved to AuthPrefs only after the user authenticates.
	 */
	public void authenticate_setTimeout(long delay) {
		showUnlockDialog(STATE_SET_TIMEOUT, delay);
	}

	public void authenticate_changePIN() {
		showUnlockDialog(STATE_SHOW_PIN_MENU, 0);
	}

	public void authenticate_unlockApp() {
		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
		// Fully dims whatever is behind the dialog while unlocking. A successful unlock sets the
		// dim back to 0 so later uses of the same dialog are not darkened.
		lp.dimAmount = 1.0f;
		mDialog.getWindow().setAttributes(lp);
		showUnlockDialog(STATE_UNLOCK_APP, 0);
	}

	private void showUnlockDialog(final int startingState, long timeout) {

		// Records the step so getDialogState and restoreDialog can return to it.
		mDialogState.putInt(DIALOG_STATE, startingState);

		if (startingState == STATE_SET_TIMEOUT)
			mDialogState.putLong("lock_timeout", timeout);

		hideFields();
		acceptButton.setVisibility(View.VISIBLE);

		// The unlock prompt cannot be cancelled; the timeout and change-PIN prompts can.
		mDialog.setCancelable((startingState != STATE_UNLOCK_APP));

		// When no lock mode is stored, it defaults to password mode.
		if (AuthPrefs.getInt(AuthPrefs.LOCK_MODE, AuthPrefs.MODE_PASSWORD) == AuthPrefs.MODE_PIN) {
			mDialog.setTitle(mContext.getString(R.string.settings_security_enter_code));
			inputPIN.setVisibility(View.VISIBLE);

		} else {
			mDialog.setTitle(mContext.getString(R.string.settings_security_enter_password));
			inputPassword.setVisibility(View.VISIBLE);
		}

		// Replaces any earlier accept handler. startingState is captured, so the action taken
		// matches the entry point that opened the dialog.
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure, checkAcceptInput has already shown a toast, and the dialog stays
				// open for another try.
				if (checkAcceptInput(mDialog)) {
					switch (startingState) {
					case STATE_UNLOCK_APP:
						AuthPrefs.setBoolean(AuthPrefs.LOCK_ACTIVE, false);
						mDialog.dismiss();
						WindowManager.LayoutParams lp = mDialog.getWindow()
								.getAttributes();
						lp.dimAmount = 0.0f;
						mDialog.getWindow().setAttributes(lp);
						break;
					case STATE_SET_TIMEOUT:
						long timeout = mDialogState.getLong("lock_timeout", 0);
						AuthPrefs.setLong(AuthPrefs.LOCK_TIMEOUT, timeout);
						mDialog.dismiss();
						break;

					// Continues in the same dialog with the choice between creating a PIN and
					// using the password.
					case STATE_SHOW_PIN_MENU:
						showCodeCreateDialog();
						break;

					// Only the three entry points above call showUnlockDialog, so no other state
					// arrives here.
					default:
						break;
					}

				}

			}
		});

		mDialog.show();
	}

	/**
	 * Clears the text as well as hiding the views. This is why restoreDialog writes the saved text
	 * only after calling a show method.
	 */
	private void hideFields() {
		inputPIN.setVisibility(View.GONE);
		inputPIN.setText("");
		inputPIN_confirm.setVisibility(View.GONE);
		inputPIN_confirm.setText("");
		inputPassword.setVisibility(View.GONE);
		inputPassword.setText("");
		acceptButton.setVisibility(View.GONE);
		usePasswdBtn.setVisibility(View.GONE);

	}

	private void setPin() {
		String pin = inputPIN.getText().toString();
		String pin_confirm = inputPIN_confirm.getText().toString();

		// If the two entries differ, a toast is shown and the dialog stays open with both fields
		// unchanged.
		if (pin.equals(pin_confirm)) {
			// Switches the lock mode to PIN at the same moment the code is stored, so the next
			// check compares against this PIN.
			AuthPrefs.setInt(AuthPrefs.LOCK_MODE, AuthPrefs.MODE_PIN);
			AuthPrefs.setString(AuthPrefs.LOCK_CODE, pin);
			mDialog.dismiss();
		} else {
			Toast.makeText(mContext,
					R.string.settings_security_pins_dont_match,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does not call show. It is reached from a click in the already visible mode-selection step,
	 * and restoreDialog calls mDialog.show() itself after using it.
	 */
	private void showPinCreateFields() {

		mDialogState.putInt(DIALOG_STATE, STATE_CREATE_PIN);

		hideFields();
		mDialog.setTitle(mContext
				.getString(R.string.settings_security_enter_code));

		inputPIN.setVisibility(View.VISIBLE);
		inputPIN.setHint(R.string.settings_security_enter_code);
		inputPIN.setTypeface(Typeface.DEFAULT);

		inputPIN_confirm.setVisibility(View.VISIBLE);
		inputPIN_confirm.setHint(R.string.settings_security_confirm_code);
		inputPIN_confirm.setTypeface(Typeface.DEFAULT);

		acceptButton.setVisibility(View.VISIBLE);
		mDialog.setCancelable(true);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setPin();
			}
		});

	}

	/**
	 * The accept button is relabelled to create a PIN. The second button switches the lock mode to
	 * password and closes the dialog without asking for anything more.
	 */
	private void showCodeCreateDialog() {
		
		mDialogState.putInt(DIALOG_STATE, STATE_SELECT_MODE);
		hideFields();
		mDialog.setCancelable(true);
		mDialog.setTitle(mContext
				.getString(R.string.settings_security_choose_method));

		acceptButton.setText(R.string.settings_security_create_pin);
		acceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPinCreateFields();
			}
		});
		acceptButton.setVisibility(View.VISIBLE);

		usePasswdBtn.setVisibility(View.VISIBLE);
		usePasswdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AuthPrefs.setInt(AuthPrefs.LOCK_MODE, AuthPrefs.MODE_PASSWORD);
				mDialog.dismiss();
			}
		});

		mDialog.show();
	}

	/**
	 * Verifies the visible input against the current lock mode. In PIN mode the text must equal
	 * the stored LOCK_CODE, and if no code is stored the comparison with null is false. In
	 * password mode UserService.verifyPassword checks the text for KernelService.getUserName():
	 * TD_OK passes, TD_BAD_PASSWORD shows the wrong-password toast, and any other code shows
	 * UserService's error text. Any other mode value returns false with no message.
	 */
	private boolean checkAcceptInput(Dialog dialog) {
		String authCode;
		boolean authenticated = false;
		switch (AuthPrefs.getInt(AuthPrefs.LOCK_MODE, AuthPrefs.MODE_PASSWORD)) {
		case AuthPrefs.MODE_PIN:
			authCode = ((EditText) dialog.findViewById(R.id.txt_pin)).getText()
					.toString();
			String correctCode = AuthPrefs.getString(AuthPrefs.LOCK_CODE, null);
			authenticated = authCode.equals(correctCode);
			if (!authenticated) {
				Toast.makeText(mContext, R.string.settings_security_wrong_pin,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case AuthPrefs.MODE_PASSWORD:
			authCode = ((EditText) dialog.findViewById(R.id.txt_password))
					.getText().toString();
			int returnCode = UserService.verifyPassword(
					KernelService.getUserName(), authCode);
			if (returnCode == UserService.TD_OK) {
				authenticated = true;
			} else if (returnCode == UserService.TD_BAD_PASSWORD) {
				Toast.makeText(mContext,
						R.string.settings_security_wrong_password,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext,
						UserService.getErrorString(returnCode),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		if (authenticated) {
			return true;
		}
		return false;
	}

	/**
	 * Writes the three field texts into the live state bundle and returns that bundle itself, so
	 * its step key stays current. Pass it back to the constructor to resume.
	 */
	public Bundle getDialogState() {

		mDialogState.putString(PIN_VALUE, inputPIN.getText().toString());
		mDialogState.putString(PIN_CONFIRM_VALUE, inputPIN_confirm.getText()
				.toString());
		mDialogState.putString(PASSWORD_VALUE, inputPassword.getText()
				.toString());
		return mDialogState;
	}

	public void close() {

		mDialog.dismiss();
	}

	public boolean isShowing() {
		return mDialog.isShowing();
	}

	private void restoreDialog(Bundle dialogState) {
		// A bundle without a step gives -1, which matches no case, so nothing is shown.
		switch (dialogState.getInt(DIALOG_STATE, -1)) {
		case STATE_UNLOCK_APP:
	
			// The entry point clears the fields through hideFields, so the saved text is put back
			// afterwards.
			authenticate_unlockApp();
			
			inputPIN.setText(dialogState.getString(PIN_VALUE));
			inputPassword.setText(dialogState.getString(PASSWORD_VALUE));
			break;
		case STATE_SET_TIMEOUT:
			// If the bundle holds no lock_timeout, getLong returns 0.
			authenticate_setTimeout(dialogState
					.getLong("lock_timeout"));
			inputPIN.setText(dialogState.getString(PIN_VALUE));
			inputPassword.setText(dialogState.getString(PASSWORD_VALUE));
			break;
		case STATE_SHOW_PIN_MENU:
			authenticate_changePIN();
			inputPIN.setText(dialogState.getString(PIN_VALUE));
			inputPassword.setText(dialogState.getString(PASSWORD_VALUE));
			break;
		case STATE_SELECT_MODE:
			showCodeCreateDialog();
			break;
		case STATE_CREATE_PIN:
			// showPinCreateFields does not show the dialog itself, so show is called explicitly
			// after the text is restored.
			showPinCreateFields();
			
			inputPIN.setText(dialogState.getString(PIN_VALUE));
			inputPIN_confirm.setText(dialogState.getString(PIN_CONFIRM_VALUE));
			mDialog.show();
			break;
		}	
	}
}
