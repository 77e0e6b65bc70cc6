package com.application.android.core.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.fragments.UploadFragment;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.UserService;

/**
 * This Activity serves to pick a target folder and to start the upload
 */
public class SendActivity extends FragmentActivity implements View.OnClickListener {

  /**
   * protocol to navigate on pages
   */
  private interface WizardFragment {
    /**
     * The activity's navigation buttons map onto these methods. onClick and invalidateButtons cast
     * whatever fragment is in tabcontent to this interface, so every page shown there must
     * implement it.
     */
    public boolean hasNext();

    public boolean hasPrev();

    public void showNext();

    public void showPrev();
  }

  /**
   * fragment containing the start upload button and a progress bar
   */
  public static class UploadProgressFragment extends UploadFragment implements WizardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      // Buttons are re-evaluated once the view exists, since the new page now decides which
      // buttons are enabled.
      super.onViewCreated(view, savedInstanceState);
      // update button state after fragment has been created
      ((SendActivity) getActivity()).invalidateButtons();
    }

    @Override
    public boolean hasPrev() {
      // Going back is allowed only before the upload has started.
      return !isRunning && !isFinished;
    }

    @Override
    public boolean hasNext() {
      // Next is enabled before starting, to start the upload, and after finishing, to close the
      // activity. It is disabled only while the upload is running.
      return !isRunning || isFinished;
    }

    @Override
    public void showPrev() {
      FragmentManager fragMan = getFragmentManager();
      // Pops back to the folder chooser when possible; on the first page this closes the activity.
      if (fragMan.getBackStackEntryCount() > 0) {
        // if possible, go to previous page
        fragMan.popBackStack();
      } else {
        // no previous page exists -> cancel or finish activity
        getActivity().finish();
      }
    }

    @Override
    public void showNext() {
      // button is used for start or finish
      if (isRunning || isFinished) {
        getActivity().finish();
      } else {
        startUpload();
      }
    }

    @Override
    public void notifyDataSetChanged() {
      // Upload state changes can flip isRunning/isFinished, so the button state is recomputed.
      super.notifyDataSetChanged();
      ((SendActivity) getActivity()).invalidateButtons();
    }
  }

  /**
   * fragment containing the space selection
   */
  public static class ChooseFolderFragment extends SpacesFragment implements WizardFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // update button state after fragment has been created
      ((SendActivity) getActivity()).invalidateButtons();
    }

    @Override
    public boolean hasPrev() {
      // Always enabled; with an empty back stack, showPrev closes the activity.
      return true;
    }

    @Override
    public boolean hasNext() {
      // Next is enabled only while isInSpacesMode() is false.
      return !isInSpacesMode();
    }

    @Override
    public void showPrev() {
      FragmentManager fragMan = getFragmentManager();
      if (fragMan.getBackStackEntryCount() > 0) {
        // if possible, go to previous page
        fragMan.popBackStack();
      } else {
        // no previous page exists -> cancel or finish activity
        getActivity().finish();
      }
    }

    @Override
    public void showNext() {
      Intent intent = getActivity().getIntent();

      // create Fragment for the next view
      FragmentManager fragMan = getFragmentManager();
      UploadFragment uploadFrag = new UploadProgressFragment();
      // Passes the chosen space and path plus the action and extras of the intent that started
      // this activity.
      uploadFrag.init(getSpaceId(), getPath(), intent.getAction(), intent.getExtras());

      // show the upload page
      FragmentTransaction ft = fragMan.beginTransaction();
      ft.replace(android.R.id.tabcontent, uploadFrag, UploadFragment.FRAGMENT_TAG);
      // Added to the back stack so Prev on the upload page returns to the folder chooser.
      ft.addToBackStack("UploadFilesFragment");
      ft.commit();
    }
  }
  
  /**
   * Buttons to navigate within the wizard (progress/space selection)
   */
  private Button buttonNext, buttonPrev;

  /**
   * Called when the activity is first created. Sets up the window, the
   * navigation buttons and the folder selection.
   * 
   * @param savedInstanceState
   *          The saved instance state
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // leave if a login is required
    if (UserService.isLoginRequired()) {
        // finish() does not return from onCreate, so the setup below still runs and the activity
        // closes afterwards.
        Toast.makeText(this, R.string.upload_login_required, Toast.LENGTH_SHORT).show();
        finish();
    }
    super.onCreate(savedInstanceState);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // must be called before setContentView()
      requestWindowFeature(Window.FEATURE_LEFT_ICON);
    }
    // Older platforms show no title bar at all instead of a title with an icon.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // load layout for the dialog
    setContentView(R.layout.dialog_send);

    // handle device differences (title icon + layout size)
    final Window window = getWindow();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // The left icon can be set only after setContentView, and only where the feature was
      // requested above.
      window.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
    }
    // wrap content width, match parent height
    window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    // get the next/prev buttons
    buttonNext = (Button) findViewById(R.id.button_next);
    buttonNext.setOnClickListener(this);
    buttonPrev = (Button) findViewById(R.id.button_prev);
    buttonPrev.setOnClickListener(this);

    // After recreation the fragment manager restores the page that was shown.
    if (savedInstanceState != null) {
      return;
    }

    // prepare arguments for the spaces navigator
    final Bundle bundle = new Bundle();
    bundle.putString("name", getString(R.string.tab_spaces));

    // create the fragment
    ChooseFolderFragment fragSpaces = new ChooseFolderFragment();
    fragSpaces.init(Spaces.CONTENT_URI, Spaces.COLUMNS, bundle, false);

    // show the fragment
    FragmentManager fragMan = getSupportFragmentManager();
    FragmentTransaction ft = fragMan.beginTransaction();
    // Not added to the back stack, so this is the first page. Prev on it finds an empty stack and
    // finishes the activity.
    ft.replace(android.R.id.tabcontent, fragSpaces, ChooseFolderFragment.FRAGMENT_TAG);
    ft.commit();
  }

  /**
   * Listen for button click event (to trigger the fragment specific
   * navigation)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // get visible fragment
    WizardFragment fragWizard = (WizardFragment) getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);

    if (v.getId() == R.id.button_next) {
      fragWizard.showNext();
    } else if (v.getId() == R.id.button_prev) {
      fragWizard.showPrev();
    }
  }

  /**
   * invalidate button state
   */
  public void invalidateButtons() {
    // get visible fragment
    WizardFragment fragWizard = (WizardFragment) getSupportFragmentManager().findFragmentById(android.R.id.tabcontent);

    // adjust button state
    buttonPrev.setEnabled(fragWizard.hasPrev());
    buttonNext.setEnabled(fragWizard.hasNext());
  }
}
