/*
 * The send button walks the selected-address cursor and the rights cursor together, row by row.
 * For each user it builds one address and one single-row MatrixCursor, then disables itself and
 * hands both lists to SendInviteTask. The task calls InvitationService.sendInvite once per address
 * in the background. It then shows a toast, clears AddressAdapter's selections and, if the
 * fragment is still added, pops two back-stack entries. The rights chosen per user live in
 * UserRightsAdapter; their State is saved in onDestroyView and restored in the next onCreateView.
 */
package com.application.android.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.adapters.AddressAdapter;
import com.application.android.core.adapters.UserRightsAdapter;
import com.application.android.core.services.InvitationService;
import com.application.android.core.widget.LinearListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of inviting: sets the rights of each selected user, takes a message and an optional
 * password, and sends one invitation per user.
 * 
 * init must be called with the selected addresses and the arguments of CreateInvitationFragment
 * ("space_id", "space_rights", "space_name").
 */
public class SendInvitationFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	public static final String FRAGMENT_TAG = SendInvitationFragment.class.getSimpleName();

	/**
	 * The selected addresses (_id, address_type, email, name, rights_mask, search_error). A cursor
	 * cannot be put into the arguments, so the instance is retained to keep it.
	 */
	private Cursor selectedItems;
	private UserRightsAdapter adapterRights;
	private UserRightsAdapter.State rightsState = null;

	private EditText viewMessage;
	private CheckBox viewUsePassword;
	private EditText viewPassword;
	private Button viewSend;

	public void init(Cursor selectedItems, Bundle arguments) {
		this.selectedItems = selectedItems;
		// Copies the given arguments into a new Bundle, so later changes to the caller's Bundle do
		// not reach this fragment.
		this.setArguments(new Bundle(arguments));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps selectedItems and rightsState across configuration changes,
		// since neither of them is stored in the arguments.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.send_invite, container, false);

		adapterRights = new UserRightsAdapter(getActivity(), selectedItems,
				getArguments().getInt("space_rights"), getArguments().getLong("space_id"));
		// Brings back the rights chosen before the view was destroyed, e.g. on rotation.
		adapterRights.setState(rightsState);
		((LinearListView)result.findViewById(R.id.list_addresses)).setAdapter(adapterRights);

		viewMessage = (EditText)result.findViewById(R.id.invitation_message);
		viewMessage.setText(R.string.invite_default_message);
		viewPassword = (EditText)result.findViewById(R.id.invitation_password);
		viewUsePassword = (CheckBox)result.findViewById(R.id.usePassword);
		viewUsePassword.setOnCheckedChangeListener(this);
		// Sets the password field to match the checkbox's current state; after that,
		// onCheckedChanged keeps the two in step.
		viewPassword.setEnabled(viewUsePassword.isChecked());

		viewSend = (Button)result.findViewById(R.id.sendInvite);
		viewSend.setOnClickListener(this);
		((Button)result.findViewById(R.id.cancel)).setOnClickListener(this);

		return result;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saved here because a new adapter is built with each view; rightsState stays null until
		// the first view is destroyed, and that null is what the first setState receives.
		rightsState = adapterRights.getState();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		viewPassword.setEnabled(isChecked);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendInvite) {
			// An unchecked box gives a null password even if text was typed in the field.
			String password = viewUsePassword.isChecked() ? viewPassword.getText().toString() : null;
			// Rights rows are in list order, one per selected address.
			Cursor rights = adapterRights.getRightsCursor();
			List<String> addresses = new ArrayList<String>();
			List<MatrixCursor> details = new ArrayList<MatrixCursor>();

			// The loop stops at the end of the shorter cursor, because moveToPosition returns
			// false past the last row; three selected rows and three rights rows give indices 0 to
			// 2.
			for (int i = 0; selectedItems.moveToPosition(i) && rights.moveToPosition(i); i++) {
				String email = selectedItems.getString(selectedItems.getColumnIndex("email"));
				String name = selectedItems.getString(selectedItems.getColumnIndex("name"));
				// A user not found by the address book is invited by the e-mail typed as name.
				String address = (email.equals("") && name.matches(".+@.+\\.[a-zA-Z]+")) ? name : email;
				// Rows without a usable address are skipped before either list is appended, so
				// addresses and details stay the same length and keep matching indices.
				if (address.equals(""))
					continue;

				// sendInvite has no parameters for the rights and the password, so its cursor hands
				// them on in its one row; the kernel may add its result rows after it.
				MatrixCursor invitee = new MatrixCursor(new String[] { "_id", "email", "name", "rights_mask", "password" });
				invitee.addRow(new Object[] {
						selectedItems.getLong(selectedItems.getColumnIndex("_id")),
						email,
						name,
						rights.getLong(rights.getColumnIndex("rights_mask")),
						password });
				addresses.add(address);
				details.add(invitee);
			}

			// Disabled so that a second tap cannot send the invitations twice; nothing in this
			// class enables it again.
			viewSend.setEnabled(false);
			new SendInviteTask(getActivity(), getArguments().getLong("space_id"),
					viewMessage.getText().toString(), addresses, details).execute();
		}
		else if (v.getId() == R.id.cancel) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * A non-static inner class, so onPostExecute can reach the fragment's isAdded and
	 * getFragmentManager.
	 */
	private class SendInviteTask extends AsyncTask<Void, Void, Void> {
		private Context context;
		private long spaceId;
		private String message;
		private List<String> addresses;
		private List<MatrixCursor> details;

		public SendInviteTask(Context context, long spaceId, String message, List<String> addresses, List<MatrixCursor> details) {
			// The application context outlives the activity, so the toast can still be shown if
			// the activity has gone.
			this.context = context.getApplicationContext();
			this.spaceId = spaceId;
			this.message = message;
			this.addresses = addresses;
			this.details = details;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends the invitations one at a time in list order, pairing each address with the
			// details cursor at the same index.
			for (int i = 0; i < addresses.size(); i++)
				InvitationService.sendInvite(spaceId, addresses.get(i), message, details.get(i));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast.makeText(context, R.string.invite_sent, Toast.LENGTH_SHORT).show();
			AddressAdapter.clearSelections();

			// Back to the space details: pops this fragment and CreateInvitationFragment.
			if (isAdded()) {
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.popBackStack();
				fragmentManager.popBackStack();
			}
		}
	}
}
