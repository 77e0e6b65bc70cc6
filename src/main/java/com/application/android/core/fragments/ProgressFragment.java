/*
 * Shows a progress message with an optional spinner. init writes the message resource and the
 * spinner flag into the arguments and also applies them to the views if they exist. onCreateView
 * applies the stored values, so a later init on a shown instance updates it in place. display puts
 * this fragment into the content view of the front activity, on that activity's main thread.
 */
package com.application.android.core.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.android.core.LoginDialog;
import com.application.android.core.R;
import com.application.android.core.services.UserService;

/**
 * Fragment which shows a progress bar and sets the progress message in its layout.
 */
public class ProgressFragment extends Fragment {
    private static final String MESSAGE = "message";
    private static final String SHOW_SPINNER = "show_spinner";
    private TextView messageView;
    private ProgressBar spinnerView;

    /**
     * Safe to call before or after the view exists. The arguments persist the values for
     * onCreateView and recreation.
     */
    public ProgressFragment init(int message, boolean showSpinner) {

        // Check arguments
        Bundle args = getArguments();
        // Reuses the Bundle the fragment already has, so a second init overwrites the two values
        // and keeps any other keys.
        if (args == null) {
            args = new Bundle();
        }

        // Load arguments
        args.putInt(MESSAGE, message);
        args.putBoolean(SHOW_SPINNER, showSpinner);
        setArguments(args);

        // Update views
        updateViews(message, showSpinner);

        return this;
    }

    /**
     * The null checks cover a call from init that comes before onCreateView has found the views.
     */
    private void updateViews(int message, boolean showSpinner) {
        if(messageView != null) {
            messageView.setText(message);
        }

        if(spinnerView != null) {
            // Uses GONE rather than INVISIBLE, so a hidden spinner takes no room in the layout.
            spinnerView.setVisibility(showSpinner ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set layout and find views
        View resultView = inflater.inflate(R.layout.login_progress, container, false);
        messageView = (TextView) resultView.findViewById(R.id.message);
        spinnerView = (ProgressBar) resultView.findViewById(R.id.progress_spinner);

        // Update views
        updateViews(getArguments().getInt(MESSAGE, R.string.account_initializing), getArguments().getBoolean(SHOW_SPINNER, true));

        return resultView;
    }

    /**
     * Shows this fragment over the whole window of the activity in front: the login host while
     * it is resumed, else the last LockActivity.
     */
    public void display() {
        final FragmentActivity host = LoginDialog.activityInstance != null ? LoginDialog.activityInstance : UserService.lockActivity;
        // With neither activity present, display does nothing.
        if (host == null) {
            return;
        }
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces whatever is in the window's content view with this fragment.
                // commitAllowingStateLoss lets the change go through after the host has saved its
                // state, but the change can then be lost if the activity is restored.
                host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ProgressFragment.this).commitAllowingStateLoss();
            }
        });
    }
}
