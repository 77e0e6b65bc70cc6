/*
 * Base activity that guards the app's screens in three ways. It shows a PIN unlock dialog once the
 * lock timeout has passed between pause and resume, and a non-cancelable password dialog while the
 * registration status is TD_BAD_PASSWORD. For disabled, deactivated or wiped states it shows a
 * full-screen lock fragment. Lock state lives in AuthPrefs and the disabled state in the "prefs"
 * file; static flags such as appShowing, authenticatePassword and blockUi are shared with
 * EventHandler, which calls back into the instance stored in UserService.lockActivity.
 */
package com.application.android.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;
import com.application.android.core.widget.PinDialog;

import java.util.Calendar;

public abstract class LockActivity extends FragmentActivity {
	private static final String LOG_TAG = LockActivity.class.getSimpleName();
  
	//Preferences
	public static final String AUTH_PREFERENCES = "authentication_preferences";
	public static final int MODE_PIN = 0;
	public static final int MODE_PASSWORD = 1;
    
    //Fields
    public static boolean appShowing = false;
    /**
     * Set for status TD_BAD_PASSWORD. It is cleared only after the password dialog accepts a password.
     */
    public static boolean authenticatePassword = false;
    /**
     * Static, so one dialog and its showing flag carry across activity instances; the flag stops a
     * second show and is cleared only when a password is accepted.
     */
    private static AuthenticatePasswordDialog authPasswordDialog = null;
    private static boolean authPassDialogShowing = false;
    public static boolean blockUi = false;
    /**
     * String resource id for the lock screen, kept static with blockUi so onResume can reapply the
     * block in a new activity.
     */
    private static int ui_block_message;
    
    /**
     * Skips saving the timestamp for a single pause, since onPause clears it every time.
     */
    private boolean selfSuspended = false;

    private PinDialog mPinDialog;
    private Bundle savedPinDialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {    	
        super.onCreate(savedInstanceState);
        
        //Initialize preferences
        AuthPrefs.init(this);
        
        if (savedInstanceState != null)
        {
        	// Holds the state of a PIN dialog closed in onSaveInstanceState, which
        	// showUnlockDialog uses to rebuild it.
        	savedPinDialog = savedInstanceState.getBundle("saved_pin_dialog");
        }
        
        // Status is checked only on a fresh start, not when the activity is recreated from saved
        // state.
        if(savedInstanceState == null)
        {
        	int status = UserService.getRegistrationStatus();
        	
        	// With status TD_NOT_ONLINE and a stored disabled state, the stored status is used, so the
        	// block survives restarts. Any other status clears the stored state.
        	if(status == UserService.TD_NOT_ONLINE && deviceDisabled() != -1)
        	{
        		status = deviceDisabled();
        	}
        	else
        	{
        		setDeviceDisabled(false, -1);
        	}
        	
	        switch (status)
	        {
	        case UserService.TD_BAD_PASSWORD:
	        	//Start the automatic password authentication process
	        	authenticatePassword = true;
	        	break;
	        case UserService.TD_USER_DISABLED:
	        case UserService.TD_USER_DEACTIVATED:
	        case UserService.TD_DEVICE_DEACTIVATED:
	        case UserService.TD_USER_WIPED:
	        case UserService.TD_DEVICE_WIPED:
	        	//Block the UI with the status string
	        	blockUi = true;
	        	// getErrorString gives the resource id that LockScreenFragment displays.
	        	ui_block_message = UserService.getErrorString(status);
	        	//Remember the disabled state and its status code
	        	setDeviceDisabled(true, status);
	        	break;
	        }
        }

        // Registered so that EventHandler can post UI changes to the current activity.
        UserService.lockActivity = this;
        
    }
    
    public SharedPreferences getAuthPrefs()
    {
    	return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    public void onResume() {
        appShowing = true;
        
        //Lock the app if necessary
        if (shouldLock())
        {
            // LOCK_ACTIVE is persisted, so the lock holds until something clears it; the password
            // dialog does so on success.
            setApplicationLocked(true);
        }
        
        //Automatic password authentication
        if(authenticatePassword)
        {
        	showPasswordAuthenticationDialog();
        }
        
        //Show unlock dialog, unless password authentication is pending
        if (isApplicationLocked() && !authenticatePassword)
        {
        	// The password dialog takes precedence, and because it clears LOCK_ACTIVE on success,
        	// the PIN is not asked for as well.
        	showUnlockDialog();
        }

        // After this, the stored block is reapplied; appShowing is already true, so a block set
        // while the app was hidden now takes effect.
        super.onResume();
        //Update the states
        setUiBlocked(blockUi, ui_block_message);
    }

    @Override
    public void onPause() {
        appShowing = false;

        //Save timestamp unless we're self suspending (in which case we should stay unlocked)
        if (!selfSuspended)
        {
        	saveTimestamp();
        }
        selfSuspended = false;
        
        super.onPause();
    }

    //Show prompt for PIN
    private void showUnlockDialog() {
    	// Builds a dialog only when none is showing; a dialog restored from saved state keeps that
    	// state, so the unlock flow is started only for a new one.
    	if (mPinDialog == null || !mPinDialog.isShowing())
    	{
    		mPinDialog = new PinDialog(this, savedPinDialog);
    		if (savedPinDialog == null)
    		{
        		mPinDialog.authenticate_unlockApp();
    		}
    	}
    }
    
    @Override
    public void startActivity(Intent intent)
    {
    	super.startActivity(intent);
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }
    
    private void saveTimestamp() {
        // A timeout of -1 means locking is off, so no timestamp is stored.
        long timeout = AuthPrefs.getLong(AuthPrefs.LOCK_TIMEOUT, -1);
        if (timeout >= 0)
        {
        	AuthPrefs.setLong(AuthPrefs.TIMESTAMP, Calendar.getInstance().getTimeInMillis());
        }
    }
    
    private boolean shouldLock() {
        long timeout = AuthPrefs.getLong(AuthPrefs.LOCK_TIMEOUT, -1);
        if (timeout == 0)
        {
            // A zero timeout becomes a 2000 ms grace period after pause.
            timeout = 2000L;
        }
        
        // The timestamp is reset to -1 after reading, so each one is used once. With none stored
        // the sum is just under the timeout, so any enabled timeout locks. For timeout 60000, last
        // 1000 and now 70000, 70000 >= 61000 locks.
        long lastOpenTime = AuthPrefs.getLong(AuthPrefs.TIMESTAMP, -1);
        long now = Calendar.getInstance().getTimeInMillis();

        //Reset the timestamp
        AuthPrefs.setLong(AuthPrefs.TIMESTAMP, -1);

        //If at or beyond the timeout
        boolean shouldLock = (now >= (lastOpenTime + timeout) 
                && timeout != -1);

        return shouldLock;
    }

    private boolean isApplicationLocked() {
        return AuthPrefs.getBoolean(AuthPrefs.LOCK_ACTIVE, false);
    }
    
    private boolean setApplicationLocked(boolean newState) {
        return AuthPrefs.setBoolean(AuthPrefs.LOCK_ACTIVE, newState);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	if (mPinDialog != null && mPinDialog.isShowing())
    	{
    		// Saved and closed here; onCreate reads the bundle back and showUnlockDialog rebuilds
    		// the dialog from it.
    		outState.putBundle("saved_pin_dialog", mPinDialog.getDialogState());
    		mPinDialog.close();
    	}
    	super.onSaveInstanceState(outState);
    }
    
    public void showPasswordAuthenticationDialog()
    {
    	// Closes the PIN dialog so that only the password dialog is on screen.
    	if (mPinDialog != null && mPinDialog.isShowing())
    	{
    		mPinDialog.close();
    	}
    	if(authPasswordDialog == null)
    	{
    		authPasswordDialog = new AuthenticatePasswordDialog();
    	}
    	
    	if(!authPassDialogShowing)
    	{
    		authPasswordDialog.show(getSupportFragmentManager(), "password authentication dialog");
    		authPassDialogShowing = true;
    	}
    }
    
    /**
     * Dialog fragment to ask the user to provide password.
     */
    public static class AuthenticatePasswordDialog extends DialogFragment {
    	
    	/**
    	 * Kept so the click listener can dismiss the fragment, since inside the listener this
    	 * refers to the listener.
    	 */
    	private DialogFragment mFragment = this;
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        	getDialog().setTitle(R.string.settings_security_enter_password);
        	// Not cancelable, so back or an outside touch can't skip authentication.
        	setCancelable(false);
        	
            View v = inflater.inflate(R.layout.authenticatepassword_dialog, container, false);
            
            //Capture Views
  		   	final EditText password_field = (EditText)v.findViewById(R.id.txt_password);
  		   	final Button acceptBtn = (Button)v.findViewById(R.id.Accept);
  		   	
  		   	acceptBtn.setOnClickListener(new View.OnClickListener(){
  		   		public void onClick(View v)
  		   		{
  		   			String password = password_field.getText().toString();
  		   			// The password is checked against the kernel user's name, and only TD_OK
  		   			// unlocks.
  		   			int returnCode = UserService.verifyPassword(KernelService.getUserName(), password);
  		   			if(returnCode == UserService.TD_OK)
  		   			{
  		   				WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
  		   				// Undoes the full dim set in onStart before dismissing.
  		   				lp.dimAmount = 0.0f;
  		   				getDialog().getWindow().setAttributes(lp);
  		   				authenticatePassword = false;
  		   				// Clears both flags so that onResume shows neither the password nor the
  		   				// PIN dialog.
  		   				AuthPrefs.setBoolean(AuthPrefs.LOCK_ACTIVE, false);
  		   				password_field.setText("");
  		   				authPassDialogShowing = false;
  		   				mFragment.dismiss();
  		   			}
  		   			else if(returnCode == UserService.TD_BAD_PASSWORD)
  		   			{
  		   				Toast.makeText(v.getContext(), R.string.settings_security_wrong_password, Toast.LENGTH_SHORT).show();
  		   			}
  		   			else
  		   			{
  					   // Any other return code shows its error string.
  					   Toast.makeText(v.getContext(), UserService.getErrorString(returnCode), Toast.LENGTH_SHORT).show();
  		   			}
  		   		}
  		   	});
            
            //Return view
            return v;
        }
        
        @Override
		public void onStart()
		{
        	WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
			// A full dim hides the screen behind the dialog until a password is accepted.
			lp.dimAmount = 1.0f;
			getDialog().getWindow().setAttributes(lp);
        	super.onStart();
		}
        
    }
    
    public void setUiBlocked(boolean blocked, int message)
    {
    	blockUi = blocked;	
    	ui_block_message = message;
    	// The lock screen replaces the content, or is removed, only while the app is showing.
    	// Otherwise the state is kept and applied in onResume.
    	if(blockUi && appShowing)
    	{
    		LockScreenFragment lockScreen = new LockScreenFragment();
    		Bundle args = new Bundle();
    		args.putInt(LockScreenFragment.ARG_MESSAGE, ui_block_message);
    		lockScreen.setArguments(args);
    		// Replacing the whole content view keeps the app's screens out of reach; a new
    		// fragment is added each time a block is applied.
    		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, lockScreen).commit();
    	}
    	else if(!blockUi && appShowing)
    	{
    		// Only a LockScreenFragment is removed, so other content in that container is left
    		// alone.
    		Fragment lockScreen = getSupportFragmentManager().findFragmentById(android.R.id.content);
    		if(lockScreen instanceof LockScreenFragment)
    		{
    			getSupportFragmentManager().beginTransaction().remove(lockScreen).commit();
    		}
    	}
    }
    
    private void setDeviceDisabled(boolean disabled, int status)
    {
    	// commit writes synchronously, so the state is stored before this returns; clearing stores
    	// a status of -1.
    	getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("device_disabled", disabled).putInt("status_code", status).commit();
    }
    
    /**
     * Returns the stored status code when the disabled flag is set, otherwise -1; a set flag with
     * no stored code also gives -1.
     */
    private int deviceDisabled()
    {
    	return getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("device_disabled", false) ? getSharedPreferences("prefs", MODE_PRIVATE).getInt("status_code", -1) : -1;
    }
    
    public static class LockScreenFragment extends Fragment{
    	
    	public static String ARG_MESSAGE = "arg_message";
        
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        	
        	View resultView = inflater.inflate(R.layout.lock_screen, container, false);
        	
        	// Falls back to the getErrorString(TD_DEVICE_DEACTIVATED) message when no message argument
        	// was given.
        	int messageResId = getArguments().getInt(ARG_MESSAGE, UserService.getErrorString(UserService.TD_DEVICE_DEACTIVATED));
        	
        	TextView messageView  = (TextView)resultView.findViewById(R.id.lock_screen_message);        	
        	messageView.setText(messageResId);
        	
        	View backgroundLogo = resultView.findViewById(R.id.background_logo);
            // The logo view may be absent from the layout; when present, it is hidden if the
            // show_background_logo resource is false.
            if (backgroundLogo != null) {
                boolean showBackgroundLogo = getResources().getBoolean(R.bool.show_background_logo);
                if (!showBackgroundLogo) {
                    backgroundLogo.setVisibility(View.GONE);
                }
            }
        	
        	return resultView;
        }
    }

}
