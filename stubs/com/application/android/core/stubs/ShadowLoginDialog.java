package com.application.android.core.stubs;

import com.application.android.core.LoginDialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for LoginDialog's natives in the kernel library, the callbacks of the dialog's
 * controls: handed to the kernel's login logic in {@link LoginPanels}. The stand-in's panels have
 * no selector, browser or timer, so their callbacks stay without a shadow (no-ops).
 */
@Implements(LoginDialog.class)
public class ShadowLoginDialog {

	@Implementation
	protected static void TDButtonButtonPressed(long cObject) {
		LoginPanels.pressed(cObject);
	}

	@Implementation
	protected static void TDTextFieldTextChanged(long cObject) {
		LoginPanels.changed(cObject);
	}
}
