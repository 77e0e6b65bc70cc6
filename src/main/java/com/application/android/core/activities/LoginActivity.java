/*
 * Runs the account flow shown before the main screen: a fresh onCreate starts
 * GetRegistrationStatusTask, whose result leads to the login options, to the activation wait, or
 * straight to MainActivity. Each page is a fragment placed in container_account by showView, which
 * maps a layout id to a fragment and sets disableBackBtn, the flag onBackPressed checks. Login,
 * registration and activation polling run as AsyncTasks whose UI-thread callbacks change the page,
 * and registration results pass through a MessageQueue handler to showLayout. While the activity
 * is paused, showView stores the requested layout in the static currentView and onResume replays
 * it.
 */
package com.application.android.core.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.LockActivity;
import com.application.android.core.R;
import com.application.android.core.fragments.ChangePasswordFragment;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;
import com.application.android.core.utils.ContextUtils;

public class LoginActivity extends FragmentActivity {
    private static final String TAG = "LoginActivity";
    /**
     * Bundle key that AccountActivationFragment writes when its state is saved.
     */
    private static final String KEY_RUNNING = "running";

    /**
     * Layout id requested by showView while paused, or -1 for none; being static, it is shared by
     * every instance of this activity.
     */
    private static int currentView = -1;

    /**
     * True between onResume and onPause; showView commits fragment transactions only while this is
     * set and otherwise records the id in currentView.
     */
    private boolean isVisible= false;
    /**
     * Set to true by pages shown without a back stack entry, so Back neither pops nor leaves the
     * activity while they are visible.
     */
    private boolean disableBackBtn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the fullscreen theme
        ContextUtils.loadTheme(this, "Theme_Holo_Light_NoActionBar");

        // The layout must contain container_account, which every fragment transaction here
        // targets.
        setContentView(R.layout.account_activity);

        // The logo is looked up first because a layout variant may not contain it; it is hidden
        // only when the resource flag is false.
        if (findViewById(R.id.background_logo) != null && !getResources().getBoolean(R.bool.show_background_logo)) {
            findViewById(R.id.background_logo).setVisibility(View.GONE);
        }

        // Only on first creation; after recreation the fragment manager restores the shown page,
        // so the status check is not run again.
        if (savedInstanceState == null) {
            GetRegistrationStatusTask task = new GetRegistrationStatusTask(this);
            task.execute();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        isVisible = false;
        // The shown fragment stays with the fragment manager; only a layout that showView gets
        // while paused is recorded, for onResume.
        currentView = -1;
    }

    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;

        // Replays the view stored while paused, always without back stack.
        if (currentView != -1) {
            showView(currentView, false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the current page was shown without a back stack entry.
        if (!this.disableBackBtn) {
            super.onBackPressed();
        }
    }

    /**
     * Hides the soft keyboard.
     */
    private void hideSoftKeyboard() {
        View decorView = getWindow().getDecorView();
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        // The decor view's window token names the window; HIDE_NOT_ALWAYS leaves the keyboard up
        // if the user opened it explicitly.
        inputManager.hideSoftInputFromWindow(decorView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Start the MainActivity.
     */
    private void showMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task,
        // and finish drops this activity, so Back from the main screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Maps a layout id to a new fragment and replaces the container content. For example,
     * showView(R.layout.account_login, true) from the selection page adds a back stack entry and
     * re-enables Back, so Back returns to the selection page.
     */
    private void showView(int id, boolean addToBackStack) {
        if (isVisible) {
            Fragment fragment = null;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (id == R.layout.account_initializing) {
                fragment = new AccountInitializingFragment();
            } else if (id == R.layout.account_selection) {
                fragment = new AccountSelectionFragment();
            } else if (id == R.layout.account_login) {
                fragment = new AccountLoginFragment();
            } else if (id == R.layout.account_authenticating) {
                fragment = new AccountAuthenticatingFragment();
            } else if (id == R.layout.account_success) {
                fragment = new AccountSuccessFragment();
            } else if (id == R.layout.account_register) {
                fragment = new AccountRegisterFragment();
            } else if (id == R.layout.account_activating){
                fragment = new AccountActivatingFragment();
            } else {
                // Any other id throws, including account_activation, which only showLayout
                // handles.
                throw new IllegalArgumentException("Unkown layout id: " + String.format("0x%08x", id));
            }

            // replace removes whatever fragment currently fills the container.
            fragmentTransaction.replace(R.id.container_account, fragment);

            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
                this.disableBackBtn = false;
            } else {
                // Without a back stack entry there is nothing to pop, so Back is blocked instead.
                this.disableBackBtn = true;
            }

            fragmentTransaction.commit();
        } else {
            // Only the latest id is kept; earlier requests made while paused are overwritten.
            currentView = id;
        }
    }

    /**
     * Same steps as the login button in AccountLoginFragment; the task's onPreExecute shows the
     * authenticating page a second time before the work starts.
     */
    public static void performLogin(LoginActivity activity, String username, String password) {
        LoginTask loginTask = new LoginTask(activity, username, password);

        activity.showView(R.layout.account_authenticating, false);
        activity.hideSoftKeyboard();
        loginTask.execute();
    }

    /**
     * Handles the messages posted by the background tasks.
     */
    private class MessageQueue extends Handler {
        @Override
        public void handleMessage(Message message) {
            // Codes 1 and 2 come from RegisterTask, 2 carrying the error code in arg1; code 3
            // shows the activation page and requests another mail; code 0 shows the layout given
            // in arg1.
            switch (message.what) {
            case 0:
                showLayout(message.arg1);
                break;
            case 1:
                onRegistrationSuccess();
                break;
            case 2:
                onRegistrationError(message.arg1);
                break;
            case 3:
                showLayout(R.layout.account_activation);
                requestActivationMail();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Requests a new activation mail in the background.
     */
    private class RequestActivationMailTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; started for message 3 and by the resend button on the
            // activation page.
            return UserService.requestActivationEmail();
        }
    }

    /**
     * Checks connectivity, calls the login service, then moves to the activation wait or back to
     * the form; it keeps a reference to the activity for the whole run.
     */
    private static class LoginTask extends AsyncTask<Void, Void, Integer> {
        private LoginActivity activity;
        private String username;
        private String password;

        public LoginTask(LoginActivity activity, String email, String password) {
            this.activity = activity;
            this.username = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the authenticating page is requested
            // first.
            activity.showView(R.layout.account_authenticating, false);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Check for internet connection
            ConnectivityManager connectionManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, hence the null
            // check below.
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
            Integer resultValue;

            // Without an active, connected network the service is not called and TD_NOT_ONLINE is
            // returned, which takes the error path.
            if (networkInfo != null && networkInfo.isConnected()) {
                // The password is stored whenever the service was called, whatever result it
                // returned.
                resultValue = UserService.loginUser(username, password);

                // Store password for later use
                LockActivity.PasswordUtil passwordUtil = new LockActivity.PasswordUtil(activity);
                passwordUtil.storePassword(password);
            } else {
                resultValue = UserService.TD_NOT_ONLINE;
            }

            return resultValue;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // TD_OK means the login succeeded; activation is awaited before the success page.
            if (result == UserService.TD_OK) {
                WaitForActivationTask waitForActivationTask = new WaitForActivationTask(activity);
                waitForActivationTask.execute();
            } else {
                // On any failure the form is shown again without a back stack entry before the
                // error is reported.
                activity.showView(R.layout.account_login, false);

                // getErrorString turns the result code into a string resource id; codes 9 and 12
                // to 15 go to a modal dialog, every other failure to a toast.
                switch (result) {
                // Show error in dialog
                case 9:
                case 12:
                case 13:
                case 14:
                case 15:
                    activity.showDialogError(UserService.getErrorString(result));
                    break;
                // Show errors via Toast
                default:
                    activity.showError(UserService.getErrorString(result));
                }
            }
        }
    }

    /**
     * Login form.
     */
    public static class AccountLoginFragment extends Fragment implements View.OnClickListener {
        /**
         * Taken from getActivity in onCreateView, so onClick relies on that having run.
         */
        private LoginActivity activity;
        private TextView viewUsername;
        private TextView viewPassword;
        private Button buttonLogin;
        private Button buttonForgotPassword;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_login, container, false);

            activity = (LoginActivity) getActivity();

            viewUsername = (TextView) resultView.findViewById(R.id.login_username);
            viewPassword = (TextView) resultView.findViewById(R.id.login_password);

            buttonLogin = (Button) resultView.findViewById(R.id.button_login);
            buttonLogin.setOnClickListener(this);

            buttonForgotPassword = (Button) resultView.findViewById(R.id.button_forgot_password);
            buttonForgotPassword.setOnClickListener(this);

            return resultView;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_login) {
                // The fields are read at click time; the sequence matches performLogin.
                LoginTask loginTask = new LoginTask(activity, viewUsername.getText().toString(), viewPassword.getText().toString());
                activity.showView(R.layout.account_authenticating, false);
                activity.hideSoftKeyboard();
                loginTask.execute();
            } else if (view.getId() == R.id.button_forgot_password) {
                // Start password change fragment
                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                // The password change page is pushed on the back stack so Back returns to the
                // login form; disableBackBtn is left unchanged here.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();

                fragmentTransaction.replace(R.id.container_account, changePasswordFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                // commit only schedules the transaction, so init is called before the fragment's
                // view is created.
                changePasswordFragment.init(ChangePasswordFragment.MODE_PRE_LOGIN);
            }
        }
    }

    /**
     * Login options page.
     */
    public static class AccountSelectionFragment extends Fragment implements View.OnClickListener {
        private LoginActivity activity;

        private View actionLogin;
        private View actionRegister;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_selection, container, false);

            // Get the host activity
            activity = (LoginActivity) getActivity();

            // Get and set up the actions
            actionRegister = resultView.findViewById(R.id.action_register);
            actionRegister.setOnClickListener(this);

            actionLogin = resultView.findViewById(R.id.action_login);
            actionLogin.setOnClickListener(this);

            // Return the view
            return resultView;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.action_login) {
                // Both choices add a back stack entry, so Back from login or register returns to
                // this page.
                activity.showView(R.layout.account_login, true);
            } else if (view.getId() == R.id.action_register) {
                activity.showView(R.layout.account_register, true);
            }
        }
    }

    /**
     * Displayed when the app starts and the account is initialized
     */
    public static class AccountInitializingFragment extends Fragment {
        /**
         * Static page with no behaviour; shown by GetRegistrationStatusTask while the status is
         * fetched.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_initializing, container, false);

            return resultView;
        }
    }

    /**
     * Displayed after the account is activated.
     */
    public static class AccountSuccessFragment extends Fragment implements View.OnClickListener {
        private LoginActivity activity;
        private Button buttonContinue;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_success, container, false);

            activity = (LoginActivity) getActivity();
            buttonContinue = (Button) resultView.findViewById(R.id.button_continue);
            buttonContinue.setOnClickListener(this);

            return resultView;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_continue) {
                // showMainActivity also finishes this activity.
                activity.showMainActivity();
            }
        }
    }

    /**
     * Displayed if activation is pending.
     */
    public static class AccountActivatingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_activating, container, false);

            return resultView;
        }
    }

    /**
     * Decides the first page from the registration status fetched in the background.
     */
    private static class GetRegistrationStatusTask extends AsyncTask<Void, Void, Integer> {
        private LoginActivity activity;

        public GetRegistrationStatusTask(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return UserService.getRegistrationStatus();
        }

        @Override
        protected void onPreExecute() {
            // The initializing page is requested before the status call starts.
            activity.showView(R.layout.account_initializing, false);
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result) {
            // Error, then continue with the login options
            case UserService.TD_GENERAL_ERROR:
                // No break: after the toast, control falls through into the not-registered case
                // and shows the selection page.
                activity.showError(UserService.getErrorString(result));
            // Not logged in
            case UserService.TD_NOT_REGISTERED:
                activity.showView(R.layout.account_selection, false);
                // showView has just set disableBackBtn to true; clearing it lets Back leave the
                // activity from the selection page.
                activity.disableBackBtn = false;
                break;
            // Waiting for activation
            case UserService.TD_NOT_ACTIVATED:
                // An unactivated account goes to the activating page and polls until activation
                // completes.
                WaitForActivationTask waitForActivationTask = new WaitForActivationTask(activity);
                waitForActivationTask.execute();
                break;
            // Already logged in
            default:
                // Any other status, TD_OK included, is taken as already logged in.
                activity.showMainActivity();
                break;
            }
        }
    }

    /**
     * Registration form.
     */
    public static class AccountRegisterFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_register, container, false);

            return resultView;
        }
    }

    /**
     * Displayed while the login is executed in the background.
     */
    public static class AccountAuthenticatingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_authenticating, container, false);

            return resultView;
        }
    }

    /**
     * Activation page: on first creation it calls performActivation, shows a message built with
     * the user's email, and offers a resend button.
     */
    public static class AccountActivationFragment extends Fragment implements View.OnClickListener {
        private LoginActivity activity;
        private TextView viewMessage;
        private Button buttonResend;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Cast to LoginActivity, so this fragment can only be hosted by this activity.
            activity = (LoginActivity) getActivity();

            // Skipped when restored from saved state, so the activation procedure starts once per
            // fresh fragment.
            if (savedInstanceState == null) {
                // Start the activation procedure
                activity.performActivation();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View resultView = inflater.inflate(R.layout.account_activation, container, false);

            viewMessage = (TextView) resultView.findViewById(R.id.activation_message);
            // The account email is inserted into the message string as a format argument.
            viewMessage.setText(getString(R.string.account_activation_message, KernelService.getUserEmail()));
            buttonResend = (Button) resultView.findViewById(R.id.button_resend);
            buttonResend.setOnClickListener(this);

            return resultView;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putBoolean(KEY_RUNNING, true);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.button_resend) {
                // Each click starts a new RequestActivationMailTask.
                activity.requestActivationMail();
            }
        }
    }

    /**
     * Perform the actual registration in the background.
     */
    private static class RegisterTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Same connectivity check as LoginTask, then reports the outcome through MessageQueue
         * rather than changing the page directly.
         */
        private LoginActivity activity;
        private String username;
        private String password;
        private String email;

        public RegisterTask(LoginActivity activity, String username, String password, String email) {
            this.activity = activity;
            this.username = username;
            this.password = password;
            this.email = email;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Check for internet connection
            ConnectivityManager connectionManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();

            // Same rule as LoginTask: TD_NOT_ONLINE when offline, otherwise the service result.
            return (networkInfo != null && networkInfo.isConnected()) ? UserService.registerUser(username, password, email) : UserService.TD_NOT_ONLINE;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Message 1 leads to the activation page; message 2 carries the error code in arg1 and
            // shows it as a toast.
            if (result == UserService.TD_OK) {
                activity.sendMessage(1);
            } else {
                activity.sendMessage(2, result);
            }
        }
    }

    /**
     * Wait in the background until the activation is done.
     */
    private static class WaitForActivationTask extends AsyncTask<Void, Void, Void> {
        private LoginActivity activity;

        public WaitForActivationTask(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The activating page stays until the polling loop ends.
            activity.showView(R.layout.account_activating, false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls every 2 seconds and ends when the status becomes TD_OK, or when the task is
            // cancelled (an interrupt).
            while (UserService.getRegistrationStatus() != UserService.TD_OK) {
                try {
                    Thread.sleep(2000l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once doInBackground returns and shows the success page, whose
            // continue button opens MainActivity.
            activity.showView(R.layout.account_success, false);
        }

    }

    /**
     * message is a string resource id, as returned by UserService.getErrorString.
     */
    private void showError(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void showDialogError(int message) {
        // Dim the background behind the dialog
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Sets the activity window's dim amount to half; the dialog is then built with default
        // settings and only the message.
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(message);
        dialogBuilder.show();
    }

    /**
     * Shows the given layout, including the activation page.
     */
    private void showLayout(int layoutId) {
        // The activation page is not in showView's mapping, so it is committed here directly,
        // without the isVisible check or a back stack entry, and Back is blocked.
        if (layoutId == R.layout.account_activation) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container_account, new AccountActivationFragment());
            fragmentTransaction.commit();
            this.disableBackBtn = true;
        } else {
            showView(layoutId, false);
        }
    }

    private void onRegistrationSuccess() {
        // Leads to AccountActivationFragment, whose first creation calls performActivation.
        showLayout(R.layout.account_activation);
    }

    private void onRegistrationError(int error) {
        showError(UserService.getErrorString(error));
    }

    private void requestActivationMail() {
        new RequestActivationMailTask().execute();
    }

    private void sendMessage(int what) {
        // A new Handler is bound to the calling thread's looper; the callers run in onPostExecute
        // on the main thread, so handleMessage runs there too.
        new MessageQueue().sendEmptyMessage(what);
    }

    private void sendMessage(int what, int arg1) {
        MessageQueue messageQueue = new MessageQueue();
        // obtainMessage sets what, arg1 and an unused arg2 of 0.
        messageQueue.sendMessage(messageQueue.obtainMessage(what, arg1, 0));
    }

    /**
     * Called by AccountActivationFragment.onCreate on first creation.
     */
    private void performActivation() {
        
    }

}
