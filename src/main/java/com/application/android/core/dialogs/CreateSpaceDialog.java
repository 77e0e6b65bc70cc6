/*
 * Collects a new space's name, invite and offline flags, an optional version-history count and a
 * target server, then starts a CreateSpaceTask. onCreateDialog inflates the layout into the view
 * fields, and onClick later reads them back. A GetServerListTask fills a MatrixCursor off the UI
 * thread via SpaceService.listServers, then turns its rows into spinner items on the UI thread.
 * Before launching the task, onClick asks the Spaces content provider whether a space of exactly
 * that name exists; if so it shows a toast and leaves the dialog open.
 */
package com.application.android.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.Config;
import com.application.android.core.R;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.SpaceService;
import com.application.android.core.tasks.CreateSpaceTask;

/**
 * Modal dialog that allows the user to create a new space.
 */
public class CreateSpaceDialog extends DialogFragment implements View.OnClickListener
{
	private static final String LOG_TAG = DialogFragment.class.getSimpleName();

	/**
	 * All view fields stay null until onCreateDialog has run; onClick and onPostExecute depend on
	 * them being set by then.
	 */
	private EditText mSpaceName = null;
	private CheckBox mInviteDevices = null;
	private CheckBox mOfflineAvailable = null;
	private Spinner mVersionCount = null;
	private TextView mVersionCountLabel = null;
	/**
	 * Created only when the license level is at least 2; onClick repeats that check before reading
	 * it.
	 */
	private ArrayAdapter<DropDownItem> mVersionCountAdapter = null;
	private TextView mServerSelectLabel = null;
	private Spinner mServerSelect = null;
	/**
	 * Stays null until GetServerListTask.onPostExecute assigns it.
	 */
	private ArrayAdapter<ServerListItem> mServerListAdapter = null;
	private ProgressBar mProgress = null;
	private Button mButtonCreate = null;
	private Button mButtonCancel = null;
	
	/**
	 * Constructor.
	 */
	public CreateSpaceDialog()
	{		
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Context context = getActivity();
		// The theme is set on the activity context before inflation, so the dialog layout is
		// inflated with it.
		context.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		
		View view = View.inflate(context, R.layout.create_space_dialog, null);
		mSpaceName = (EditText)view.findViewById(R.id.space_name);
		mInviteDevices = (CheckBox)view.findViewById(R.id.invite_devices);
		mOfflineAvailable = (CheckBox)view.findViewById(R.id.offline_available);
		mVersionCountLabel = (TextView)view.findViewById(R.id.version_count_label);
		mVersionCount = (Spinner)view.findViewById(R.id.version_count);
		mServerSelectLabel = (TextView)view.findViewById(R.id.server_label);
		mServerSelect = (Spinner)view.findViewById(R.id.server);
		mProgress = (ProgressBar)view.findViewById(R.id.create_space_status_spinner);
		mButtonCreate = (Button)view.findViewById(R.id.btn_create);
		mButtonCancel = (Button)view.findViewById(R.id.btn_cancel);

		mButtonCreate.setOnClickListener(this);
		mButtonCancel.setOnClickListener(this);
		
		mSpaceName.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{    			
				// The button's state follows the name's length on each edit, so clearing the field
				// disables Create.
				mButtonCreate.setEnabled(s.length() > 0);
			}		
		});
		
		// Version history option is only offered from license level 2 upwards.
		if (KernelService.getUserLicense() >= 2)
		{
			mVersionCountAdapter = new ArrayAdapter<DropDownItem>(context, R.layout.simple_list_item);
			// Adapter order is display order: the third entry, for example, yields a versionCount
			// of 5 in onClick.
			mVersionCountAdapter.add(new DropDownItem(context, 0));		// 0 is 'All'
			mVersionCountAdapter.add(new DropDownItem(context, 10));
			mVersionCountAdapter.add(new DropDownItem(context, 5));
			mVersionCountAdapter.add(new DropDownItem(context, 3));
			mVersionCountAdapter.add(new DropDownItem(context, 2));
			mVersionCountAdapter.add(new DropDownItem(context, 1));
	
			mVersionCount.setVisibility(View.VISIBLE);
			mVersionCountLabel.setVisibility(View.VISIBLE);
			mVersionCount.setAdapter(mVersionCountAdapter);
		}
		
		// Get server list and populate spinner asynchronously.
		GetServerListTask task = new GetServerListTask();
		// The list arrives later, so the user may press Create before onPostExecute has run.
		task.execute();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setView(view);
		
	    return builder.create();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        return super.onCreateView(inflater, container, bundle);
    }
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_create)
		{
			String name = mSpaceName.getText().toString();
			boolean inviteDevices = mInviteDevices.isChecked();
			boolean offlineAvailable = mOfflineAvailable.isChecked();
			// When the option isn't offered, 0 is sent, which is the same value the 'All' entry
			// carries.
			int versionCount = 0;
			
			// This mirrors the condition under which onCreateDialog built mVersionCountAdapter.
			if (KernelService.getUserLicense() >= 2)
			{
				// The spinner position indexes the adapter directly, e.g. position 1 gives the
				// item with value 10.
				DropDownItem item = mVersionCountAdapter.getItem(mVersionCount.getSelectedItemPosition());
				versionCount = item.mValue;
			}
			
			int serverId = 0;
			
			// The visibility check stands in for "server list loaded". onPostExecute makes the
			// spinner visible and creates the adapter together. Before that, or when the list
			// holds no server, serverId stays 0.
			if (mServerSelect.getVisibility() == View.VISIBLE && mServerSelect.getSelectedItemPosition() != Spinner.INVALID_POSITION)
			{
				ServerListItem item = mServerListAdapter.getItem(mServerSelect.getSelectedItemPosition());
				serverId = item.getId();
			}
			
			// The exact-name check runs on the UI thread just before the task starts; a duplicate
			// keeps the dialog open so the name can be edited.
			if (!spaceExists(name)) {
				CreateSpaceTask task = new CreateSpaceTask(
					getActivity(),
					name,
					inviteDevices,
					versionCount,
					offlineAvailable,
					serverId,
					mProgress);
				
				task.execute();
				// The task receives mProgress from this dialog and is started before the dialog is
				// cancelled.
				getDialog().cancel();	
			} else {
				Toast.makeText(getActivity(), R.string.create_space_name_exists, Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == R.id.btn_cancel)
		{
			getDialog().cancel();
		}
	}
	
	/**
	 * Returns true only if some row's display name equals newSpaceName exactly, using
	 * case-sensitive String.equals.
	 */
	private boolean spaceExists(String newSpaceName) {
		ContentResolver resolver = getActivity().getContentResolver();
		String projection[] = {"_display_name"};
		String selection = "_display_name=?";
		String selectionArgs[] = {newSpaceName};
		Cursor spaces = resolver.query(Spaces.CONTENT_URI, projection, selection, selectionArgs, null);
		
		// The provider's filter is a search (names containing it), so the names are compared here.
		boolean exists = false;
		while (spaces.moveToNext())
			exists |= newSpaceName.equals(spaces.getString(0));
		spaces.close();
		return exists;
	}

	/**
	 * Retrieves list of remote servers asynchronously, then updates the drop-down accordingly.
	 */
	private class GetServerListTask extends AsyncTask<Void, Void, Void>
	{		
		/**
		 * Written by listServers on the background thread and read only in onPostExecute; of its
		 * columns, only "_id" and "name" are used.
		 */
		private MatrixCursor results = new MatrixCursor(new String[]{"_id", "name", "type"});
		
		public GetServerListTask()
		{
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// The cursor is handed to listServers, whose rows onPostExecute reads afterwards.
			SpaceService.listServers(results);				
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			// Runs on the UI thread once listServers has returned, so views can be touched here,
			// unless the dialog has left its activity meanwhile.
			if (getActivity() == null)
				return;
			mServerSelectLabel.setText(R.string.create_space_server);
			// The spinner becomes visible here together with its adapter, and onClick treats this
			// visibility as the sign that the list has loaded.
			mServerSelect.setVisibility(View.VISIBLE);
			
			mServerListAdapter = new ArrayAdapter<ServerListItem>(getActivity(), R.layout.simple_list_item);
			
			// Puts the cursor before its first row, so the moveToNext loop below starts at row 0.
			if (!results.isBeforeFirst() && !results.moveToPosition(-1))
			{
				Config.loge(this.getClass(), "unable to set up server-list-cursor");				
			}
			
			while (results.moveToNext())
			{
				// Column indices are looked up by name for each row.
				String name = results.getString(results.getColumnIndex("name"));
				int id = results.getInt(results.getColumnIndex("_id"));
				mServerListAdapter.add(new ServerListItem(name, id)); 
			}
			
			// An empty list leaves the spinner without a selection, so onClick sends serverId 0.
			mServerSelect.setAdapter(mServerListAdapter);	
		}
	}
	
	/**
	 * Adapter class for drop-down lists that provide number-based values with localizable labels.
	 */
	private class DropDownItem 
	{ 
		private String mLabel;
		/**
		 * This field is public so that onClick can read it straight from the adapter item.
		 */
		public int mValue;

		public DropDownItem(Context context, int value) 
		{
			mValue = value;
			
			// 0 gets the localized 'All' label; any other value shows its digits, e.g. 10 shows
			// "10".
			if (value == 0)
			{
				mLabel = context.getString(R.string.all);
			}
			else
			{
				mLabel = Integer.toString(value);
			}
		}

		@Override
		public String toString()
		{
			// ArrayAdapter shows an item's toString() in the list row, so this is the text the
			// spinner displays.
			return mLabel;
		}
	}
	
	/**
	 * Adapter class for server-list drop-down.
	 */
	private class ServerListItem 
	{ 
		private String mLabel;
		private int mServerId;

		public ServerListItem(String label, int id) 
		{
			mLabel = label;
			mServerId = id;
		}
		
		public int getId()
		{
			// This is the row's "_id" value, which onClick passes to CreateSpaceTask as serverId.
			return mServerId;
		}
		
		@Override
		public String toString()
		{
			return mLabel;
		}
	}
}
