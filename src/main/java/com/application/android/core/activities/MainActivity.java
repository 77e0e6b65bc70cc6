package com.application.android.core.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.android.core.Config;
import com.application.android.core.IInvitationCountDisplay;
import com.application.android.core.LockActivity;
import com.application.android.core.R;
import com.application.android.core.SecureOfficeTrial;
import com.application.android.core.Session;
import com.application.android.core.fragments.ActivityFragment;
import com.application.android.core.fragments.InvitationsFragment;
import com.application.android.core.fragments.SettingsFragment;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.provider.Invitations;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.ActivityService;
import com.application.android.core.services.InvitationService;
import com.application.android.core.services.KernelClasses;
import com.application.android.core.services.KernelService;
import com.application.android.core.utils.SimpleObserver;
import com.application.android.core.widget.SimpleActionbar;

/**
 * The main Activity of the Application. It contains the main navigation by
 * offering tabs
 */
public class MainActivity extends LockActivity implements IInvitationCountDisplay, View.OnClickListener, SimpleActionbar.TabSelectedListener {
  /**
   * Tag to identify debug log messages from this class
   */
  protected final String LOG_TAG = getClass().getSimpleName();

  /**
   * Flag to signal that SecureOffice (PICSEL) is not present
   */
  public static final int SECUREOFFICE_OFF = 0;
  
  public static final int SECUREOFFICE_TRIAL = 1;
  public static final int SECUREOFFICE_TRIAL_EXPIRED = 2;

  /**
   * Flag to signal that SecureOffice (PICSEL) is present and supported
   */
  public static final int SECUREOFFICE_ON = 3;
  
  public static int secureOfficeStatus = SECUREOFFICE_OFF;

  /**
   * the invitation observer gets responsible for updating the invitations
   * counter in the navigation menu
   */
  private SimpleObserver invitationObserver = null;
  
  /**
   * the activity observer gets responsible for updating the action counter
   */
  private SimpleObserver activityObserver = null;
  

  /**
   * reference to the Badge view shown on the Invitations tab (contains the
   * pending invitation count)
   */
  private ViewGroup invitationsBadge;

  /**
   * reference to the Badge view shown on the Activity tab (contains the new
   * action count)
   */
  private ViewGroup activityBadge;
  

  /**
   * stores the latest displayed activity count
   */
  public static int displayedActivities = 0;

  /**
   * reference to the activity instance
   */
  public static MainActivity instance = null;

  private int SPACES_TAB_ID    = -1;
  private int INVITATIONS_TAB_ID = -1;
  private int ACTIVITY_TAB_ID = -1;
  private int SETTINGS_TAB_ID = -1;
  
  
  public static SimpleActionbar actionbarInstance = null;

  private BackHandler mBackHandler = null;

  /**
   * Interface definition for a callback to be invoked back Activity (used in
   * fragment). The fragment needs to register the callback via
   * setBackHandler(BackHandler)
   */
  public interface BackHandler {

    /**
     * Called when the user presses the back button
     * 
     * @return boolean Return whether the event was consumed by the callback.
     *         Return true to signal that you handled the action.
     */
    public boolean handleBackPress();

  }

  /**
   * Called when the activity is first created. Sets up the views, the
   * observers, the SecureOffice state and the tabs.
   * 
   * @param savedInstanceState
   *          The saved instance state
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.main_activity);

    instance = this;

    // hide the "powered by" logo if display in main views is not enabled
    View backgroundLogo = findViewById(R.id.background_logo);
    // The logo is hidden only when the view exists in this layout and the show_background_logo
    // resource is false; otherwise it is left as inflated.
    if (backgroundLogo != null && !(getResources().getBoolean(R.bool.show_background_logo))) {
      backgroundLogo.setVisibility(View.GONE);
    }

    // Observers are created once per instance and reused across pause/resume; each one triggers a
    // fresh count whenever its content URI changes.
    if (invitationObserver == null) {
      invitationObserver = new SimpleObserver(Invitations.CONTENT_URI, new Runnable() {
        @Override
        public void run() {
          refreshInvitationCountDisplay();
        }
      });
    }
    if (activityObserver == null) {
      activityObserver = new SimpleObserver(Spaces.CONTENT_URI, new Runnable() {
        @Override
        public void run() {
          refreshActivityCount();
        }
      });
    }

    // Reset on every create, because the field is static and would otherwise keep the value set by
    // an earlier instance. If the viewer class cannot be loaded, the exception below leaves it at
    // SECUREOFFICE_OFF.
    MainActivity.secureOfficeStatus = MainActivity.SECUREOFFICE_OFF;
    try {
      // This only probes whether the viewer class is on the classpath; the loaded class is not
      // used.
      getClassLoader().loadClass("com.example.ue2fileviewer.PicselViewer");
      // The trial path is taken only when both conditions hold. Any other kernel state counts as a
      // full SECUREOFFICE_ON.
      if (KernelService.getApiVersion() >= 17 && !KernelService.hasFeature(0)) {
        SecureOfficeTrial.initialize(this);
        SecureOfficeTrial.displayInfoMessage(this);
        if (SecureOfficeTrial.hasExpired(this)) {
          MainActivity.secureOfficeStatus = MainActivity.SECUREOFFICE_TRIAL_EXPIRED;
          // For an expired trial, an upgrade button is inserted at index 0 of layout_root so it
          // sits above everything else. onClick recognises it by BUY_LICENCE_BTN_ID.
          Button but = new Button(this);
          but.setId(BUY_LICENCE_BTN_ID);
          but.setText(R.string.so_trial_upgrade_license);
          but.setTextAppearance(this, android.R.style.TextAppearance_Large_Inverse);
          but.setBackgroundResource(R.drawable.button_green);
          but.setOnClickListener(this);
          but.setPadding(1, 1, 1, 1);
          ((LinearLayout) findViewById(R.id.layout_root)).addView(but, 0);
        } else {
          MainActivity.secureOfficeStatus = MainActivity.SECUREOFFICE_TRIAL;
        }

      } else {
        MainActivity.secureOfficeStatus = MainActivity.SECUREOFFICE_ON;
      }

    } catch (ClassNotFoundException e) {
      // SecureOffice viewer is not available
    }

    KernelService.updateSyncState(this);

    actionbarInstance = (SimpleActionbar) findViewById(R.id.custom_actionbar);
    // Tab ids come from the order of addTab calls. onTabSelected and onBackPressed compare against
    // these fields, so they must be assigned before any tab is selected.
    SPACES_TAB_ID = actionbarInstance.addTab(R.string.tab_spaces, MainActivity.this);
    // Badges start at 0 and are therefore hidden until the counting tasks started in onResume
    // report real values.
    invitationsBadge = getBadgeView(0);
    INVITATIONS_TAB_ID = actionbarInstance.addTab(R.string.tab_invitations, invitationsBadge, this);

    activityBadge = getBadgeView(0);
    ACTIVITY_TAB_ID = actionbarInstance.addTab(R.string.tab_activity, activityBadge, this);

    SETTINGS_TAB_ID = actionbarInstance.addTab(R.string.tab_settings, MainActivity.this);
  }

  /**
   * Called to do final clean-up before the activity instance is destroyed.
   * Resets the selected tab if the activity is finishing.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters this instance, which acts as an invitation count display, before the static
    // instance reference is dropped.
    Session.getInstance().removeInvitationCountDisplay(this);
    instance = null;
    // The action bar is held in a static field and outlives this instance. Its selection is
    // cleared only when the activity really finishes, not on a configuration change.
    if (isFinishing()) {
      Config.logd(getClass(), "resetting selected tab (activity destroyed)");
      actionbarInstance.setSelectedTab(-1);
    }
  }

  /**
   * Called when the activity comes to the foreground.
   */
  @SuppressLint("NewApi")
  @Override
  public void onResume() {
    super.onResume();

    // activate the observer (will trigger the invitationCount display update)
    // note: Additional events may happen while the kernel starts up
    invitationObserver.enable(this);
    activityObserver.enable(this);
    this.refreshInvitationCountDisplay();
    this.refreshActivityCount();
  }

  /**
   * Called when the activity goes to the background. Deactivates the observers.
   */
  @Override
  public void onPause() {

    // while the app is in the background, the count changes will not be used to
    // update the invitation count display
    // deactivating the observer is possible, because we reevaluate the current
    // invitation count when the observer is activated again
    invitationObserver.disable(this);

    // deactivate the activity count observer
    activityObserver.disable(this);

    super.onPause();
  }

  /**
   * this automatically updates the invitation counter in the navigation menu
   */
  @Override
  public void refreshInvitationCountDisplay() {
    // A new task is created per call because an AsyncTask instance can be executed only once.
    GetInvitationCountTask taskCount = new GetInvitationCountTask();
    taskCount.execute();
  }

  /**
   * schedules a task that counts the current actions
   */
  public void refreshActivityCount() {
    RefreshActivityCountTask countActions = new RefreshActivityCountTask();
    countActions.execute();
  }

  /**
   * Asynchronous task to get the invitation counter
   */
  private class GetInvitationCountTask extends AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... params) {
      InvitationService.checkForInvitations();
      return InvitationService.getInvitationCount();
    }

    @Override
    protected void onPostExecute(Integer invitationCount) {
      // The existing badge view is updated in place, so the view already attached to the tab shows
      // the new count; refresh() then redraws the bar.
      MainActivity.this.invitationsBadge = getBadgeView(invitationCount.intValue(), MainActivity.this.invitationsBadge);
      actionbarInstance.refresh();
    }
  }

  /**
   * asynchronous task that calls for the ActivityService getFileList() to count
   * the most recent actions
   */
  private class RefreshActivityCountTask extends AsyncTask<Void, Void, Integer> {

    @Override
    protected Integer doInBackground(Void... params) {
      // The timestamp is divided by 1000 below, so the service gets seconds. For example, 1500000
      // becomes 1500.
      long maximumAge = ActivityFragment.getLastAcknowledgedTimestamp();
      Config.logd(this.getClass(), "highlighting changes since %d", maximumAge);
      // only the newest 200 changes are counted
      KernelClasses.ChangeList changes = ActivityService.getFileList(maximumAge / 1000, 200);
      return changes.getCount();
    }

    @Override
    protected void onPostExecute(Integer activityCount) {
      MainActivity.this.activityBadge = getBadgeView(activityCount.intValue(), MainActivity.this.activityBadge);
      // Kept in a public static field so the latest shown count is readable without this instance.
      displayedActivities = activityCount;
      actionbarInstance.refresh();
    }
  }

  /**
   * Create a new badge View containing the provided counter.
   * 
   * @param count
   *          the number to show inside the badge
   * @return the badge view
   */
  private ViewGroup getBadgeView(int count) {
    return getBadgeView(count, null);
  }

  /**
   * Create the badge View containing the provided counter. If the given View
   * is null, a new badge view is created.
   * 
   * @param count
   *          the number to show inside the badge
   * @param view
   *          The badge view to refresh
   * @return the badge view
   */
  private ViewGroup getBadgeView(int count, ViewGroup view) {
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.CENTER_VERTICAL;
    if (view == null) {
      view = (ViewGroup) getLayoutInflater().inflate(R.layout.tab_badge, null);
    }
    TextView countDisplay = (TextView) view.findViewById(R.id.badge);
    // A count of 0 hides the number entirely. Any other value, e.g. 7, is shown as the text "7".
    if (count == 0) {
      countDisplay.setVisibility(View.GONE);
    } else {
      countDisplay.setText(count + "");
      countDisplay.setVisibility(View.VISIBLE);
    }

    // Layout params are reapplied on every call, so a reused view keeps its vertical centring.
    view.setLayoutParams(layoutParams);
    return view;
  }

  /**
   * Plain id given to the dynamically created upgrade button; onClick matches clicks against it.
   */
  private static final int BUY_LICENCE_BTN_ID = 1;

  private void printBackStack() {
    System.out.println("BackStack entries:");
    FragmentManager fragMan = getSupportFragmentManager();
    // Prints from the newest entry (top of stack) down to the oldest.
    for (int i = (fragMan.getBackStackEntryCount() - 1); 0 <= i; --i) {
      FragmentManager.BackStackEntry e = fragMan.getBackStackEntryAt(i);
      System.out.println("--" + e.getName());

    }
    System.out.println("End of stack");
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == BUY_LICENCE_BTN_ID) {
      Intent upgradeInfo = new Intent(Intent.ACTION_VIEW);
      upgradeInfo.setData(Uri.parse(KernelService.getUpgradeUrl()));
      startActivity(upgradeInfo);
    }

  }

  /**
   * Register a callback to be invoked when the user presses the back key. Only
   * one callback can be registered at a time. Pass null to remove a previously
   * registered callback.
   * 
   * @param handler
   *          the callback object
   */
  public void setBackHandler(BackHandler handler) {
    mBackHandler = handler;
  }

  /**
   * Called when the back key is pressed. If a fragment has registered a back
   * handler (via {@link #setBackHandler(BackHandler)}), it is asked to handle
   * the event. Otherwise a tab switch is reverted or the activity is finished.
   */
  @Override
  public void onBackPressed() {
    if(LockActivity.blockUi == true) {
      finish();
      return;
    }
    // try to handle the back press by the back handler
    // (overriding the default implementation)
    if (mBackHandler == null || !mBackHandler.handleBackPress()) {

      // default implementation (no child tab view is present)
      FragmentManager fragMan = getSupportFragmentManager();
      int backStackCount = fragMan.getBackStackEntryCount();
      if (backStackCount > 0) {
        // Only the topmost entry decides the behaviour. Its name was written by onTabSelected.
        String backStackName = fragMan.getBackStackEntryAt(fragMan.getBackStackEntryCount() - 1).getName();
        if (backStackName.startsWith("tabswitch_from_")) {

          int currentTab = actionbarInstance.getSelectedTabId();
          // The suffix is the id of the tab that was active before the switch, e.g.
          // "tabswitch_from_2" gives 2.
          int nextTab = Integer.parseInt(backStackName.substring("tabswitch_from_".length()));
          // Back on the spaces tab closes the activity instead of reverting to an earlier tab.
          if(currentTab == SPACES_TAB_ID) {
            finish();
          } else {
            // Pops the tab-switch entry, then reselects the tab it recorded.
            fragMan.popBackStack();
            actionbarInstance.setSelectedTab(nextTab);
            actionbarInstance.refresh();
          }
        }
        else {
          // Entries not created by a tab switch fall back to the default back behaviour.
          super.onBackPressed();
        }
      } else {
        // With an empty back stack there is nothing to revert, so back closes the activity.
        finish();
      }
    }
  }

  // callback triggered by the SimpleActionbar after a tab is selected
  @Override
  public void onTabSelected(int previousTabId, int id) {
    // prepare fragment
    android.support.v4.app.Fragment fragment = null;
    if(id == SPACES_TAB_ID) {
      // create argument bundle
      Bundle args = new Bundle();
      args.putString("uri", Spaces.CONTENT_URI.toString());
      args.putStringArray("projection", Spaces.COLUMNS);
      args.putBoolean("showActions", true);
      args.putString("name", getString(R.string.tab_spaces));

      fragment = new SpacesFragment();
      fragment.setArguments(args);
    } else if(id == INVITATIONS_TAB_ID){
      fragment = new InvitationsFragment();
    } else if(id == ACTIVITY_TAB_ID) {
      fragment = new ActivityFragment();
    } else if(id == SETTINGS_TAB_ID) {
      fragment = new SettingsFragment();
    }

    FragmentManager fragMan = getSupportFragmentManager();

    // if a detail view is present in stack, jump back before it
    fragMan.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    // jump back to previous spaces state before entering spaces
    fragMan.popBackStack(SpacesFragment.FRAGMENT_TAG + "_subStack", FragmentManager.POP_BACK_STACK_INCLUSIVE);

    // replace fragment on root android level
    FragmentTransaction ft = fragMan.beginTransaction();
    ft.replace(android.R.id.tabcontent, fragment);
    // store selected tabId to jump back to it in back handler
    ft.addToBackStack("tabswitch_from_" + previousTabId);
    ft.commit();
  }

  /**
   * Holds a tab label and the fragment instance shown for it
   */
  public class TabTag {

    private String label;
    private Fragment currentInstance;

    /**
     * Constructor
     * 
     * @param lbl
     *          The label of the Tab
     */
    public TabTag(String lbl) {
      label = lbl;
      currentInstance = null;
    }

    public void setInstance(Fragment f) {
      currentInstance = f;
    }

    public Fragment getInstance() {
      return currentInstance;
    }

    public String getLabel() {
      return label;
    }
  }
}
