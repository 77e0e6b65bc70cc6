/*
 * Lets a user change their password or request a temporary one, with the views set up by one of
 * three modes. init stores the mode in a static field, and onCreateView finds the views and
 * applies that mode through setMode. onClick checks the input and starts one of two background
 * tasks that call UserService. Each task shows the spinner while it runs and reports the result in
 * a toast. A successful change replaces this screen with SettingsFragment, and requesting a
 * temporary password from normal mode switches to forgotten-password mode.
 */
package com.application.android.core.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.services.UserService;

/**
 * Fragment that lets users change their passwords, and also requests temporary passwords. Has three modes:
 * - MODE_NORMAL, for changing the password of the current, already logged-in user. Simply asks for the current
 * password and for the new password.
 * - MODE_FORGOTTEN_PASSWORD, for after a temporary password was requested. Asks for the temporary password
 * and the new password.
 * - MODE_PRE_LOGIN, for a user that has not yet logged in. Asks for the user name and for the temporary
 * password.
 *
 */
public class ChangePasswordFragment extends Fragment implements OnClickListener {

	public static final int MODE_NORMAL = 0;
	public static final int MODE_FORGOTTEN_PASSWORD = 1;
	public static final int MODE_PRE_LOGIN = 2;	

	/**
	 * Static, so every instance of this class shares it and it outlives any one instance; init
	 * must run before onCreateView for the chosen mode to reach the views.
	 */
	private static int mMode = MODE_NORMAL;
	
	/**
	 * Made visible by each task in onPreExecute and hidden again in onPostExecute.
	 */
	private ProgressBar progressSpinner;
	
	private Button changePasswordButton;
	private Button forgotPasswordButton;
	
	private EditText newPassword;
	private EditText newRepeat;
	/**
	 * Takes the current password in normal mode and the temporary password in the other two modes,
	 * and setMode switches its input type to match.
	 */
	private EditText currentPassword;
	private TextView currentPassword_label;
	private EditText userName;
	
	private TextView instructions;

	/**
	 * Null-checked in setMode, which copes with a layout that lacks this icon.
	 */
	private ImageView td_icon;
	private View mainView;
	
	public ChangePasswordFragment() {
		// Required empty public constructor
	}
	
	/**
	 * Sets the mode the Fragment operates in; one of the MODE_ constants.
	 */
	public void init(int mode) {
		// Only stores the mode; the views change when onCreateView calls setMode.
		mMode = mode;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View resultView = inflater.inflate(R.layout.change_password, container, false);
        // Kept so setMode can reach the root view and the main container after inflation.
        mainView = resultView;
        td_icon = (ImageView) resultView.findViewById(R.id.td_icon);
        
        instructions = (TextView) resultView.findViewById(R.id.temp_password_instructions);
        currentPassword_label = (TextView) resultView.findViewById(R.id.current_password_label);
        userName = (EditText) resultView.findViewById(R.id.username);
        
        currentPassword = (EditText) resultView.findViewById(R.id.current_password);
        newPassword = (EditText) resultView.findViewById(R.id.new_password);
        newRepeat = (EditText) resultView.findViewById(R.id.repeat_password);
        changePasswordButton = (Button) resultView.findViewById(R.id.change_password);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        changePasswordButton.setOnClickListener(this);
        forgotPasswordButton = (Button) resultView.findViewById(R.id.forgot_password);
        forgotPasswordButton.setOnClickListener(this);
        
        progressSpinner = (ProgressBar) resultView.findViewById(R.id.progress_spinner);
        
        // Runs only after every view is found, because setMode changes them.
        setMode(mMode);
        
        return resultView;
    }
	
	/**
	 * Applies the given mode to the views of this Fragment.
	 */
	private void setMode(int mode) {
		// Also updates the static field, so later clicks and task callbacks see the mode set here.
		mMode = mode;
		
		switch (mMode) {
		case MODE_NORMAL:
			// no need for messages
			forgotPasswordButton.setText(R.string.changepwd_forgot_password);
			currentPassword_label.setText(R.string.changepwd_current_password);
			instructions.setVisibility(View.GONE);
			((View)userName.getParent()).setVisibility(View.GONE); // container around userName
			currentPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
			
		case MODE_FORGOTTEN_PASSWORD:
			forgotPasswordButton.setText(R.string.changepwd_request_temp);
			currentPassword_label.setText(R.string.changepwd_temporary_password);
			instructions.setVisibility(View.VISIBLE);
			((View)userName.getParent()).setVisibility(View.GONE); // container around userName
			// Plain text input, so the temporary password is shown as it is typed.
			currentPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
			
		case MODE_PRE_LOGIN:
			forgotPasswordButton.setText(R.string.changepwd_request_temp);
			currentPassword_label.setText(R.string.changepwd_temporary_password);
			instructions.setVisibility(View.VISIBLE);
			instructions.setText(R.string.changepwd_temp_password_instructions2);
			changePasswordButton.setText(R.string.account_login_submit);
			// The cast requires the root of the view hierarchy to be a ScrollView, or it throws
			// ClassCastException.
			ScrollView root = (ScrollView) mainView.getRootView();
			root.setBackgroundResource(0); // root is transparent in this context
			
			((View)userName.getParent()).setVisibility(View.VISIBLE); // container around userName
			currentPassword.setInputType(InputType.TYPE_CLASS_TEXT);
			if (td_icon != null) {
				td_icon.setVisibility(View.VISIBLE);
				
				LinearLayout main = (LinearLayout)mainView.findViewById(R.id.main_container);
				for(int i=0; i<main.getChildCount(); i++) {
					View child = main.getChildAt(i);
					
					// Exact class comparison, so subclasses of LinearLayout keep their
					// orientation.
					if (child.getClass() == LinearLayout.class) {
						LinearLayout shortRow = (LinearLayout)child;
						shortRow.setOrientation(LinearLayout.HORIZONTAL);
					}
				}
			}
			break;
		}

	}
	
	private void mkToast(int message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}
	
	protected void showSettingsFragment() {
		try {
			FragmentManager fragmentManager = getFragmentManager();
			// Pops back to and including the last entry named "DetailFragment", so the settings
			// screen takes its place instead of stacking above it.
			fragmentManager.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment frag = new SettingsFragment();
			fragmentTransaction.replace(android.R.id.tabcontent, frag);
			// Uses the same back stack name, so the next call pops this entry as well.
			fragmentTransaction.addToBackStack("DetailFragment");
			fragmentTransaction.commit();
		} catch (Exception e) {
			// Any failure in the transaction is printed, and the user stays on this screen.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.change_password) {			
			// True when currentPassword holds a temporary password instead of the user's own.
			boolean isTemp = (mMode == MODE_PRE_LOGIN || mMode == MODE_FORGOTTEN_PASSWORD);
			
			// The fields must match first, then be at least 8 characters long; for example, a
			// matching "abc1234" is 7 characters and gets the too-short toast.
			if (!newPassword.getText().toString().equals(newRepeat.getText().toString()))
				mkToast(R.string.changepwd_dont_match);
			else if (newPassword.getText().length() < 8)
				mkToast(R.string.changepwd_too_short);
			else if (mMode == MODE_PRE_LOGIN) {
				// this is a totally different scenario than changing your password normally
				// so we handle this separately
				if (userName.getText().toString().equals("")) {
					Toast.makeText(getActivity(), R.string.account_login_no_username, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				// Takes the field contents as they are at click time; the task keeps a reference
				// to this fragment for its UI callbacks.
				ChangePasswordTask changePass = new ChangePasswordTask(this, currentPassword.getText().toString(), newPassword.getText().toString(), isTemp);
				changePass.execute();
			}
		}
		else if (v.getId() == R.id.forgot_password){
			if (mMode == MODE_NORMAL || mMode == MODE_FORGOTTEN_PASSWORD) {
				// No user name is passed in these two modes.
				RequestTempPasswordTask req = new RequestTempPasswordTask(this, null);
				req.execute();
				
				if (mMode == MODE_NORMAL) {
					// Cleared because from now on this field takes the temporary password.
					currentPassword.setText("");
				}
				
				// Runs right after the request starts, without waiting for its result.
				setMode(MODE_FORGOTTEN_PASSWORD);
			}
			else if (mMode == MODE_PRE_LOGIN) {
				String name = userName.getText().toString();
				// An empty name gives a prompt in the instructions text instead of a toast.
				if (name.equals(""))
					instructions.setText(R.string.changepwd_provide_username);
				else {
					RequestTempPasswordTask req = new RequestTempPasswordTask(this, name);
					req.execute();
				}
			}
		}
		
	}
	
	/**
	 * Static nested class holding an explicit fragment reference; onPostExecute checks isAdded
	 * before it touches any views.
	 */
	private static class ChangePasswordTask extends AsyncTask<Void, Void, Integer> {
		private String oldPass;
		private String newPass;
		private boolean isTemp;
		ChangePasswordFragment frag;
		
		public ChangePasswordTask(ChangePasswordFragment frag, String oldPass, String newPass, boolean isTemp) {
			this.oldPass = oldPass;
			this.newPass = newPass;
			this.isTemp = isTemp;
			this.frag = frag;
		}
		
		@Override
		protected void onPreExecute() {
			frag.progressSpinner.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// A result of 0 means success, and any other code is turned into a message by
			// UserService.getErrorString.
			return UserService.changePassword(oldPass, newPass, isTemp);
		}
		
		@Override
		protected void onPostExecute(final Integer result) {			
			// The fragment may have left its activity while the change ran.
			if (!frag.isAdded())
				return;
			if (result == 0) {
				frag.mkToast(R.string.changepwd_password_changed);
				frag.showSettingsFragment();
			}
			else {
				frag.mkToast(UserService.getErrorString(result));
			}
			
			
			// Hidden after either outcome, but not reached once the fragment has been detached.
			frag.progressSpinner.setVisibility(View.GONE);
		}
	}
	
	private static class RequestTempPasswordTask extends AsyncTask<Void, Void, Integer> {
		private String username;
		private ChangePasswordFragment frag;
		
		public RequestTempPasswordTask(ChangePasswordFragment frag, String username) {
			this.username = username;
			this.frag = frag;
		}
		
		@Override
		protected void onPreExecute() {
			frag.progressSpinner.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// username is null when the request came from normal or forgotten-password mode.
			return UserService.requestNewPassword(username);
		}
		
		@Override
		protected void onPostExecute(final Integer result) {			
			// The fragment may have left its activity while the request ran.
			if (!frag.isAdded())
				return;
			if (result == 0) {
				frag.mkToast(R.string.changepwd_email_sent);
				// Reads the static mode as it is when the request finishes, not as it was when the
				// request started.
				if (mMode == MODE_PRE_LOGIN) {
					frag.instructions.setText(R.string.changepwd_temp_password_instructions);
				}
			}
			else {
				frag.mkToast(UserService.getErrorString(result));
				if (mMode == MODE_PRE_LOGIN) {
					// In pre-login mode the error also replaces the instructions, so it stays
					// visible after the toast is gone.
					frag.instructions.setText(UserService.getErrorString(result));
				}
			}
			
			
			frag.progressSpinner.setVisibility(View.GONE);
		}
	}	

}
