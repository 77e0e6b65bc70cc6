/*
 * Connects a native login flow to Android screens. Native code first builds phrase and control
 * objects through getTDPhrase and getTDControl and attaches them to a panel with setPanelControls.
 * It then calls showTDPanel, which creates a TDPanel fragment and hands it to LoginActivity, or
 * flags a refresh if no activity exists yet. When the fragment inflates its layout, it binds each
 * control to the view carrying the control's tag. Controls keep any state set while they are
 * unbound and reapply it in setView. UI updates are pushed to the activity's UI thread, user
 * events go back through the static native methods on a private handler thread, and
 * activityInstance and currentPanel are static state shared with LoginActivity.
 */
package com.application.android.core;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.utils.KapiPhrase;
import com.application.android.core.widget.ButtonInterface;
import com.application.android.core.widget.TextButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginDialog {
    private static final String LOG_TAG = LoginDialog.class.getSimpleName();

    /**
     * Context given to the constructor. openURL uses it, and so do TDSelector.addPhraseItem and
     * TDButton.setPhrase, which reach it from their inner classes to translate phrases.
     */
    private Context mContext;
    /**
     * Bound to the looper of the handler thread started in the constructor. Every native event
     * callback except tick and text-complete is posted here, so those callbacks run one at a time,
     * in posting order, off the UI thread.
     */
    private Handler mHandler;
    /**
     * Task started by the most recent startTimer call. It is null until the first call and stays
     * set after it is cancelled.
     */
    private TickerTask mTicker = null;

    /**
     * Codes that getTDControl maps to control classes. A code outside 0 to 5 makes getTDControl
     * return null.
     */
    private static final int TD_BUTTON = 0;
    private static final int TD_TEXTFIELD = 1;
    private static final int TD_SELECTOR = 2;
    private static final int TD_MESSAGE = 3;
    private static final int TD_ALERT = 4;
    private static final int TD_BROWSER = 5;

    /**
     * Every UI update below first checks this for null. While it is null, the update is skipped,
     * deferred, or only recorded in the control's fields.
     */
    public static LoginActivity activityInstance = null;
    /**
     * Panel built by the latest showTDPanel call. It is kept here so the activity can show it
     * after starting when it did not exist at the time of the call.
     */
    public static TDPanel currentPanel = null;
    
    /**
     * Native code selects a panel by the ordinal of one of these constants, through
     * values()[panelId]. The order of the constants therefore defines the panel ids, and
     * reordering them changes which panel an id opens. Each constant holds a layout resource and,
     * optionally, the tag of the control that acts as the panel's back button.
     */
    private enum Panels {
        EULA_PANEL(LoginActivity.EULA_LAYOUT, null),
        LOGIN_PANEL(LoginActivity.LOGIN_LAYOUT, "login_back"),
        PROVIDER_PANEL(LoginActivity.PROVIDER_LAYOUT, null),
        REGISTRATION_PANEL(LoginActivity.REGISTRATION_LAYOUT, "reg_login"),
        WEB_LOGIN_PANEL(LoginActivity.WEB_LOGIN_LAYOUT, "web_login_back"),
        WEB_REGISTRATION_PANEL(LoginActivity.WEB_REGISTRATION_LAYOUT, "web_reg_login"),
        ACTIVATION_PANEL(LoginActivity.ACTIVATION_LAYOUT, "act_login"),
        SET_PASSWORD_PANEL(LoginActivity.SET_PASSWORD_LAYOUT, "set_pwd_login"),
        WEB_SET_PASSWORD_PANEL(LoginActivity.WEB_SET_PASSWORD_LAYOUT, "web_set_pwd_login"),
        USER_PROFILE_PANEL(LoginActivity.USER_PROFILE_LAYOUT, null);

        private int layoutID;
        private String backButtonTag;
        /**
         * Set through setPanelControls. The array lives on the enum constant, so it outlives any
         * TDPanel fragment and is reused when the fragment's view is recreated. A later call
         * replaces the whole array.
         */
        private Object[] controls;
        
        private Panels(int panelLayoutId, String backBtnTag) {
            this.layoutID = panelLayoutId;
            this.backButtonTag = backBtnTag;
        }

        public int getLayoutID() {
            return layoutID;
        }

        public void setControls (Object[] controls) {
            this.controls = controls;
        }

        public Object[] getControls() {
            return this.controls;
        }

        public String getBackButtonTag () {
            return this.backButtonTag;
        }
    };

    /**
     * A layout id of -1 marks a panel as unavailable. An id outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isPanelEnabled(int panelID) {
        return Panels.values()[panelID].getLayoutID() != -1;
    }

    /**
     * The phrase is returned as Object. Controls that later receive it cast it back to TDPhrase.
     */
    public Object getTDPhrase(int id, String arg, int count, boolean noDot) {
        return new TDPhrase(id, arg, count, noDot);
    }

    /**
     * Wraps the native handle and the view tag in the subclass that matches controlType. For an
     * unknown type it logs and returns null. onCreateView then treats that null entry as a
     * non-TDControl, because null instanceof TDControl is false.
     */
    public Object getTDControl(long cppObjectPointer, String viewTag, int controlType) {
        TDControl control;
        switch (controlType) {
        case TD_BUTTON:
            control = new TDButton(cppObjectPointer, viewTag);
            break;
        case TD_TEXTFIELD:
            control = new TDTextField(cppObjectPointer, viewTag);
            break;
        case TD_SELECTOR:
            control = new TDSelector(cppObjectPointer, viewTag);
            break;
        case TD_MESSAGE:
            control = new TDMessage(cppObjectPointer, viewTag);
            break;
        case TD_ALERT:
            control = new TDAlert(cppObjectPointer, viewTag);
            break;
        case TD_BROWSER:
            control = new TDBrowser(cppObjectPointer, viewTag);
            break;
        default:
            control = null;
            Log.e(LOG_TAG, "getTDControl requested unknown type " + controlType);
        }

        return control;
    }

    public LoginDialog(Context c) {
        mContext = c;
        // native callbacks are posted to this background thread
        HandlerThread ht = new HandlerThread("loginDialogEventHandler");
        // The thread must be started before getLooper is called, or there is no looper to bind the
        // handler to.
        ht.start();
        mHandler = new Handler(ht.getLooper());
    }

    /**
     * Quitting the looper ends the handler thread. Events posted to mHandler after this are not
     * delivered to native code. Finishing the activity comes last and happens only if one is
     * attached.
     */
    public void quit() {
        mHandler.getLooper().quit();
        if (activityInstance != null) {
            activityInstance.doFinishLogin();
        }
    }
    
    public void setTitle(Object title_phrase) {
    }

    /**
     * Cancelling the previous task first keeps at most one ticker running. cancel(true) interrupts
     * its sleep, which ends its loop. With freq_in_sec = 5, TDLoginDialogTick runs about every
     * five seconds until stopTimer or the next startTimer.
     */
    public void startTimer(int freq_in_sec) {
        if (mTicker != null) {
            mTicker.cancel(true);
        }
        mTicker = new TickerTask(freq_in_sec);
        // the ticker loops until cancelled, so it runs beside the app's serial tasks
        mTicker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * mTicker keeps pointing at the cancelled task. A later startTimer cancels it again, which has
     * no further effect.
     */
    public void stopTimer() {
        if (mTicker != null) {
            mTicker.cancel(true);
        }
    }

    public void openURL(String url) {
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(url));
        // mContext need not be an Activity, and starting an activity from a non-activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(resultIntent);
    }

    /**
     * Must be called before showTDPanel for the same id. Otherwise onCreateView finds no controls,
     * logs, and finishes the activity.
     */
    public void setPanelControls(int panelId, Object[] controls) {
        Panels panel = Panels.values()[panelId];
        panel.setControls(controls);
    }
    
    /**
     * Every call creates a new fragment, even for the panel already on screen. The controls
     * themselves are shared through the enum constant, so the state they hold carries over.
     */
    public void showTDPanel(int panelId) {
        TDPanel panel = new TDPanel();
        panel.init(panelId);

        LoginDialog.currentPanel = panel;
        if (LoginDialog.activityInstance == null) {
            // save the panel for the activity to refresh on startup
            LoginActivity.refreshRequired = true;
        } else {
            LoginDialog.activityInstance.showFragment(LoginDialog.currentPanel);
        }

        // Set back to forward after the panel is handed over, so the back animation chosen in
        // goBack covers a single panel change.
        LoginActivity.nextAnimationType = LoginActivity.ANIM_FORWARD;
    }

    /**
     * Entry points into native code. Each takes the handle of the control that fired. The tick
     * runs on the ticker's executor thread and text-complete runs on the UI thread; the rest are
     * posted to mHandler.
     */
    private static native void TDLoginDialogTick();
    private static native void TDButtonButtonPressed(long cObject);
    public static native void TDTextFieldTextChanged(long cObject);
    public static native void TDTextFieldTextComplete(long cObject);
    public static native void TDSelectorItemSelected(long cObject);
    public static native void TDBrowserPageLoading(long cObject);
    public static native void TDBrowserPageLoaded(long cObject);

    /**
     * Fragment showing one panel and binding its controls to the inflated views
     */
    public static class TDPanel extends Fragment {
        /**
         * Static, so every TDPanel instance reads the id from the most recent init call. That
         * includes an instance whose view the framework recreates later.
         */
        private static int mPanelId;
        private TDButton mBackButton;
        /**
         * Buttons whose tag has no matching view in the layout. They are shown as options-menu
         * items, and each item's id is its index in this list.
         */
        private ArrayList<TDButton> mMenuButtons;

        /**
         * Must run before the fragment creates its view, because onCreateView reads the id to
         * choose the layout and controls.
         */
        public void init(int panelId) {
            mPanelId = panelId;
        }

        /**
         * An active back button behaves exactly like a click and reports a press to native code.
         * Without one, only the provider and login panels finish the activity. On any other panel,
         * back does nothing.
         */
        public void goBack() {
            if (mBackButton != null && mBackButton.isActive()) {
                LoginActivity.nextAnimationType = LoginActivity.ANIM_BACK;
                mBackButton.onClick(null);
            } else if (mPanelId == Panels.PROVIDER_PANEL.ordinal() || mPanelId == Panels.LOGIN_PANEL.ordinal()) {
                getActivity().finish();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Panels panel = Panels.values()[mPanelId];
            Object[] panelControls = panel.getControls();
            String backButtonTag = panel.getBackButtonTag();
            View resultView;

            // A panel shown without controls closes the activity. Returning null then leaves the
            // fragment without a view.
            if (panelControls == null) {
                Log.e(LOG_TAG, "TDPanel " + panel.name() + " initialized with no controls!");
                getActivity().finish();
                resultView = null;
            } else {
                mMenuButtons = new ArrayList<TDButton>();
                resultView = inflater.inflate(panel.getLayoutID(), container, false);
                for (int i = 0; i < panelControls.length; i++) {
                    if (panelControls[i] instanceof TDControl) {
                        TDControl control = (TDControl) panelControls[i];
                        // The back button is only remembered and never bound to a view. It fires
                        // only through goBack.
                        if (backButtonTag != null && control.viewTag.equals(backButtonTag)) {
                            if (control instanceof TDButton) {
                                mBackButton = (TDButton) control;
                            } else {
                                Log.e(LOG_TAG, "Got a non-button object with the back-button tag '"
                                        + control.viewTag + "' on panel " + panel.name());
                            }
                        } else if (control.acceptedViewTypes.size() > 0) {
                            View v = resultView.findViewWithTag(control.viewTag);
                            // contains compares Class objects by equality. A view whose class is a
                            // subclass of an accepted type therefore does not match and falls
                            // through to the menu or error branches.
                            if (v != null && control.acceptedViewTypes.contains(v.getClass())) {
                                // Associated views carry the tag plus "_associate". For example, a
                                // control tagged "username" collects every view tagged
                                // "username_associate", and their visibility then follows the
                                // control's. The cast requires the inflated root to be a
                                // ViewGroup.
                                ArrayList<View> assocViews = getAssociatedViews((ViewGroup) resultView,
                                        control.viewTag + "_associate");
                                control.setView(v, assocViews);
                            } else if (control instanceof TDButton) {
                                // buttons without a view in the layout go to the options menu
                                mMenuButtons.add((TDButton) control);
                            } else {
                                Log.e(LOG_TAG, "Unable to find one of " + control.acceptedViewTypes.toString()
                                        + " with tag '" + control.viewTag + "'!");
                            }
                        } else {
                            control.setView(resultView);
                        }
                    } else {
                        Log.e(LOG_TAG, "panel fragment got a non-TDControl object!");
                    }
                }

                // The back-button tag was declared, but no TDButton with that tag was among the
                // controls.
                if (backButtonTag != null && mBackButton == null) {
                    Log.e(LOG_TAG, "unable to find back button with tag " + backButtonTag
                            + " on panel " + panel.name());
                }

                // Only panels with unbound buttons get an options menu. On Honeycomb and later the
                // activity is asked to rebuild the menu so it reflects this panel.
                setHasOptionsMenu(mMenuButtons.size() > 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ((LoginActivity) getActivity()).refreshOptionsMenu();
                }
            }

            return resultView;
        }

        @Override
        public void onDestroyView() {
            // Unbinds every control so later native calls do not touch views of a destroyed
            // layout. Values such as text, labels and selections stay in the controls for the next
            // setView.
            Panels panel = Panels.values()[mPanelId];
            Object[] panelControls = panel.getControls();
            if (panelControls != null) {
                for (int i = 0; i < panelControls.length; i++) {
                    TDControl control = (TDControl) panelControls[i];
                    control.removeViews();
                }
            }
            super.onDestroyView();
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        }

        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            // The menu is rebuilt from scratch each time, and only active buttons are added.
            // Hidden or disabled buttons leave gaps in the ids: if only buttons 0 and 2 are
            // active, the items have ids 0 and 2.
            menu.clear();
            for (int i = 0; i < mMenuButtons.size(); i++) {
                TDButton btn = mMenuButtons.get(i);
                if (btn.isActive()) {
                    menu.add(0, i, 0, mMenuButtons.get(i).getLabel(getActivity()));
                }
            }
            super.onPrepareOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            boolean handled;
            // Item ids below the list size are this panel's buttons. Any other id goes to the
            // default handling.
            if (id < mMenuButtons.size()) {
                mMenuButtons.get(id).onClick(null);
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(menuItem);
            }
            return handled;
        }

        /**
         * Collects matching descendants depth-first, adding each child after its own subtree. The
         * findViewWithTag check, which also tests root itself, skips any subtree with no matching
         * view. The root passed in is never added by its own call, only by its parent's loop.
         */
        private ArrayList<View> getAssociatedViews(ViewGroup root, String tag) {
            ArrayList<View> views = new ArrayList<View>();
            if (root.findViewWithTag(tag) != null) {
                int childCount = root.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = root.getChildAt(i);
                    if (child instanceof ViewGroup) {
                        views.addAll(getAssociatedViews((ViewGroup) child, tag));
                    }
                    Object tagObj = child.getTag();
                    if (tagObj != null && tagObj.equals(tag)) {
                        views.add(child);
                    }
                }
            }
            return views;
        }
    }
    
    /**
     * Runs an endless sleep-then-tick loop until it is cancelled with interruption.
     */
    private class TickerTask extends AsyncTask<Void, Void, Void> {
        private int interval;
        
        public TickerTask (int interval) {
            this.interval = interval;
        }
        
        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                while (true) {
                    // The interval is in seconds, so 30 becomes a 30000 ms sleep. Cancelling with
                    // cancel(true) interrupts the sleep and the catch ends the task.
                    Thread.sleep(interval * 1000);
                    TDLoginDialogTick();
                }
            } catch (InterruptedException e) {
            	return null;
            }
        }
        
    }

    /**
     * Base trick-dialog phrase implementation
     */
    public class TDPhrase {
        /**
         * Plain data describing a phrase. Controls pass it to KapiPhrase, which turns it into
         * display text.
         */
        public int id;
        public String arg;
        public int count;
        public boolean noDot;

        public TDPhrase (int id, String arg, int count, boolean noDot) {
            this.id = id;
            this.arg = arg;
            this.count = count;
            this.noDot = noDot;
        }
    }

    /**
     * Base trick-dialog control implementation
     */
    public abstract class TDControl {
        /**
         * Handle supplied by native code. It is passed back unchanged with each event so native
         * code can tell which control fired.
         */
        protected long cObjectPointer;
        public String viewTag;
        /**
         * Exact view classes this control can bind to. An empty list makes onCreateView bind it to
         * the panel's root view.
         */
        protected ArrayList<Class<?>> acceptedViewTypes;
        /**
         * Views whose visibility follows the control. Null while the control is unbound.
         */
        protected ArrayList<View> associatedViews;

        public TDControl(long cObject, String tag) {
            this.cObjectPointer = cObject;
            this.viewTag = tag;
            this.acceptedViewTypes = new ArrayList<Class<?>>();
        }

        /**
         * The body is empty, so every ld message is discarded.
         */
        protected void ld(String msg) {
        }

        /**
         * Uses GONE rather than INVISIBLE, so hidden associated views also give up their layout
         * space. Callers run it inside runOnUiThread because it changes views.
         */
        protected void setAssociatedViewVisibility(boolean visible) {
            if (this.associatedViews != null) {
                Iterator<View> iter = this.associatedViews.iterator();
                while (iter.hasNext()) {
                    View v = iter.next();
                    v.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

        }

        /**
         * The associated list is dropped before the subclass unbinds its main view.
         */
        public void removeViews() {
            this.associatedViews = null;
            this.removeView();
        }

        /**
         * The associated views are stored before the subclass setView runs. That way the
         * visibility calls the subclass makes while binding also reach them.
         */
        public void setView(View v, ArrayList<View> associatedViews) {
            this.associatedViews = associatedViews;
            this.setView(v);
        }

        public abstract void setView(View v);
        public abstract void removeView();
    }

    /**
     * Alerts
     */
    public class TDAlert extends TDControl {
        /**
         * Shadows the dialog's mContext. It holds the bound root view's context and is null while
         * the alert is unbound.
         */
        private Context mContext;
        /**
         * Holds only the latest error that arrived while unbound. A second one replaces the first.
         * Non-error messages that arrive while unbound are not kept at all.
         */
        private TDPhrase mPendingError = null;

        public void setVisible(boolean visible) {
        }

        public void setText(final boolean isError, Object phrase) {
            // An error arriving before a context is available is kept and
            // shown once the view is attached.
            if ((LoginDialog.activityInstance == null || this.mContext == null) &&
                    isError) {
                this.mPendingError = (TDPhrase)phrase;
                return;
            }

            if (LoginDialog.activityInstance == null || this.mContext == null) {
                return;
            }

            // An empty translation means there is nothing to show, so neither a toast nor a dialog
            // appears.
            final String msg = KapiPhrase.getTranslation(mContext, (TDPhrase) phrase);
            if (msg.equals("")) {
                return;
            }

            LoginDialog.activityInstance.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread, because removeView can clear the context
                    // between posting this runnable and running it.
                    if (mContext == null) {
                        return;
                    }
                    // Non-errors appear as a short toast. Errors appear as a modal dialog that
                    // needs an OK tap.
                    if (!isError) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder db = new AlertDialog.Builder(mContext);
                        db.setTitle(R.string.error);
                        db.setIcon(R.drawable.error);
                        db.setMessage(msg);
                        db.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });
                        db.show();
                    }
                }
            });
        }

        public TDAlert(long cObject, String viewTag) {
            super(cObject, viewTag);
        }

        @Override
        public void setView(View v) {
            this.mContext = v.getContext();
            // do deferred work
            if (this.mPendingError != null) {
                // The context is now set, so this call goes on to display the stored error rather
                // than storing it again.
                this.setText(true, this.mPendingError);
                this.mPendingError = null;
            }
        }

        @Override
        public void removeView() {
            this.mContext = null;
        }
    }

    /**
     * Message
     */
    public class TDMessage extends TDControl {
        /**
         * Bound view; null while unbound.
         */
        private TextView mTextView = null;
        /**
         * Last phrase given to setText. setView replays it on a newly bound view.
         */
        private TDPhrase mMessage = null;

        public TDMessage(long cObject, String viewTag) {
            super(cObject, viewTag);
            this.acceptedViewTypes.add(TextView.class);
        }

        /**
         * The phrase is stored even while unbound. The translation runs on the calling thread, and
         * only the view update moves to the UI thread. An empty or null result hides the view with
         * GONE so it takes no space.
         */
        public void setText(Object phrase) {
            this.mMessage = (TDPhrase) phrase;
            ld("setting message text to phrase: " + KapiPhrase.getPhraseName(this.mMessage));
            if (mTextView != null && activityInstance != null) {
                final String text = KapiPhrase.getTranslation(mTextView.getContext(), mMessage);
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mTextView != null) {
                            mTextView.setText(text);
                            if (text == null || text.equals("")) {
                                mTextView.setVisibility(View.GONE);
                            } else {
                                mTextView.setVisibility(View.VISIBLE);
                            }
                        }
                        ld("text set to: '" + text + "'");
                    }
                });
            }
        }

        @Override
        public void setView(View v) {
            if (v instanceof TextView) {
                mTextView = (TextView)v;
                // The text colour is forced to black on every bind, whatever the layout specifies.
                int color = mTextView.getResources().getColor(android.R.color.black);
                mTextView.setTextColor(color);
                if (mMessage != null) 
                    this.setText(mMessage);
                ld("added view");
            } else {
                Log.e(LOG_TAG, "TDMessage setView with incompatible view");
            }
        }

        @Override
        public void removeView() {
            mTextView = null;
        }
    }

    /**
     * Browser
     */
    public class TDBrowser extends TDControl {
        private WebView mWebView = null;
        private String mUrl = null;
        private boolean mEnabled = true;
        /**
         * Filled by JSInterface.getFields after each page load from the page's hidden inputs, and
         * read by getField.
         */
        private HashMap<String, String> mHiddenFields;

        public TDBrowser(long cObject, String viewTag) {
            super(cObject, viewTag);
            this.acceptedViewTypes.add(WebView.class);
            this.mHiddenFields = new HashMap<String, String>();
        }

        /**
         * The URL is stored so setView can load it on a later bind. The runnable reads mUrl when
         * it runs, so if two calls land close together, the later URL is loaded.
         */
        public void setURL(String url) {
            ld("setting url to: " + url);
            mUrl = url;
            if (mWebView != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mWebView != null) {
                            mWebView.loadUrl(mUrl);
                        }
                    }
                });
            }
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
            if (mWebView != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mWebView != null) {
                            mWebView.setEnabled(mEnabled);
                        }
                    }
                });
            }
        }

        /**
         * Both width and height report 0 while unbound. They also report the view's current size,
         * which is 0 before layout.
         */
        public int width() {
            return (mWebView == null) ? 0 : mWebView.getWidth();
        }

        public int height() {
            return (mWebView == null) ? 0 : mWebView.getHeight();
        }

        /**
         * A field that is missing, or present but null, comes back as an empty string rather than
         * null.
         */
        public String getField(String fieldName) {
            this.ld("get field : " + fieldName);
            String result = null;

            if (this.mHiddenFields != null) {
                result = this.mHiddenFields.get(fieldName);
            }

            if (result == null) {
                result = "";
            }

            this.ld("returning: " + result);
            return result;
        }

        /**
         * Registered on the page as window.AndroidInterface. Its getFields method is called by the
         * script that onPageFinished injects.
         */
        private class JSInterface {
            @SuppressWarnings("unused")
            public void getFields(String html) {
                // Fields from the previous page are dropped before the new page's values are
                // parsed.
                mHiddenFields.clear();
                if (!mHiddenFields.isEmpty()) {
                    Log.e(LOG_TAG, "clearing of hash map failed somehow");
                }
                ld("searching page html: " + html);
                // Parses the "<key=value>" records built by the injected script. For example,
                // "<tok=ab12><sid=>" yields tok to "ab12" and sid to "". Keys cannot contain '=',
                // and a value containing '>' is cut short at that character.
                Pattern valuePair = Pattern.compile("<([^=]+)=([^>]*)>", Pattern.CASE_INSENSITIVE);
                Matcher m = valuePair.matcher(html);

                while (m.find()) {
                    ld("found: " + m.group(1) + " > " + m.group(2));
                    mHiddenFields.put(m.group(1), m.group(2));
                }

                // Page-loaded is reported only after the fields are stored. Native code reacting
                // to it with getField therefore sees the new page's values.
                mHandler.post(new Runnable() {
                    public void run() {
                        TDBrowserPageLoaded(cObjectPointer);
                    }});
            }
        }

        private class MyWebViewClient extends WebViewClient {
            @Override
            public void onScaleChanged (WebView v, float oldScale, float newScale) {
                // intentionally empty
            }

            /**
             * Reports the start of every navigation, including redirects the WebView follows.
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                ld("loading url: " + url);
                mHandler.post(new Runnable() {
                    public void run() {
                        TDBrowserPageLoading(cObjectPointer);
                    }});
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                ld("done loading url: " + url);

                mWebView.loadUrl("javascript:" +
                        "var result = '';" +
                        "var i;" +
                        "var elements = document.getElementsByTagName('input');" +
                        "for(i=0; i < elements.length; i++){" +
                            "var attr = elements[i].attributes;" +
                            "if(attr['type'] && attr['type'].nodeValue == 'hidden' && attr['id']){" +
                                "result += '<'+attr['id'].nodeValue+'='+(attr['value'] ? attr['value'].nodeValue : '')+'>';" +
                            "}" +
                        "}"+
                        "window.AndroidInterface.getFields(result);");
            }
        }

        /**
         * JavaScript is enabled for the injected field-collection script. Caching, saved form
         * data, saved passwords, the app cache and the database are all turned off, and the cache,
         * form data and history are cleared, so each bind starts with no stored web state.
         */
        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void setView(View v) {
            if (v instanceof WebView) {
                mWebView = (WebView)v;
                WebSettings settings = this.mWebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setSaveFormData(false);
                settings.setSavePassword(false);
                settings.setAppCacheEnabled(false);
                settings.setDatabaseEnabled(false);
                mWebView.addJavascriptInterface(new JSInterface(), "AndroidInterface");
                mWebView.setWebViewClient(new MyWebViewClient());
                mWebView.clearCache(true);
                mWebView.clearFormData();
                mWebView.clearHistory();
                mWebView.requestFocus(View.FOCUS_DOWN);
                // A tap requests focus for the WebView so inputs inside the page can receive
                // typing. Returning false leaves the touch to the WebView's normal handling.
                mWebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                        }

                        return false;
                    }
                });

                // Replays a URL and enabled state that were set while the browser was unbound.
                if (mUrl != null) {
                    setURL(mUrl);
                }
                setEnabled(mEnabled);
            } else {
                Log.e(LOG_TAG, "TDBrowser initialized with incompatible view");
            }
        }

        @Override
        public void removeView() {
            // Creating the CookieSyncManager instance is needed before CookieManager on older API
            // levels. removeAllCookie clears every cookie for the app, not only this page's.
            if (this.mWebView != null) {
                CookieSyncManager.createInstance(mWebView.getContext());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
            }
            this.mWebView = null;
        }
    }

    /**
     * Dropdown
     */
    public class TDSelector extends TDControl 
        implements AdapterView.OnItemSelectedListener, View.OnClickListener, AdapterView.OnItemClickListener {

        /**
         * ArrayAdapter displays an item through toString, which returns the label. The value is
         * the data that textItem returns to native code.
         */
        private class DropDownItem {
            private String label;
            private String value;

            public DropDownItem (String l, String v) {
                this.label = l;
                this.value = v;
            }

            @Override
            public String toString() {
                return this.label;
            }

            public String getValue() {
                return this.value;
            }

        }

        private Spinner mSpinner = null;
        private ImageButton mButton = null;
        /**
         * Used only in the ImageButton form, where the items appear in a popup list under the
         * button.
         */
        private PopupWindow mPopupMenu = null;

        private ArrayAdapter<DropDownItem> mAdapter;
        /**
         * Master copy of the items. A new adapter is refilled from it on every bind.
         */
        private ArrayList<DropDownItem> mItems;

        private boolean mVisible = true;
        private boolean mEnabled = true;
        /**
         * -1 means no selection has been made yet.
         */
        private int mSelectedItem = -1;
        /**
         * Checked by onItemSelected. While true, a selection change updates mSelectedItem but is
         * not reported to native code.
         */
        private boolean mDisableListener = false;

        public TDSelector(long cObject, String viewTag) {
            super(cObject, viewTag);
            this.acceptedViewTypes.add(Spinner.class);
            this.acceptedViewTypes.add(ImageButton.class);
            this.mItems = new ArrayList<LoginDialog.TDSelector.DropDownItem>();
        }

        /**
         * When both views could exist, only the spinner is updated, because it is checked first.
         * The state is recorded even without an activity.
         */
        public void setVisible(boolean visible) {
            mVisible = visible;
            ld(visible ? "showing" : "hiding");
            if (activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSpinner != null) {
                            mSpinner.setVisibility(mVisible ? View.VISIBLE : View.GONE);
                        } else if (mButton != null) {
                            mButton.setVisibility(mVisible ? View.VISIBLE : View.GONE);
                        }

                        setAssociatedViewVisibility(mVisible);
                    }
                });
            }
        }

        public boolean isVisible() {
            return mVisible;
        }

        public void setEnabled(boolean enabled) {
            mEnabled = enabled;
            ld(enabled ? "enabling" : "disabling");
            if (activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSpinner != null) {
                            mSpinner.setEnabled(mEnabled);
                        } else if (mButton != null) {
                            mButton.setEnabled(mEnabled);
                        }
                    }
                });
            }
        }

        public void setFocus() {
            if (activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSpinner != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mSpinner.requestFocus();
                            }
                        } else if (mButton != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mButton.requestFocus();
                            }
                        }
                    }
                });
            }
        }

        /**
         * mItems is emptied at once on the calling thread. The bound adapter is emptied later on
         * the UI thread.
         */
        public void clear() {
            ld("clearing");
            mItems.clear();
            if (activityInstance == null) return; // the view's adapter is filled from mItems
            activityInstance.runOnUiThread(new Runnable() {
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.clear();
                    }
                }
            });
        }

        public void addTextItem(final String display, final String data) {
            ld("adding option " + display);
            // The adapter receives its own DropDownItem instance, built again inside the runnable.
            mItems.add(new DropDownItem(display, data));
            if (activityInstance == null) return; // the view's adapter is filled from mItems
            activityInstance.runOnUiThread(new Runnable() {
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.add(new DropDownItem(display, data));
                    }
                }
            });
        }

        public void addPhraseItem(Object display_phrase, final String data) {
            // The label is translated once, with the dialog's context, when the item is added.
            // Items already added keep their text.
            final String display = KapiPhrase.getTranslation(mContext, (TDPhrase) display_phrase);
            ld("adding option " + display);
            mItems.add(new DropDownItem(display, data));
            if (activityInstance == null) return; // the view's adapter is filled from mItems
            activityInstance.runOnUiThread(new Runnable() {
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.add(new DropDownItem(display, data));
                    }
                }
            });
        }

        /**
         * Recorded even while unbound. setView replays it once a spinner is bound. For the
         * ImageButton form it is only recorded.
         */
        public void selectItem(int i) {
            mSelectedItem = i;
            if (mSpinner != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mSpinner != null) {
                            mDisableListener = true;
                           	mSpinner.setSelection(mSelectedItem);
                           	mDisableListener = false;
                        }
                    }
                });
            }
        }

        /**
         * Reports 0 when nothing has been selected, so callers always get a usable index.
         */
        public int selectedItem() {
            return (mSelectedItem == -1) ? 0 : mSelectedItem;
        }

        public int itemCount() {
            return mItems.size();
        }

        /**
         * Reads from the bound adapter rather than mItems, so it returns "" while unbound. A null
         * item value also becomes "".
         */
        public String textItem(int i) {
            String result = "";
            if (mAdapter != null) {
                result = mAdapter.getItem(i).getValue();
            }
            if (result == null) {
                result = "";
            }
            ld("requested index " + i + " returning " + result);
            return result;
        }

        @Override
        public void setView(View v) {
            // A new adapter is created on every bind, including the ImageButton form, where it
            // backs the popup list.
            mAdapter = new ArrayAdapter<DropDownItem>(v.getContext(), R.layout.simple_list_item);
            if (v instanceof Spinner) {
                mSpinner = (Spinner)v;
                mSpinner.setAdapter(mAdapter);
            } else if (v instanceof ImageButton) {
                mButton = (ImageButton)v;
                mButton.setOnClickListener(this);
            } else {
                Log.e(LOG_TAG, "TDSelector setView with incompatible view");
            }
            ld("view added");
            mAdapter.clear();
            for (int i=0; i<mItems.size(); i++) {
                mAdapter.add(mItems.get(i));
            }
            // Selection, enabled state and visibility are replayed through the public setters,
            // which post their view changes to the UI thread.
            if (mSelectedItem != -1) {
               selectItem(mSelectedItem);
            }
            setEnabled(mEnabled);
            setVisible(mVisible);
            // The spinner listener is attached last, after the adapter is filled and the selection
            // replay has been posted.
            if (mSpinner != null) {
                mSpinner.setOnItemSelectedListener(this);
            }
        }

        @Override
        public void removeView() {
            mButton = null;
            mSpinner = null;
            mAdapter = null;
        }

        /**
         * Shared by the spinner and the popup list. A user choice closes the popup and reports the
         * selection to native code through mHandler.
         */
        public void onItemSelected (AdapterView<?> parent, View view, int position, long id) {
            mSelectedItem = position;
            if (!mDisableListener) {
                if (mPopupMenu != null && mPopupMenu.isShowing()) {
                    mPopupMenu.dismiss();
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        TDSelectorItemSelected(cObjectPointer);
                    }
                });
            }
        }

        public void onNothingSelected (AdapterView<?> arg0) {
        }

        public void onClick(View v) {
            ld("showing popup menu");
            // A new list and popup are built on every click, all backed by the current adapter.
            ListView lv = new ListView(mButton.getContext());

            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
            lv.setOnItemSelectedListener(this);

            mPopupMenu = new PopupWindow(mButton.getContext());
            mPopupMenu.setContentView(lv);
            // The width is a fixed 300 pixels and the height wraps the list. The opaque white
            // background gives the popup a visible backdrop.
            mPopupMenu.setWidth(300);
            mPopupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.argb(0xff, 0xff, 0xff, 0xff)));
            mPopupMenu.setFocusable(true);
            mPopupMenu.setTouchable(true);
            mPopupMenu.showAsDropDown(mButton);
        }

        /**
         * A tap in the popup list is handled the same way as a spinner selection.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected(parent, view, position, id);
        }
    }

    /**
     * Buttons
     */
    public class TDButton extends TDControl implements View.OnClickListener {
        /**
         * Common interface over plain Button, ImageButton (both wrapped in ButtonWrapper) and
         * TextButton. Null while unbound or while the button lives in the options menu.
         */
        private ButtonInterface mButton = null;
        /**
         * Display text, set by setText or setPhrase or taken from the layout on bind. getLabel
         * uses it for menu items.
         */
        private String mLabel = null;
        private boolean mEnabled = true;
        private boolean mVisible = true;

        public TDButton(long cObject, String viewTag) {
            super(cObject, viewTag);
            this.acceptedViewTypes.add(Button.class);
            this.acceptedViewTypes.add(TextButton.class);
            this.acceptedViewTypes.add(ImageButton.class);
        }

        public void setVisible(boolean visible) {
            this.mVisible = visible;
            ld("setting visibility to " + visible);
            if (activityInstance != null) {
                // An unbound button lives in the options menu. Rebuilding the menu lets
                // onPrepareOptionsMenu add or drop it according to isActive.
                if (this.mButton == null) {
                    // deal with menu options
                    activityInstance.runOnUiThread(new Runnable() {
                        public void run() {
                            if (activityInstance != null) {
                                activityInstance.refreshOptionsMenu();
                            }
                            setAssociatedViewVisibility(mVisible);
                        }
                    });
                } else {
                    activityInstance.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mButton != null) {
                                mButton.setVisibility(mVisible ? View.VISIBLE : View.GONE);
                                setAssociatedViewVisibility(mVisible);
                            }
                        }
                    });
                }
            }
        }

        public void setEnabled(boolean enabled) {
            this.mEnabled = enabled;
            ld("setting enabled to " + enabled);
            if (activityInstance != null) {
                if (this.mButton == null) {
                    // deal with menu options
                    activityInstance.runOnUiThread(new Runnable() {
                        public void run() {
                            if (activityInstance != null) {
                                activityInstance.refreshOptionsMenu();
                            }
                        }
                    });
                } else {
                    activityInstance.runOnUiThread(new Runnable() {
                        public void run() {
                            if (mButton != null) {
                                mButton.setEnabled(mEnabled);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Focus is requested only for a bound button. A request made while unbound is not
         * remembered.
         */
        public void setFocus() {
            if (mButton != null && activityInstance != null) {
                ld("requesting focus");
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mButton != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mButton.requestFocus();
                            }
                        }
                    }
                });
            }
        }

        public void setDefault() {
            if (this.mButton == null) {
            }
        }

        public void setText(String text) {
            this.mLabel = text;
            if (mButton != null && activityInstance != null) {
                ld("setting text to: " + text);
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mButton != null) {
                            mButton.setText(mLabel);
                        }
                    }
                });
            }
        }

        /**
         * Translated with the dialog's context on the calling thread, and stored as the label even
         * while unbound.
         */
        public void setPhrase(Object phrase) {
            final String display = KapiPhrase.getTranslation(mContext, (TDPhrase)phrase);
            ld("setting text to: " + display + 
                    " (phrase name: " + KapiPhrase.getPhraseName((TDPhrase)phrase) + ")");
            this.mLabel = display;
            if (mButton != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mButton != null) {
                            mButton.setText(mLabel);
                        }
                    }
                });
            }
        }

        public void setView(View v) {
            if (v instanceof Button) {
                mButton = new ButtonWrapper((Button) v);
            } else if (v instanceof ImageButton) {
                mButton = new ButtonWrapper((ImageButton) v);
            } else if (v instanceof TextButton) {
                mButton = (TextButton) v;
            } else {
                Log.e(LOG_TAG, "TDButton setView with incompatible view");
                return;
            }
            ld("added view");
            // With no label set yet, the layout's own text becomes the label. Otherwise the stored
            // label overwrites the layout text.
            if (this.mLabel == null){
                this.mLabel = this.mButton.getText().toString();
            } else {
                this.setText(this.mLabel);
            }
            // Visibility and enabled state are replayed after the click listener is attached. That
            // also applies them to the associated views.
            this.mButton.setOnClickListener(this);
            this.setVisible(mVisible);
            this.setEnabled(mEnabled);
        }

        @Override
        public void removeView() {
            mButton = null;
        }

        /**
         * Also called with a null view by goBack and by options-menu selection. Every path reports
         * the press to native code through mHandler.
         */
        public void onClick(View v) {
            ld("clicked");
            mHandler.post(new Runnable() {
                public void run() {
                    TDButtonButtonPressed(cObjectPointer);
                }
            });
        }

        /**
         * Falls back to a string resource named after the view tag. For example, the tag
         * "login_back" looks up R.string.login_back. If no such resource exists, getIdentifier
         * returns 0 and getString throws Resources.NotFoundException.
         */
        public String getLabel (Context c) {
            String label;

            if (this.mLabel != null) {
                label = this.mLabel;
            } else {
                int resId = c.getResources().getIdentifier(this.viewTag, "string", c.getPackageName());
                label = c.getResources().getString(resId);
            }

            return label;
        }

        /**
         * A button counts as usable only when it is both enabled and visible. goBack and the
         * options menu rely on this.
         */
        public boolean isActive() {
            return this.mEnabled && this.mVisible;
        }
    }

    /**
     * Wrapper for regular ol' buttons to expose the interface needed by the
     * Trick Dialog code
     */
    private class ButtonWrapper implements ButtonInterface {

        private View btn;

        public ButtonWrapper(Button btn) {
            this.btn = btn;
        }

        public ButtonWrapper(ImageButton btn) {
            this.btn = btn;
        }

        @Override
        public void setVisibility(int visibility) {
            this.btn.setVisibility(visibility);
        }

        @Override
        public void setEnabled(boolean enabled) {
            this.btn.setEnabled(enabled);
        }

        @Override
        public boolean requestFocus() {
            return this.btn.requestFocus();
        }

        /**
         * An ImageButton has no text, so text updates are ignored for it.
         */
        @Override
        public void setText(CharSequence text) {
            if (this.btn instanceof Button) {
                ((Button) this.btn).setText(text);
            }
        }

        @Override
        public Context getContext() {
            return this.btn.getContext();
        }

        @Override
        public CharSequence getText() {
            // An ImageButton reports empty text, so TDButton.setView adopts "" as its label.
            return (this.btn instanceof Button) ? ((Button) this.btn).getText() : "";
        }

        @Override
        public void setOnClickListener(View.OnClickListener listener) {
            this.btn.setOnClickListener(listener);
        }
    }


    /**
     * Text fields
     */
    public class TDTextField extends TDControl implements TextWatcher, View.OnFocusChangeListener  {
        private EditText mEditText = null;
        /**
         * Last text known on both sides. afterTextChanged compares against it so that only real
         * edits are reported.
         */
        private String mText = "";
        private TDPhrase mHighlight = null;
        private boolean mVisible = true;
        private boolean mEnabled = true;
        /**
         * Set when focus is requested while unbound. setView then replays the request.
         */
        private boolean mFocusRequested = false;

        public TDTextField(long cObject, String viewTag) {
            super(cObject, viewTag);
            this.acceptedViewTypes.add(EditText.class);
            ld("initialized");
        }

        public void setVisible(boolean visible) {
            this.mVisible = visible;
            ld(mVisible ? "showing" : "hiding");
            if (mEditText != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEditText != null) {
                            if (mVisible) {
                                mEditText.setVisibility(View.VISIBLE);
                            } else {
                                mEditText.setVisibility(View.GONE);
                            }
                            setAssociatedViewVisibility(mVisible);
                        }
                    }
                });
            }
        }

        public boolean isVisible() {
            return this.mVisible;
        }

        public void setEnabled(boolean enabled) {
            this.mEnabled = enabled;
            ld(mEnabled ? "enabling" : "disabling");
            if (mEditText != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEditText != null) {
                            mEditText.setEnabled(mEnabled);
                        }
                    }
                });
            }
        }


        /**
         * The flag is cleared only after the request has been posted. A request made while unbound
         * stays pending until setView.
         */
        public void selectAllAndSetFocus() {
            mFocusRequested = true;
            if (mEditText != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEditText != null) {
                            mEditText.selectAll();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mEditText.requestFocus();
                            }
                            InputMethodManager imm = (InputMethodManager)
                                    mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // Focus alone may not open the keyboard, so it is also asked to show
                            // implicitly.
                            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
                mFocusRequested = false;
            }
        }

        public void setReadOnly(boolean ro) {
            if (mEditText == null) {
            }
        }

        public boolean isReadOnly() {
            if (mEditText == null) {
            }
            return false;
        }

        public void setText(String utf8_text) {
            // Storing the text before the view update means afterTextChanged finds it equal to
            // mText. Text set from native code is therefore not echoed back as a change.
            this.mText = utf8_text;
            if (mEditText != null && activityInstance != null) {
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEditText != null) {
                            mEditText.setText(mText);
                        }
                    }
                });
            }
        }

        /**
         * Reads the live view, so an unbound field reports "", not the stored mText.
         */
        public String text() {
            return (mEditText == null) ? "" : mEditText.getText().toString();
        }

        public void highlight(Object phrase) {
            mHighlight = (TDPhrase) phrase;
            ld("highlight set to: " + KapiPhrase.getPhraseName(mHighlight));
            if (mEditText != null && activityInstance != null) {
                final String s = KapiPhrase.getTranslation(mEditText.getContext(), mHighlight);
                // An empty translation becomes null, which clears any error shown on the field.
                final String display = s.equals("") ? null : s;
                activityInstance.runOnUiThread(new Runnable() {
                    public void run() {
                        if (mEditText != null) {
                            mEditText.setError(display);
                        }
                    }
                });
            }
        }

        public void setView(View v) {
            if (v instanceof EditText) {
                mEditText = (EditText) v;
                ld("view added");
                // State is replayed before the listeners are attached, so the replayed text does
                // not trigger a change callback.
                setText(mText);
                setVisible(mVisible);
                setEnabled(mEnabled);
                if (mFocusRequested) {
                    selectAllAndSetFocus();
                }
                if (mHighlight != null) {
                    highlight(mHighlight);
                }
                mEditText.addTextChangedListener(this);
                mEditText.setOnFocusChangeListener(this);
                // The default typeface is applied on every bind, replacing any typeface set in the
                // layout.
                mEditText.setTypeface(Typeface.DEFAULT);
            } else {
                Log.e(LOG_TAG, "TDTextField setView with incompatible view");
            }
        }

        @Override
        public void removeView() {
            this.mEditText = null;
        }

        public void afterTextChanged(Editable arg0) {
            // Compares with mText so that programmatic setText calls and repeated callbacks with
            // unchanged text send nothing. Each real edit updates mText and is posted to mHandler.
            String currentText = mEditText.getText().toString();
            if (!currentText.equals(mText)) {
                ld("textChanged");
                mText = currentText;
                mHandler.post(new Runnable () {
                    public void run() {
                        TDTextFieldTextChanged(cObjectPointer);
                    }
                });
            }
        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        /**
         * Unlike the other events, text-complete is called directly on the UI thread that delivers
         * the focus change, not posted to mHandler.
         */
        public void onFocusChange(View arg0, boolean hasFocus) {
            ld("focus " + (hasFocus ? "gained" : "lost"));
            if (!hasFocus) {
        	    // Just lost focus: tell the native side editing is complete.
                TDTextFieldTextComplete(this.cObjectPointer);
            }
        }

    }

}
