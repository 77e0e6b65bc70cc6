package com.application.android.core.fragments;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.android.core.Config;
import com.application.android.core.R;
import com.application.android.core.adapters.AddressAdapter;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.AddressService;
import com.application.android.core.widget.LinearListView;

/**
 * Fragment that shows the addresses of the people you already invited and lets you add new users.
 * 
 * This Fragment expects to have at least one argument: "space_id", with the id of the space to use.
 *
 */
public class CreateInvitationFragment extends Fragment implements 
		LoaderManager.LoaderCallbacks<Cursor>, OnClickListener, OnItemClickListener {
	
	public static final String FRAGMENT_TAG = CreateInvitationFragment.class.getSimpleName();
	protected final String LOG_TAG = this.getClass().getSimpleName();
	
	/**
	 * A temporary list of users added by the user. It is static, so that the list of users you specified is
	 * retained when this Fragment is recreated, e.g. when you rotate your device.
	 */
	private static MatrixCursor newUsers;
	
	private ViewFlipper emptyAddressList;
	private LinearListView viewList;
	private EditText vNameOrEmail;
	private Button viewAddUser;
	private Button viewContinue;
	private Button viewCancel;
	private View loadingIndicator;
	
	private AddressAdapter addressAdapter;
	
	public CreateInvitationFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Config.logd(this.getClass(), "onCreate");  

		super.onCreate(savedInstanceState);
		
		// Created for each invitation and kept when recreated. Its columns must match the
		// projections in onCreateLoader and AddUserTask in name and order, because the MergeCursor
		// stacks these rows under the database rows.
		if (newUsers == null || savedInstanceState == null) {
			String[] projectionAddresses = {
					"_id", 
					"address_type", 
					"email", 
					"name", 
					"rights_mask",
					"search_error"
				};
			
			newUsers = new MatrixCursor(projectionAddresses);
		}
		
		// account for any unused addresses we may have added
		getLoaderManager().initLoader(R.id.loader_invitations_list, null, this);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
		Config.logd(this.getClass(), "onCreateView");
        // Inflate the layout for this fragment
		View resultView = inflater.inflate(R.layout.send_invite_userselect, container, false);
		
		emptyAddressList = (ViewFlipper) resultView.findViewById(R.id.empty_addresses);
		viewList = (LinearListView) resultView.findViewById(R.id.list_addresses);
		viewList.setEmptyView(emptyAddressList);
		
		vNameOrEmail = (EditText)resultView.findViewById(R.id.nameOrEmail);
		viewAddUser = (Button)resultView.findViewById(R.id.addUser);
		viewAddUser.setOnClickListener(this);
		viewContinue = (Button)resultView.findViewById(R.id.next);
		viewContinue.setOnClickListener(this);
		viewCancel = (Button)resultView.findViewById(R.id.cancel);
		viewCancel.setOnClickListener(this);
		
		loadingIndicator = resultView.findViewById(R.id.loading_indicator);
		
        return resultView;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		Config.logd(this.getClass(), "onCreateLoader()");

		CursorLoader loader = null;
		
		if (id == R.id.loader_invitations_list) {
			// the fragment starting us passes this argument
			long spaceId = getArguments().getLong("space_id");
			
			// For example, space id 42 gives Spaces.CONTENT_URI + "/42/addresses".
			Uri uriAddresses = Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, spaceId),
					"addresses");
			
			String[] projectionAddresses = {
					"_id", 
					"address_type", 
					"email", 
					"name",
					"rights_mask",
					"search_error"
				};
			
			loader = new CursorLoader(this.getActivity(), uriAddresses, projectionAddresses, null, null, null);	
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Config.logd(this.getClass(), "onLoadFinished()");
		
		if (loader.getId() == R.id.loader_invitations_list) {
			// A new adapter is built on every load. Selection is read through static
			// AddressAdapter methods by position, so it survives the swap.
			addressAdapter = new AddressAdapter(this.getActivity(), null);
			viewList.setAdapter(addressAdapter);
			viewList.setOnItemClickListener(this);
			
			// combine database entries with the stuff from newUsers
			Cursor allEntries = new MergeCursor( new Cursor[] { data, newUsers });
			
			// Database rows come first and newly added users after them, so a new user's position
			// equals the row count before it was added.
			if (addressAdapter != null)
				addressAdapter.swapCursor(allEntries);
			// Child 1 of the empty view is shown once loaded, child 0 after a reset.
			if (emptyAddressList != null)
				emptyAddressList.setDisplayedChild(1);
			
			// only allow continuing when something is selected
			viewContinue.setEnabled(isAnythingSelected());
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Config.logd(this.getClass(), "onLoaderReset()");
		
		if (loader.getId() == R.id.loader_invitations_list) {
			if (addressAdapter != null)
				addressAdapter.swapCursor(null);
			if (emptyAddressList != null)
				emptyAddressList.setDisplayedChild(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.addUser) {
			String nameOrEmail = vNameOrEmail.getText().toString();
			
			// Blank input is ignored, and so is any before the first load has built the adapter. The
			// field is cleared at once, before the lookup completes.
			if (nameOrEmail != null && !nameOrEmail.equals("") && addressAdapter != null) {
				AddUserTask addTask = new AddUserTask(nameOrEmail, getArguments().getLong("space_id"));
				addTask.execute();
				vNameOrEmail.setText("");
			}
		}
		else if (v.getId() == R.id.next) {
			Cursor selectedItems = addressAdapter.getSelectedItems();

			FragmentManager fragmentManager = getFragmentManager();
			SendInvitationFragment inviteFragment = new SendInvitationFragment();
			inviteFragment.init(selectedItems, getArguments());
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.detail_pane, inviteFragment, SendInvitationFragment.FRAGMENT_TAG);
			// onClick uses "DetailFragment" as the back-stack name that ChangePasswordFragment
			// pops.
			fragmentTransaction.addToBackStack("DetailFragment");
			fragmentTransaction.commit();
		}
		else if (v.getId() == R.id.cancel) {
			// Pops only the top entry.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.popBackStack();
		}
	}
    
    /**
     * False before the first load has created the adapter.
     */
    private boolean isAnythingSelected() {
    	if (addressAdapter == null)
    		return false;
    	
    	for (int i=0; i<addressAdapter.getCount(); i++) {
    		if (AddressAdapter.getSelection(i) == true)
    			return true;
    	}
    	return false;
    }
    
    private class AddUserTask extends AsyncTask<Void, Void, Cursor> {
    	private String nameOrEmail;
    	private long spaceId;
    	
    	private int newUserIndex;
    	
    	/**
    	 * Reads addressAdapter, so this task may only be created after onLoadFinished has run
    	 * once.
    	 */
    	public AddUserTask(String nameOrEmail, long spaceId) {
    		this.nameOrEmail = nameOrEmail;
    		this.spaceId = spaceId;
    		
    		// at the moment of calling this task, addressAdapter has the current count; the added user
    		// will get that count as its index, so we should make sure it gets selected
    		newUserIndex = addressAdapter.getCount();
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		loadingIndicator.setVisibility(View.VISIBLE);
    	}
    	
		@Override
		protected Cursor doInBackground(Void... params) {
			// Same six columns as newUsers, so the first row can be copied over field by field.
			MatrixCursor resultCursor = new MatrixCursor(new String[] { "_id", "address_type", "email", "name", "rights_mask", "search_error" });
			AddressService.addToUserAddressList(resultCursor, spaceId, nameOrEmail);
		
			// An empty result becomes null, which onPostExecute reports with the generic error
			// toast.
			if (resultCursor.getCount() == 0)
				resultCursor = null;

			return resultCursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The fragment may have left its activity while the lookup ran.
			if (!isAdded())
				return;
			loadingIndicator.setVisibility(View.GONE);
			
			if (result != null) {
				result.moveToFirst();
				
				String returnedEmail = result.getString(result.getColumnIndex("email"));
				String returnedName = result.getString(result.getColumnIndex("name"));
				if (returnedEmail.equals("") && !returnedName.matches(".+@.+\\.[a-zA-Z]+")) {
					Toast.makeText(getActivity(), R.string.invite_user_not_found, Toast.LENGTH_SHORT).show();
				}
				else {
					// Copy over the details from this result into our newUsers MatrixCursor, so that when
					// we add a new adapter, that the new user's details will already be present
					newUsers.addRow(new Object[] { 
								result.getLong(result.getColumnIndex("_id")),
								result.getInt(result.getColumnIndex("address_type")),
								result.getString(result.getColumnIndex("email")),
								result.getString(result.getColumnIndex("name")),
								result.getLong(result.getColumnIndex("rights_mask")),
								result.getString(result.getColumnIndex("search_error"))
							});
					
					// select the newly created user
					Config.logd(getClass(), "setting selection, new user");
					// Selection is stored before the reload. Calling initLoader again on the
					// existing loader redelivers its data, and onLoadFinished then merges in the
					// new row.
					AddressAdapter.setSelection(newUserIndex, true);
					
					// reload the list, so that the newly-found user is added to it
					getLoaderManager().initLoader(R.id.loader_invitations_list, null, CreateInvitationFragment.this);
				}
			} else {
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
			}
		}
    }


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
		// The adapter toggles the clicked row, then Continue is enabled only if some row is still
		// selected.
		addressAdapter.itemClicked(view);

		viewContinue.setEnabled(isAnythingSelected());
	}


}
