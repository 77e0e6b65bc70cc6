/*
 * Builds and drives a settings screen that shows app and kernel versions, account and licence
 * details, cache usage, transfer counts, and sync, network and registration server status. The
 * same screen offers actions: change password or licence, change PIN, pick a lock timeout, clear
 * the cache, view logs, open help pages and log out. onCreateView wires every view and fills in
 * what KernelService reports synchronously. updateStatsDisplay then starts AsyncTasks that fill in
 * the cache size and server status later. While resumed, the fragment listens for preference
 * changes to keep the lock timeout label current and publishes itself through a static field. Open
 * PIN and timeout dialogs are saved in onSaveInstanceState and rebuilt on the next onCreateView.
 */
package com.application.android.core.fragments;

import java.io.File;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.android.core.AuthPrefs;
import com.application.android.core.EventHandler;
import com.application.android.core.R;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.UserService;
import com.application.android.core.utils.ContextUtils;
import com.application.android.core.utils.FileUtils;
import com.application.android.core.utils.TextUtils;
import com.application.android.core.widget.PinDialog;
import com.application.android.core.widget.TextProgressBar;

public class SettingsFragment extends Fragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Set in onResume and cleared in onPause, so it holds this fragment only while it is resumed;
	 * callers must expect null at any other time.
	 */
	public static SettingsFragment instance;
	
	public static final String FRAGMENT_TAG = SettingsFragment.class.getSimpleName();
	private final String LOG_TAG = getClass().getSimpleName();
	/**
	 * Bundle key under which the timeout dialog's own saved state is stored and later looked up in
	 * onCreateView.
	 */
	private final static String SAVED_TIMEOUT_DIALOG = "saved_timeout_dialog";

	/**
	 * Lock timeouts in milliseconds, listed in the order the dialog shows them. 0 means lock
	 * immediately, -1 means never, and the rest are whole minutes, e.g. 5 * 60 * 1000 = 300000 for
	 * five minutes; getTimeoutString turns each value into its label.
	 */
	private final static Long[] LOCK_TIMEOUTS = new Long[] {0L, 1 * 60L * 1000L, 2 * 60L * 1000L, 5 * 60L * 1000L, 10 * 60L * 1000L, 15 * 60L * 1000L, -1L};

	private Button logout;

	private TextView viewVersion, viewKernel, viewDistributor, viewUser, viewEmail, viewLicence, viewTimeout, viewCacheUsed, viewRegServer,
					viewNetwork, viewSyncStatus, viewDeleteCacheMessage;
	private TextProgressBar uploadsBar, downloadsBar;
	private ProgressBar viewCacheUsedProgress, viewRegServerProgress, viewDeleteCacheProgress;
	private CheckBox viewSyncMode;

	private View actionLogs;
	private View actionTimeout;
	private View actionCode;
	private View actionForum;
	private View actionTutorial;
	private View actionFaq;

	private TextView helpHeader;

	private Button viewDeleteCache;
	private Button viewDeleteCacheCancel;

	private PinDialog mPinDialog;
	private Dialog mTimeoutDialog;

	private Button changePassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.settings_fragment, container, false);

		changePassword = (Button) resultView.findViewById(R.id.change_password);
		// When the kernel does not allow setting a password, the whole row is hidden through the
		// button's parent, so the layout must wrap the button directly in a LinearLayout or the
		// cast fails.
		if (KernelService.canSetPassword()) {
			changePassword.setOnClickListener(this);
		} else {
			((LinearLayout) changePassword.getParent()).setVisibility(View.GONE);
		}

		viewVersion = (TextView) resultView.findViewById(R.id.app_version);
		viewKernel = (TextView) resultView.findViewById(R.id.kernel_version);
		viewDistributor = (TextView) resultView.findViewById(R.id.distributor);
		// A resource flag decides whether the distributor row is shown; as with the password row,
		// the parent is assumed to be a LinearLayout.
		if (!getActivity().getResources().getBoolean(R.bool.show_user_distributor)) {
			((LinearLayout) viewDistributor.getParent()).setVisibility(View.GONE);
		}
		viewCacheUsed = (TextView) resultView.findViewById(R.id.cache_used);
		viewCacheUsedProgress = (ProgressBar) resultView.findViewById(R.id.cache_used_spinner);
		viewDeleteCache = (Button) resultView.findViewById(R.id.delete_cache);
		viewDeleteCacheCancel = (Button) resultView.findViewById(R.id.delete_cache_cancel);
		viewDeleteCacheProgress = (ProgressBar) resultView.findViewById(R.id.clear_cache_spinner);
		viewDeleteCacheMessage = (TextView) resultView.findViewById(R.id.clear_cache_message);

		viewUser = (TextView) resultView.findViewById(R.id.user_name);
		viewEmail = (TextView) resultView.findViewById(R.id.user_email);
		viewLicence = (TextView) resultView.findViewById(R.id.user_licence);

		viewTimeout = (TextView) resultView.findViewById(R.id.lock_intervall);

		uploadsBar = (TextProgressBar) resultView.findViewById(R.id.uploads_bar);
		// Both progress bars copy the version label's text size so their overlaid text matches the
		// surrounding rows.
		uploadsBar.setTextSize(viewVersion.getTextSize());
		downloadsBar = (TextProgressBar) resultView.findViewById(R.id.downloads_bar);
		downloadsBar.setTextSize(viewVersion.getTextSize());

		viewRegServer = (TextView) resultView.findViewById(R.id.regserver_status);
		viewRegServerProgress = (ProgressBar) resultView.findViewById(R.id.regserver_status_spinner);
		viewNetwork = (TextView) resultView.findViewById(R.id.network_status);
		viewSyncStatus = (TextView) resultView.findViewById(R.id.sync_status);
		viewSyncMode = (CheckBox) resultView.findViewById(R.id.sync_mode);
		// Checked means SYNC_MODE_WIFI (sync on Wi-Fi only), which onCheckedChanged writes; a
		// missing preference defaults to it and so shows as checked.
		viewSyncMode.setChecked(AuthPrefs.getInt(AuthPrefs.SYNC_MODE, AuthPrefs.SYNC_MODE_WIFI) == AuthPrefs.SYNC_MODE_WIFI);
		// The listener is attached only after setChecked, so restoring the box from the preference
		// does not fire onCheckedChanged and write the same value back.
		viewSyncMode.setOnCheckedChangeListener(this);


		// Any failure while reading the package version is logged, and the row shows a "not
		// available" text instead of failing the screen.
		try {
			final Context context = getActivity();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			viewVersion.setText(packageInfo.versionName);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error retrieving version name!", e);
			viewVersion.setText(getString(R.string.settings_not_available));
		}
		viewKernel.setText(KernelService.getKernelVersion());

		viewDistributor.setText(KernelService.getDistributor());


		// -1 means the kernel has not reported a size yet. Otherwise a raw figure of online cache
		// minus offline cache is shown until GetCacheUsedTask replaces it with a formatted size.
		int cacheUsed = KernelService.getCacheInUse();
		if (cacheUsed == -1) {
			viewCacheUsed.setText(R.string.unknown);
		} else {
			viewCacheUsed.setText(cacheUsed - KernelService.getOfflineCacheInUse() + "");
		}
		viewDeleteCache.setOnClickListener(this);
		viewDeleteCacheCancel.setOnClickListener(this);


		String userName = KernelService.getUserName();
		String userEmail = KernelService.getUserEmail();

		String userLicence = "";
		// Feature 0 overrides the licence code. A licence code outside 0 to 3 leaves the label
		// empty.
		if (KernelService.hasFeature(0)) {
			userLicence = getString(R.string.settings_licence_type_secureoffice);
		} else {
			switch (KernelService.getUserLicense()) {
				case 0:
					userLicence = getString(R.string.settings_licence_type_free);
					break;
				case 1:
					userLicence = getString(R.string.settings_licence_type_personal);
					break;
				case 2:
					userLicence = getString(R.string.settings_licence_type_professional);
					break;
				case 3:
					userLicence = getString(R.string.settings_licence_type_enterprise);
					break;
			}
		}

		viewUser.setText(userName);
		viewEmail.setText(userEmail);
		viewLicence.setText(userLicence);

		LinearLayout licenceLayout = (LinearLayout) resultView.findViewById(R.id.licencetype_container);
		licenceLayout.setOnClickListener(this);

		logout = (Button) resultView.findViewById(R.id.logout);
		logout.setOnClickListener(this);

		// When the account name is the email itself, the email row would repeat it, so that row is
		// hidden.
		if (userName.equals(userEmail)) {
			LinearLayout parent = (LinearLayout) viewEmail.getParent();
			parent.setVisibility(View.GONE);
		}

		actionLogs = resultView.findViewById(R.id.action_logs);
		actionLogs.setOnClickListener(this);
		actionTimeout = resultView.findViewById(R.id.action_intervall);
		actionTimeout.setOnClickListener(this);
		actionCode = resultView.findViewById(R.id.action_code);
		actionCode.setOnClickListener(this);

		helpHeader = (TextView) resultView.findViewById(R.id.settings_help_header);
		actionForum = resultView.findViewById(R.id.action_forum);
		actionForum.setOnClickListener(this);
		actionTutorial = resultView.findViewById(R.id.action_tutorial);
		actionTutorial.setOnClickListener(this);
		actionFaq = resultView.findViewById(R.id.action_faq);
		actionFaq.setOnClickListener(this);
		
		if (!getResources().getBoolean(R.bool.show_help_items)) {
			helpHeader.setVisibility(View.GONE);
			actionForum.setVisibility(View.GONE);
			actionTutorial.setVisibility(View.GONE);
			actionFaq.setVisibility(View.GONE);
		}

		// The preference listener is only registered in onResume, so it is called once by hand
		// here to fill the timeout label from the stored value.
		onSharedPreferenceChanged(AuthPrefs.getSharedPrefs(), AuthPrefs.LOCK_TIMEOUT);

		// Dialog state comes from onSaveInstanceState. The PIN dialog is rebuilt from its own
		// bundle, while the timeout dialog is rebuilt and shown again with its saved state.
		if (savedInstanceState != null) {

			Bundle savedPinDialog = savedInstanceState.getBundle("saved_pin_dialog");
			if (savedPinDialog != null) {
				mPinDialog = new PinDialog(getActivity(), savedPinDialog);
			}
			
			Bundle savedTimeoutDialog = savedInstanceState.getBundle(SAVED_TIMEOUT_DIALOG);
			if (savedTimeoutDialog != null) {
				showTimeoutDialog(savedTimeoutDialog);
			}
		}
		
		updateStatsDisplay();
		
		return resultView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AuthPrefs.getSharedPrefs().registerOnSharedPreferenceChangeListener(this);
		
		instance = this;
		
		// Refreshes the kernel's sync state each time the screen becomes visible;
		// updateStatsDisplay reads it back through getSyncState.
		KernelService.updateSyncState(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		AuthPrefs.getSharedPrefs().unregisterOnSharedPreferenceChangeListener(this);
		
		instance = null;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.action_intervall) {
			showTimeoutDialog(null);
		} else if (view.getId() == R.id.action_code) {
			showPinDialog();
		} else if (view.getId() == R.id.action_forum) {
			showUri(KernelService.getForumUrl());
		} else if (view.getId() == R.id.action_tutorial) {
			showUri(KernelService.getTutorialUrl());
		} else if (view.getId() == R.id.action_faq) {
			showUri(KernelService.getFaqUrl());
		} else if (view.getId() == R.id.action_logs) {
			KernelService.copyLogs(getActivity());
		} else if (view.getId() == R.id.change_password) {
			// Popping every "DetailFragment" entry inclusively before adding a new one keeps at
			// most one detail screen on the back stack. commit only schedules the transaction, so
			// init runs on the new instance before it is attached. Exceptions are printed and
			// ignored.
			try {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment frag = new ChangePasswordFragment();
				fragmentTransaction.replace(R.id.detail_pane, frag);
				fragmentTransaction.addToBackStack("DetailFragment");
				fragmentTransaction.commit();
				
				((ChangePasswordFragment)frag).init(ChangePasswordFragment.MODE_NORMAL);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (view.getId() == R.id.delete_cache) {
			// Both the external and the internal Android cache directories are deleted before the
			// display refresh, so GetCacheUsedTask measures them after deletion. The kernel
			// cleanup then runs on its own; updateStatsDisplay shows its progress while
			// EventHandler.cacheCleanupDone is below cacheCleanupGoal.
			File cacheDir = ContextUtils.getExternalCacheDir(getActivity());
			FileUtils.deleteDir(cacheDir);
			
			cacheDir = getActivity().getCacheDir();
			FileUtils.deleteDir(cacheDir);
			updateStatsDisplay();
			
			KernelService.startCacheCleanup();
		}else if (view.getId() == R.id.delete_cache_cancel) {
			
			KernelService.finishCacheCleanup();
		}else if (view.getId() == R.id.logout) {
			UserService.logout(getActivity(), true);
		} else if (view.getId() == R.id.licencetype_container) {
			try {
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				fragmentManager.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				Fragment frag = new ChangeLicenceFragment();
				fragmentTransaction.replace(R.id.detail_pane, frag);
				fragmentTransaction.addToBackStack("DetailFragment");
				fragmentTransaction.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Comparing from the constant side keeps a null key from throwing.
		if (AuthPrefs.LOCK_TIMEOUT.equals(key)) { // clear() reports a null key
			// A missing value reads as -1, which getTimeoutString shows as "never".
			final long currentValue = sharedPreferences.getLong(key, -1);
			viewTimeout.setText(getTimeoutString(currentValue));
		}
	}

	private void showPinDialog() {
		mPinDialog = new PinDialog(getActivity(), null);
		mPinDialog.authenticate_changePIN();
	}

	public void updateStatsDisplay(){
		updateStatsDisplay(true);
	}
	/**
	 * Transfer bars show done/total, e.g. 3 of 10 downloads gives the text "3/10", max 10 and
	 * progress 3; setMax runs before setProgress so the progress is not clipped to an old maximum.
	 * Each call starts a new GetCacheUsedTask. Passing false skips the connectivity check and the
	 * registration server query.
	 */
	public void updateStatsDisplay(boolean updateServerInfo) {
		// Downloads
		downloadsBar.setText(EventHandler.getDownloaded() + "/" + EventHandler.getDownloading());
		downloadsBar.setMax(EventHandler.getDownloading());
		downloadsBar.setProgress(EventHandler.getDownloaded());

		uploadsBar.setText(EventHandler.getUploaded() + "/" + EventHandler.getUploading());
		uploadsBar.setMax(EventHandler.getUploading());
		uploadsBar.setProgress(EventHandler.getUploaded());

		// Initialize Async Task

		GetCacheUsedTask getCacheUsed = new GetCacheUsedTask(viewCacheUsed, viewCacheUsedProgress, getActivity());
		getCacheUsed.execute();

		// While a cleanup is running, the delete button is swapped for the cancel button, a
		// spinner and a message; otherwise the reverse.
		if (EventHandler.cacheCleanupDone < EventHandler.cacheCleanupGoal) {
			viewDeleteCache.setVisibility(View.GONE);
			viewDeleteCacheCancel.setVisibility(View.VISIBLE);
			viewDeleteCacheProgress.setVisibility(View.VISIBLE);
			viewDeleteCacheMessage.setVisibility(View.VISIBLE);
		} else {
			viewDeleteCache.setVisibility(View.VISIBLE);
			viewDeleteCacheCancel.setVisibility(View.GONE);
			viewDeleteCacheProgress.setVisibility(View.GONE);
			viewDeleteCacheMessage.setVisibility(View.GONE);
		}
		
		if (KernelService.getSyncState()){
			viewSyncStatus.setTextColor(Color.GREEN);
			viewSyncStatus.setText(R.string.on);
		}else{
			viewSyncStatus.setTextColor(Color.RED);
			viewSyncStatus.setText(R.string.off);
		}
		//only do this if explicitly wanted
		if (updateServerInfo){
			// A null active network counts as offline, the same as a network that is not
			// connected.
			ConnectivityManager connectionManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				viewNetwork.setTextColor(Color.GREEN);
				viewNetwork.setText(R.string.online);
			} else {
				viewNetwork.setTextColor(Color.RED);
				viewNetwork.setText(R.string.offline);
			}
	
			IsRegserverOnlineTask checkServer = new IsRegserverOnlineTask(viewRegServer, viewRegServerProgress);
			checkServer.execute();
		}
	}

	/**
	 * Computes the cache size shown on screen. The constructor runs on the caller's thread and
	 * measures both Android cache directories there, casting each total to int. doInBackground
	 * adds the kernel's own figure later.
	 */
	private static class GetCacheUsedTask extends AsyncTask<Void, Void, Integer> {

		private TextView cacheUsedView;
		private ProgressBar progress;
		private int androidCacheUsed = 0; // Size of cache used by Android native API

		public GetCacheUsedTask(TextView cacheUsedView, ProgressBar progress, Context context) {
			this.cacheUsedView = cacheUsedView;
			this.progress = progress;
			File cacheDir = ContextUtils.getExternalCacheDir(context);
			if (cacheDir.exists()){
				androidCacheUsed += (int) org.apache.commons.io.FileUtils.sizeOfDirectory(cacheDir);
			}
			cacheDir = context.getCacheDir();
			if (cacheDir.exists()){
				androidCacheUsed += (int) org.apache.commons.io.FileUtils.sizeOfDirectory(cacheDir);
			}
		}

		@Override
		protected void onPreExecute() {
			// The spinner replaces the size text only while the kernel reports -1; otherwise the
			// old value stays visible until the result arrives.
			if (KernelService.getCacheInUse() == -1) {
				progress.setVisibility(View.VISIBLE);
				cacheUsedView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// poll until the kernel reports the cache size
			while (true) {
				int cacheUsed = KernelService.getCacheInUse();
				if (cacheUsed != -1) {
					
						// Only the online part of the kernel cache is counted, e.g. 5000 bytes in
						// use with 2000 offline gives 3000.
						return cacheUsed - KernelService.getOfflineCacheInUse();
					
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (cacheUsedView != null) {
				progress.setVisibility(View.GONE);
				cacheUsedView.setVisibility(View.VISIBLE);
				// The Android directory total from the constructor is added before formatting,
				// e.g. 3000 + 1024 bytes is passed to convertBytes as 4024.
				cacheUsedView.setText(TextUtils.convertBytes(result + androidCacheUsed));
			}
		}
	}

	/**
	 * Checks the registration server on a background thread, with the spinner in place of the
	 * status text until the result arrives.
	 */
	private static class IsRegserverOnlineTask extends AsyncTask<Void, Void, Boolean> {

		private TextView regServerOnlineView;
		private ProgressBar progress;

		public IsRegserverOnlineTask(TextView regServerOnlineView, ProgressBar progress) {
			this.regServerOnlineView = regServerOnlineView;
			this.progress = progress;
		}

		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			regServerOnlineView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// isRegServerOk is called here rather than on the main thread; a true result shows
			// green "online" and false shows red "offline".
			return KernelService.isRegServerOk();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (regServerOnlineView != null) {
				progress.setVisibility(View.GONE);
				regServerOnlineView.setVisibility(View.VISIBLE);
				if (result) {
					regServerOnlineView.setTextColor(Color.GREEN);
					regServerOnlineView.setText(R.string.online);
				} else {
					regServerOnlineView.setTextColor(Color.RED);
					regServerOnlineView.setText(R.string.offline);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// An open dialog's state is saved and the dialog is closed here. onCreateView later
		// rebuilds each dialog from its bundle.
		if (mPinDialog != null && mPinDialog.isShowing()) {
			outState.putBundle("saved_pin_dialog", mPinDialog.getDialogState());
			mPinDialog.close();
		}
		
		if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
			outState.putBundle(SAVED_TIMEOUT_DIALOG, mTimeoutDialog.onSaveInstanceState());
			mTimeoutDialog.dismiss();
		}
		
		super.onSaveInstanceState(outState);
	}

	private void showTimeoutDialog(Bundle savedState) {
		// The adapter holds the timeout values themselves, and TimeoutAdapter turns each one into
		// its label.
		final TimeoutAdapter adapterTimeout = new TimeoutAdapter(getActivity(), android.R.layout.simple_list_item_1, LOCK_TIMEOUTS);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setTitle(getString(R.string.settings_security_intervall));
		dialogBuilder.setAdapter(adapterTimeout, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen value is passed to a PIN check rather than saved here. The timeout
				// label changes only when LOCK_TIMEOUT is written, through onSaveInstanceState's
				// counterpart, onSharedPreferenceChanged.
				Long selectedItem = adapterTimeout.getItem(which);

				mPinDialog = new PinDialog(getActivity(), null);
				mPinDialog.authenticate_setTimeout(selectedItem);
				dialog.dismiss();
			}
		});

		mTimeoutDialog = dialogBuilder.create();
		mTimeoutDialog.setOwnerActivity(getActivity());
		// Saved state is restored before show(), so the dialog reappears as it was when saved.
		if (savedState != null) {
			mTimeoutDialog.onRestoreInstanceState(savedState);
		}
		mTimeoutDialog.show();
	}

	private void showUri(String uriString) {
		// The URL comes from KernelService and is opened by any activity that handles ACTION_VIEW
		// for it.
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);
		resultIntent.setData(Uri.parse(uriString));
		startActivity(resultIntent);
	}

	/**
	 * Shows each Long timeout through the fragment's getTimeoutString, which is why this adapter
	 * is an inner, non-static class. The drop-down view and the normal view are the same.
	 */
	private class TimeoutAdapter extends ArrayAdapter<Long> {

		private int layoutResource;
		private Context context;

		public TimeoutAdapter(Context context, int layoutResource, Long[] objects) {
			super(context, layoutResource, objects);
			this.layoutResource = layoutResource;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// New rows are inflated from the given layout and cache their android.R.id.text1 view
			// in a tag. Recycled rows reuse that tag, so any layout passed in must contain that
			// id.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(layoutResource, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.viewText = (TextView) convertView.findViewById(android.R.id.text1);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Long currentItem = getItem(position);
			viewHolder.setText(getTimeoutString(currentItem));

			return convertView;
		}

		protected class ViewHolder {
			protected TextView viewText;

			public void setText(CharSequence name) {
				viewText.setText(name);
			}
		}
	}

	/**
	 * -1 and 0 are special labels. Any other value is converted to whole minutes with truncation,
	 * e.g. 300000 ms / 60 / 1000 = 5, or 90000 ms giving 1. The count picks the plural form and is
	 * also formatted into it.
	 */
	private String getTimeoutString(long timeout) {
		String timeoutText;
		if (timeout == -1) {
			timeoutText = getString(R.string.settings_security_intervall_never);
		} else if (timeout == 0) {
			timeoutText = getString(R.string.settings_security_intervall_immediately);
		} else {
			int timeoutValue = (int) ((timeout / 60L) / 1000L); // in minutes
			timeoutText = getResources().getQuantityString(R.plurals.settings_security_intervall_minutes, timeoutValue, timeoutValue);
		}

		return timeoutText;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton checkbox,
			boolean isChecked) {
		// Checked stores SYNC_MODE_WIFI and unchecked stores SYNC_MODE_ALL, the same mapping
		// onCreateView reads back. The kernel sync state is refreshed right after each change.
		if (isChecked){
			AuthPrefs.setInt(AuthPrefs.SYNC_MODE, AuthPrefs.SYNC_MODE_WIFI); // sync automatically
		}else{
			AuthPrefs.setInt(AuthPrefs.SYNC_MODE, AuthPrefs.SYNC_MODE_ALL);
		}
		KernelService.updateSyncState(getActivity());		
	}
}
