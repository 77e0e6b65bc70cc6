package com.application.android.core;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base class for the initial setup.
 * Contains logic and methods common to all the fragments that displays the setup process.
 */
public abstract class LoginActivity extends FragmentActivity{
	/* Layout resources IDs */
	
	/* User EULA */
	public static int EULA_LAYOUT = -1;
	
	/* User Login */
	public static int LOGIN_LAYOUT = -1;
	/**
	 * These layout ids start at -1 and must be assigned before the matching panel is shown.
	 */
	public static int WEB_LOGIN_LAYOUT = -1;
	
	/*Set Password*/
	public static int SET_PASSWORD_LAYOUT = -1;
	public static int WEB_SET_PASSWORD_LAYOUT = -1;

	/* Service Provider */
	public static int PROVIDER_LAYOUT = -1;
	
	/* User Registration */
	public static int REGISTRATION_LAYOUT = -1;
	public static int WEB_REGISTRATION_LAYOUT = -1;
	public static int ACTIVATION_LAYOUT = -1;
	
	public static int USER_PROFILE_LAYOUT = -1;
	
	/*Others*/
	public static boolean refreshRequired = false;
	
	/*Animations*/
	public static int nextAnimationType = 1; //forward
	public static final int ANIM_NONE = 0;
	public static final int ANIM_FORWARD = 1;
	public static final int ANIM_BACK= 2;

	public void onResume() {
        super.onResume();
        // Panels reach the activity through activityInstance only between onResume and onPause.
        LoginDialog.activityInstance = this;
        // Re-shows the current panel once after a refresh was requested.
        if(refreshRequired){
        	showFragment(LoginDialog.currentPanel);
        	refreshRequired = false;
        }
    }

    public void onPause() {
    	LoginDialog.activityInstance = null;
        super.onPause();
    }
    
    /*
     * Lets the current panel handle back navigation, or finishes the activity if there is none.
     */
    public void onBackPressed(){
    	if(LoginDialog.currentPanel != null) LoginDialog.currentPanel.goBack();
    	else finish();
    }
   
    public abstract void showFragment(Fragment f);
    
    public abstract void finishLogin();
    
    public final void doFinishLogin(){
    	// Cleared before finishLogin so panels cannot reach a finishing activity.
    	LoginDialog.activityInstance = null;
    	finishLogin();
    }
    
    @SuppressLint("NewApi")
	public void refreshOptionsMenu(){
		// invalidateOptionsMenu exists only from Honeycomb on; older versions skip the refresh.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) invalidateOptionsMenu();
    }

}
