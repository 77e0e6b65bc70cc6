/*
 * Hosts the login flow's fragments in one container and, on a fresh start, checks in the
 * background whether a login is needed while a progress fragment is shown. When the check ends, a
 * user who has not accepted the EULA for the installed app version gets EulaFragment; otherwise
 * the login dialog starts or, if no login is needed, finishLogin opens MainActivity and closes
 * this activity. The static block sets layout fields this class inherits from LoginActivity, and
 * showFragment does every fragment swap, choosing slide animations from the inherited
 * nextAnimationType. Accepting the EULA repeats the same login decision from the fragment.
 */
package com.application.android.core.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.LoginActivity;
import com.application.android.core.LoginDialog;
import com.application.android.core.R;
import com.application.android.core.dialogs.ProviderInfoDialog;
import com.application.android.core.fragments.ProgressFragment;
import com.application.android.core.services.UserService;
import com.application.android.core.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Login activity that hosts the login fragments and starts the main activity once the login
 * process has been passed.
 */
public class LoginDialogActivity extends LoginActivity {
    private static final String LOG_TAG = LoginDialogActivity.class.getSimpleName();
    /** The login check of the first start while it runs; it outlives a recreated activity. */
    private static SetupKernelTask setupTask;

    static {
        // Runs once when the class loads, so the shared layout fields hold these resources before
        // any instance is created.
        LOGIN_LAYOUT = R.layout.account_login;
        PROVIDER_LAYOUT = R.layout.login_provider;
        REGISTRATION_LAYOUT = R.layout.login_register;
        WEB_LOGIN_LAYOUT = R.layout.login_web_login;
        WEB_REGISTRATION_LAYOUT = R.layout.login_web_registration;
        ACTIVATION_LAYOUT = R.layout.login_activation;
    	SET_PASSWORD_LAYOUT = R.layout.login_set_password;
    	WEB_SET_PASSWORD_LAYOUT = R.layout.login_web_set_password;
    	USER_PROFILE_LAYOUT = R.layout.login_user_profile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        View backgroundLogo = findViewById(R.id.background_logo);
        if(backgroundLogo != null) {
        	if(!getResources().getBoolean(R.bool.show_background_logo)) {
        		backgroundLogo.setVisibility(View.GONE);
        	}
        }
        // The check runs only on a fresh start. After recreation the fragment manager restores the
        // shown fragment, and a check still running goes on with this activity.
        if (savedInstanceState == null) {
            setupTask = new SetupKernelTask();
            setupTask.execute();
        } else if (setupTask != null) {
            // Only this field is rebound; onPostExecute does all its work through it rather than
            // through the enclosing activity the task was created with.
            setupTask.activity = this;
        }
        
        int currentScreenLayout = getResources().getConfiguration().screenLayout;
        // Of the screen size values only xlarge has this bit set, so smaller screens resize the
        // window for the soft keyboard and xlarge ones pan it.
        if ((currentScreenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == 0) {
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	} 

    @Override
    public void showFragment(Fragment frag) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // ANIM_BACK slides in from the left and ANIM_FORWARD from the right. Any other value shows
        // no animation.
        if (nextAnimationType == ANIM_BACK) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (nextAnimationType == ANIM_FORWARD) {
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        fragmentTransaction.replace(R.id.container_account, frag);
        // Each fragment goes onto the back stack, so Back returns to the step shown before.
        fragmentTransaction.addToBackStack(null);
        // Allows the swap even after the activity state was saved, as when the check ends while
        // the activity is stopped; such a swap can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Finish the activity after successfully passing the login process
     */
    public void finishLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are cleared instead of a
        // second copy being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    
    public void showProviderInfoDialog(View v) {
        final ProviderInfoDialog providerInfoDialog = new ProviderInfoDialog();
        // Places the dialog relative to the top of the current login panel, so that panel must
        // have a view when this is called.
        providerInfoDialog.parentTopOffset = LoginDialog.currentPanel.getView().getTop();
        providerInfoDialog.show(getSupportFragmentManager(), null);      
    }
    
    /**
     * Task that checks in the background whether a login is required while showing the progress
     * fragment, then continues with the EULA or the login dialog.
     */
    private class SetupKernelTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressFragment statusFragment;
        /**
         * Starts as the creating activity; onCreate swaps in the new one after recreation.
         */
        private LoginDialogActivity activity = LoginDialogActivity.this;

        @Override
        protected void onPreExecute() {
            statusFragment = new ProgressFragment();
            statusFragment.init(R.string.account_checking_login, true);
            // onPreExecute runs on the UI thread before the check, so the progress fragment is up
            // while doInBackground runs.
            showFragment(statusFragment);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread, keeping the login check off the UI thread.
            return UserService.isLoginRequired();
        }

        protected void onPostExecute(Boolean isLoginRequired) {
        	// Cleared first so a later recreation finds no running check to rebind.
        	setupTask = null;
        	// Back during the check has closed the activity: nothing is left to show.
        	if (activity.isFinishing()) return;
        	if(EulaFragment.isEulaAccepted(activity)) {
        		if(isLoginRequired) {
        			// Both the login dialog and the EULA screen are locked to portrait.
        			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        			UserService.runLoginDialog();
        		} else {
        			activity.finishLogin();
        		}
        	} else {
        		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        		Fragment eulaFrag = new EulaFragment();
        		activity.showFragment(eulaFrag);
        	}
        }
    }

    public static class EulaFragment extends Fragment implements View.OnClickListener {
    	private static final String EULA_PREFS = "eula_prefs";
    	
    	private WebView eula;
    	private Button buttonAccept;
    	private Button buttonDecline;
    	private LoginDialogActivity activity;
    	private String eulaFile;
    	
        /**
         * The key includes the app's version name, e.g. "eula_accepted_2.1", so every new version
         * asks for acceptance again.
         */
        private static String getPrefSetting(Context context) {
        	PackageManager packageManager = context.getPackageManager();
        	PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}        	
        	return "eula_accepted_" + packageInfo.versionName;
        }
    	
        public static boolean isEulaAccepted(Context context) {
        	// An absent key reads as false, so a first start always shows the EULA.
        	boolean eulaAccepted = context.getSharedPreferences(EULA_PREFS, 0).getBoolean(getPrefSetting(context), false);    		
            return eulaAccepted;
        }
        
        private void setEulaAccepted(Context context) {
            SharedPreferences.Editor editor = context.getSharedPreferences(EULA_PREFS, 0).edit();
            editor.putBoolean(getPrefSetting(context), true);
            // commit writes the value to storage before returning.
            editor.commit();
        }
        
        /**
         * Returns an empty string when the asset can't be opened or read, which onCreateView
         * treats as a missing file.
         */
        private String loadTextFile(String filePath) {
        	String content = "";
        	try {
            	AssetManager assets = activity.getAssets();	        
				InputStream stream = assets.open(filePath);
				int size = stream.available();
				byte[] buffer = new byte[size];
				stream.read(buffer);
				stream.close();
				// Decodes with the platform's default charset.
				content = new String(buffer);
			} catch (IOException e) {
				Log.e(LOG_TAG, "unable to load document '" + filePath + "'");
				e.printStackTrace();
			}
			return content;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Opts the fragment in to the options menu callbacks.
            setHasOptionsMenu(true);
            super.onCreate(savedInstanceState);
        }

    	@Override
    	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_eula, container, false);
            activity = (LoginDialogActivity)getActivity();
            
            // A German locale gives "EULA_de.html"; an empty language code is treated as English.
            String languageCode = getResources().getConfiguration().locale.getLanguage();
            if(languageCode.equals("")) {
            	languageCode = "en";
            }
            
            eulaFile = "EULA_" + languageCode + ".html";
            String eulaText = loadTextFile(eulaFile);
            //fall back to english
            if(eulaText.equals("")) {
            	eulaFile = "EULA_en.html";
            	eulaText = loadTextFile(eulaFile);
            }
            
            eula = (WebView)resultView.findViewById(R.id.eula);
            // Shows the HTML string directly, with no base URL.
            eula.loadDataWithBaseURL(null, eulaText, "text/html", "UTF-8", null);
            
            buttonAccept = (Button)resultView.findViewById(R.id.button_accept);
            buttonAccept.setOnClickListener(this);
            buttonDecline = (Button)resultView.findViewById(R.id.button_decline);
            buttonDecline.setOnClickListener(this);
            
            return resultView;
    	}
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            int currentScreenLayout = getResources().getConfiguration().screenLayout;
            // The open-elsewhere menu is offered only below xlarge screen size.
            if ((currentScreenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == 0) {
            	inflater.inflate(R.menu.eula_menu, menu);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            boolean handled = true;
            final int itemId = item.getItemId();
            if(itemId == R.id.open_in_other_app) {
                openEulaExternal();
            } else {
                handled = super.onOptionsItemSelected(item);
            }
            return handled;
        }

		public void onClick(View view) {
			if(view.getId() == R.id.button_accept) {
				// Stores acceptance for this version, then repeats the login decision that
				// SetupKernelTask makes, here on the UI thread.
				setEulaAccepted(activity);
				if(UserService.isLoginRequired()) {
					UserService.runLoginDialog();
				} else {
					activity.finishLogin();
				}
			} else if (view.getId() == R.id.button_decline) {
				UserService.logout(activity, false);
			}
		}
		
		private void openEulaExternal() {
            // The asset is copied to the external cache directory so another app can open it
            // through a file URI.
            String externalEulaPath = activity.getExternalCacheDir().getAbsolutePath() + "/" + eulaFile;
            boolean fileCopied = false;
            try {
                // Any failure opening or copying leaves fileCopied false, which shows the copy
                // error message.
                fileCopied = FileUtils.copyFile(activity.getAssets().open(eulaFile), externalEulaPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fileCopied) {
                try {
                	Intent intent = new Intent(Intent.ACTION_VIEW);
                	intent.setDataAndType(Uri.parse("file://" + externalEulaPath), "text/html");                    
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles viewing HTML.
                    Toast.makeText(activity, R.string.account_eula_noappfound,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, R.string.account_eula_copyerror, Toast.LENGTH_SHORT).show();
            }
		}
    }
}
