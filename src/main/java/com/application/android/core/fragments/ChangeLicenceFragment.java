/*
 * Shows the current licence key, submits a new key to KernelService on a background task and
 * reports the outcome in a dialog. It also opens the upgrade URL in a viewer, and after a
 * successful change it reloads the key shown.
 */
package com.application.android.core.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.services.KernelService;

public class ChangeLicenceFragment extends Fragment implements View.OnClickListener{
	private EditText mNewLicence;
	private TextView mCurrentLicence;
	private Button mSetLicence;
	private Button mUpgrade;
	private final String LOG_TAG = getClass().getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.enter_licence_key, container, false);
		
		mCurrentLicence = (TextView) resultView.findViewById(R.id.currentkey);
		mNewLicence = (EditText) resultView.findViewById(R.id.newkey);
		mSetLicence = (Button) resultView.findViewById(R.id.set_key);
		mSetLicence.setOnClickListener(this);
		mUpgrade = (Button) resultView.findViewById(R.id.upgrade_key);
		mUpgrade.setOnClickListener(this);
		// The key shown is read from KernelService each time the view is built.
		mCurrentLicence.setText(KernelService.getLicenseKey());

		return resultView;
	}

	@Override
	public void onClick(View v) {
		// The key text is copied on the UI thread before the task starts.
		if (v.getId() == R.id.set_key) {				
			String newKey = mNewLicence.getText().toString();
			
			SetLicenceKeyTask kt = new SetLicenceKeyTask(getActivity(), newKey);
			kt.execute();
			
			return;
		}
		else if (v.getId() == R.id.upgrade_key) {
			showUri(KernelService.getUpgradeUrl());
			return;
		}
	}
	
	/**
	 * Open the given URI in a viewing activity.
	 */
	private void showUri (String targetUri) {
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);
		resultIntent.setData(Uri.parse(targetUri));
		startActivity(resultIntent);
	}
	
	
	private class SetLicenceKeyTask extends AsyncTask<Void, Void, Integer> {
		private String newKey;
		/**
		 * The activity captured at click time is used to build the result dialog.
		 */
		private Context context;
		
		public SetLicenceKeyTask (Context c, String newKey) {
			context = c;
			this.newKey = newKey;
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the UI thread; the returned code chooses the message in onPostExecute.
			return KernelService.setLicenseKey(newKey);
		}
		
		@Override
		protected void onPostExecute (Integer resultObj) {
			int result = resultObj.intValue();
			
			int message;
			
			// Code 0 is success; 18, 19 and 20 map to specific licence messages, and any other
			// code gets the generic failure text.
			switch (result) {
				case 0:
					message = R.string.licencekey_changesuccess;
					break;
				case 19:
					message = R.string.licencekey_bad_format;
					break;
				case 18:
					message = R.string.licencekey_invalid_licence;
					break;
				case 20:
					message = R.string.licencekey_licence_overused;
					break;
				default:
					message = R.string.licencekey_changefailed;
					break;
			}
			
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			
			dialog.setMessage(message);
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			
			// The key shown is refreshed only on success, so a rejected key leaves the old one
			// visible.
			if (result == 0) {
				mCurrentLicence.setText(KernelService.getLicenseKey());
			}
		}
		
	}
}
