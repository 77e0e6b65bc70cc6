/*
 * Shows the details of one space and its list of users, and lets the viewer invite, reinvite,
 * remove or change the rights of users, depending on their own rights in the space. Two cursor
 * loaders feed the screen. The details loader is started in onCreateView and fills the text views,
 * spaceName and spaceRights. The users loader is started in onResume and backs the LinearListView
 * through UsersAdapter. Taps and the invite button replace the detail pane with another fragment
 * on the back stack, while context menu items open dialogs whose buttons start background tasks
 * that call InvitationService.
 */
package com.application.android.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.android.core.R;
import com.application.android.core.adapters.AddressAdapter;
import com.application.android.core.adapters.UsersAdapter;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.InvitationService;
import com.application.android.core.utils.FileUtils;
import com.application.android.core.widget.LinearListView;

public class SpaceDetailsFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	public static final String FRAGMENT_TAG = SpaceDetailsFragment.class.getSimpleName();

    protected final String LOG_TAG = getClass().getSimpleName();

    /**
     * Item ids for the users context menu, matched again in onContextItemSelected; the row a menu
     * refers to travels separately as the item's order.
     */
    private static final int CONTEXT_CHANGE_RIGHTS = 0;
    private static final int CONTEXT_REMOVE_USER = 1;    
    private static final int CONTEXT_REINVITE = 2;

    private TextView viewName = null;
    private TextView viewOwner = null;
    private TextView viewLastModified = null;
    private TextView viewSize = null;
    private TextView viewFileCount = null;
    private TextView viewStatus = null;
    private ViewFlipper emptyUsers;
    private LinearListView viewUsers = null;	
    private Button viewCreateInvite = null;
    /**
     * Set on every pause and cleared on the next resume after the adapter is told its data may
     * have changed.
     */
    private boolean invalidateUsers = false;

    /**
     * The dialog of this instance, bound to its activity. It is dismissed in onPause and shown
     * again in onResume, and cleared only through a cancel listener.
     */
    private Dialog openDialog = null;
    
    private UsersAdapter adapterUsers = null;
    /**
     * Rights level read from the details cursor; it stays 0 until that loader delivers a row, so
     * no context menu items are offered and the invite button is not made visible before then.
     */
    private int spaceRights = 0;
    /**
     * Empty until the details row arrives; passed to CreateInvitationFragment as "space_name".
     */
    private String spaceName = "";

    /**
     * Stores the space id in the arguments under "space_id", which getSpaceId and
     * onContextItemSelected both read, so it has to run before the loaders are created.
     */
    public void init(Long spaceId) {
        Bundle args = new Bundle();

        args.putLong("space_id",  spaceId);
        this.setArguments(args);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View result = inflater.inflate(R.layout.spaces_details, container, false);

    	// initialise spaces details loader
    	getLoaderManager().initLoader(R.id.loader_spaces_details, null, this);

    	// initialise space users loader
    	adapterUsers = new UsersAdapter(getActivity(), null);

    	emptyUsers = (ViewFlipper)result.findViewById(R.id.empty_users);

    	viewUsers = (LinearListView) result.findViewById(R.id.list_users);
    	viewUsers.setOnItemClickListener(this);
        // The empty view is a flipper: the loader callbacks show child 1 after users arrive and
        // child 0 after a reset.
        viewUsers.setEmptyView(emptyUsers);
    	viewUsers.setAdapter(adapterUsers);

    	// initialise the various views
    	viewName = (TextView)result.findViewById(R.id.space_name);
    	viewOwner = (TextView)result.findViewById(R.id.space_owner);
    	viewLastModified = (TextView)result.findViewById(R.id.last_modified);
    	viewFileCount = (TextView)result.findViewById(R.id.space_files);
    	viewSize = (TextView)result.findViewById(R.id.space_size);
    	viewStatus = (TextView)result.findViewById(R.id.space_status);
    	viewCreateInvite = (Button)result.findViewById(R.id.createInvite);
    	viewCreateInvite.setOnClickListener(this);

        return result;
    }

    @Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        if (id == R.id.loader_spaces_details) {
        	Uri uri = ContentUris.withAppendedId(Spaces.CONTENT_URI, getSpaceId());
        	String[] projection = new String[] {
                    "_id",
                    "_display_name",
                    "owner_name",
                    "last_modified",
                    "_size",
                    "file_count",
                    "status",
                    "status_code",
                    "rights"};

            loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
        }
        else if (id == R.id.loader_users_list) {
        	Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, getSpaceId()), "users");
        	String[] projection = new String[] {
                    "_id",
                    "name",
                    "rights",
                    "is_owner",
                    "is_local_user"};
            loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
        }

        return loader;
    }

    /**
     * For the details loader only the first row is read; an empty cursor leaves every view and
     * field as it was.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.loader_spaces_details) {
        	// Extract the values for the various details fields
        	if (cursor.moveToFirst()) {
        		// The current time is the reference point for the relative "last modified" text,
        		// whose finest unit is minutes because of MINUTE_IN_MILLIS.
        		final long now = System.currentTimeMillis();
        		final long lastModified = cursor.getLong(cursor.getColumnIndex("last_modified"));
        		final String spaceOwner = cursor.getString(cursor.getColumnIndex("owner_name"));
        		final String spaceName = cursor.getString(cursor.getColumnIndex("_display_name"));
        		// Kept in the field so showCreateInviteFragment can pass the name on.
        		this.spaceName = spaceName;
        		final long spaceSize = cursor.getLong(cursor.getColumnIndex("_size"));
        		final int spaceFileCount = cursor.getInt(cursor.getColumnIndex("file_count"));
        		spaceRights = cursor.getInt(cursor.getColumnIndex("rights"));
                final CharSequence lastModifiedString = DateUtils.getRelativeTimeSpanString (lastModified, now, DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NO_NOON);
                final String spaceSizeString = FileUtils.humanReadableByteCount(spaceSize, false);
                // Status code 16 carries its own status text; other codes map to string resources
                final int spaceStatusCode = cursor.getInt(cursor.getColumnIndex("status_code"));
                // Any code other than 16 is used directly as an index into
                // Spaces.TD_STATUS_STRINGS, so it must lie within that array's bounds.
                final String spaceStatus = (spaceStatusCode == 16)? cursor.getString(cursor.getColumnIndex("status")) : getString(Spaces.TD_STATUS_STRINGS[spaceStatusCode]);
                        
    			viewName.setText(spaceName);
    			viewOwner.setText(spaceOwner);
    			viewLastModified.setText(lastModifiedString.toString());
    			viewFileCount.setText(String.valueOf(spaceFileCount));
    			viewSize.setText(spaceSizeString);
    			viewStatus.setText(spaceStatus);
    			
    			// Rights 4 and above show the invite button; it is only ever made visible here,
    			// never hidden.
    			if (spaceRights >= 4)
    				viewCreateInvite.setVisibility(View.VISIBLE);
        	}
        }
        else if (loader.getId() == R.id.loader_users_list) {
            // The loader owns this cursor, so it is swapped in rather than closed by the adapter.
            adapterUsers.swapCursor(cursor);
            emptyUsers.setDisplayedChild(1);
        }
    }

    /**
     * Only the users list is reset; the details views keep the last values shown.
     */
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == R.id.loader_users_list) {
            adapterUsers.swapCursor(null);
            emptyUsers.setDisplayedChild(0);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// The context menu is registered only while the fragment is resumed and unregistered again
		// in onPause.
		registerForContextMenu(viewUsers);
		// If we were previously paused, our users list might have changed...
		getLoaderManager().initLoader(R.id.loader_users_list, null, this);
		if (invalidateUsers) {
			adapterUsers.notifyDataSetChanged();
			invalidateUsers = false;
		}
		// onPause only dismisses the dialog, which does not call its cancel listener, so
		// openDialog is still set here and the same dialog is shown again.
		if (openDialog != null)
			openDialog.show();
	}
	
	@Override
	public void onPause() {
		super.onPause();
        unregisterForContextMenu(viewUsers);
        invalidateUsers = true;
        if (openDialog != null)
        	openDialog.dismiss();
	}
	
	@Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Show a user details fragment.
		Cursor cursor = (Cursor)adapterUsers.getItem(position);
        long userId = cursor.getLong(cursor.getColumnIndex("_id"));
		String userName = cursor.getString(cursor.getColumnIndex("name"));
		// Stored as an int; only 1 counts as a local user.
		int isLocalUser = cursor.getInt(cursor.getColumnIndex("is_local_user"));
		
		showUserDetails(getSpaceId(), userId, userName, isLocalUser == 1);
	}

	/**
	 * Falls back to 0 when the arguments hold no "space_id".
	 */
	public Long getSpaceId() {
		return this.getArguments().getLong("space_id", 0);
	}
	
	/**
	 * The user details replace whatever is in detail_pane, and the back stack entry lets Back
	 * return to this fragment.
	 */
	private void showUserDetails(long spaceId, long userId, String userName, boolean isLocalUser) {
        FragmentManager fragmentManager = getFragmentManager();
        int viewContainer = R.id.detail_pane;
        UserDetailsFragment detailFragment = new UserDetailsFragment();
        detailFragment.init(spaceId, userId, userName, isLocalUser);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(viewContainer, detailFragment, UserDetailsFragment.FRAGMENT_TAG);
        fragmentTransaction.addToBackStack("DetailFragment");
        fragmentTransaction.commit();
    }

	private void showCreateInviteFragment() {
		FragmentManager fragmentManager = getFragmentManager();
        CreateInvitationFragment inviteFragment = new CreateInvitationFragment();
        Bundle b = new Bundle();
        b.putLong("space_id", getSpaceId());
        // The invite screen receives the viewer's own rights along with the space id and name
        // loaded earlier.
        b.putInt("space_rights", spaceRights);
        b.putString("space_name", spaceName);
        inviteFragment.setArguments(b);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses the same pane and back stack name as showUserDetails.
        fragmentTransaction.replace(R.id.detail_pane, inviteFragment, CreateInvitationFragment.FRAGMENT_TAG);
        fragmentTransaction.addToBackStack("DetailFragment");
        fragmentTransaction.commit();
        AddressAdapter.clearSelections();
	}
	
	@Override
	public void onClick(View v) {
		// Only the create-invite button is handled; clicks from any other view are ignored.
		switch (v.getId()) {
		case R.id.createInvite:
			showCreateInviteFragment();
			break;
		}
	}

    @Override 
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The row can only be found through LinearListView.ExtendedMenuInfo; any other info, or
        // none, adds no items and prints an error.
        if (menuInfo != null && menuInfo instanceof LinearListView.ExtendedMenuInfo) {
        	LinearListView.ExtendedMenuInfo info = (LinearListView.ExtendedMenuInfo) menuInfo;
            int cursorPosition = info.CursorPosition;
            Cursor cursor = (Cursor)adapterUsers.getItem(cursorPosition);
        	int userRights = cursor.getInt(cursor.getColumnIndex("rights"));
        	
        	// Add options according to our rights and the user's rights
        	if (spaceRights >= 5 && userRights != 6) {
        		// The cursor position is stored as the item's order so onContextItemSelected can
        		// read the same row back.
        		menu.add(R.id.menu_spaceUserList, CONTEXT_CHANGE_RIGHTS, cursorPosition, R.string.space_user_change_rights);
                menu.add(R.id.menu_spaceUserList, CONTEXT_REMOVE_USER, cursorPosition, R.string.space_user_remove);
        	}
        	if (spaceRights >= 4) {
				menu.add(R.id.menu_spaceUserList, CONTEXT_REINVITE, cursorPosition, R.string.space_user_reinvite);
        	}
        } else {
            System.err.println("could not determine cursor position");
        }
    } 
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// Returns true for every item, including those outside this group.
    	if (item.getGroupId() == R.id.menu_spaceUserList) {
    		int cursorPosition = item.getOrder();
            Cursor cursor = (Cursor)adapterUsers.getItem(cursorPosition);
            long userId = cursor.getLong(cursor.getColumnIndex("_id"));
    		String userName = cursor.getString(cursor.getColumnIndex("name"));
        	int userRights = cursor.getInt(cursor.getColumnIndex("rights"));
            // Reads the same argument as getSpaceId, defaulting to 0.
            long spaceId = getArguments().getLong("space_id");
            switch (item.getItemId()) {
            case CONTEXT_CHANGE_RIGHTS:
            	showChangeRightsDialog(spaceId, userId, userRights);
            	break;
            case CONTEXT_REMOVE_USER:
            	showRemoveUserDialog(spaceId, userId, userName);
            	break;
            case CONTEXT_REINVITE:
            	// Called directly rather than through a task; its boolean result picks the failure
            	// or success toast.
            	if (! InvitationService.reinviteUser(spaceId, userId))
            		Toast.makeText(getActivity(), R.string.space_user_reinvite_failed, Toast.LENGTH_LONG).show();
            	else
            		Toast.makeText(getActivity(), R.string.space_user_reinvite_sent, Toast.LENGTH_SHORT).show();
            	break;
            }
    	}
        return true; 
    } 
    
    /**
     * Offers the levels 1, 3, 4 and 5 that do not exceed the viewer's own rights, with each radio
     * button's id set to its level. With spaceRights 4 the choices are 1, 3 and 4, and a user
     * currently at 3 starts with 3 checked. A user at 2 or 6 starts with nothing checked.
     */
    private void showChangeRightsDialog(final long spaceId, final long userId, int currentUserRights) {
        int[] rights = { 1, 3, 4, 5 };
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.CustomDialog);
    	AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        final RadioGroup rg = new RadioGroup(contextThemeWrapper);
        // only show rights which are less than or equal to your own rights
        for (int i = 0; i < rights.length; i++) {
        	if (rights[i] <= spaceRights) {
        		RadioButton rb = new RadioButton(contextThemeWrapper);
                rb.setText(getActivity().getString(Spaces.getTdRightsString(rights[i])));
                rb.setId(rights[i]);
                rg.addView(rb);
                if (currentUserRights == rights[i])
                	rg.check(rights[i]);
        	}
        }
        builder.setView(rg)
        	.setTitle(R.string.invite_user_rights)
	       	 .setPositiveButton(R.string.space_user_save_rights, new DialogInterface.OnClickListener() {
	    	   		public void onClick(DialogInterface dialog, int id) {
	    	   		   // The checked button's id is the rights level itself; with nothing checked
	    	   		   // this returns -1, which is passed on unchanged.
	    	   		   int newRights = rg.getCheckedRadioButtonId();
	    	   		   ChangeUserRightsTask task = new ChangeUserRightsTask(spaceId, userId, newRights);
	    	   		   task.execute();
	    	   		   // cancel() runs the cancel listener, which clears openDialog so onResume
	    	   		   // does not show the dialog again.
	    	   		   dialog.cancel();
	    	   		}
	    	   })
	    	   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	   		public void onClick(DialogInterface dialog, int id) {
	    	   			dialog.cancel();
	    	   		}
	    	   })
	    	   .setOnCancelListener(new DialogInterface.OnCancelListener() {        
	    	   		@Override
	    	   		public void onCancel(DialogInterface dialog) {
	    	   			openDialog = null;
	    	   		}
	    	   });
	    // Kept in openDialog so onPause and onResume can dismiss and reshow it.
	    openDialog = builder.create();
        openDialog.show();
    }
    
	/**
	 * Static and holding only ids, so the task keeps no reference to the fragment while
	 * setUserRights runs in the background.
	 */
	private static class ChangeUserRightsTask extends AsyncTask<Void, Void, Boolean> {
		private long spaceId;
		private long userId;
		private int newRights;
		
		public ChangeUserRightsTask(long spaceId, long userId, int newRights) {
			this.spaceId = spaceId;
			this.userId = userId;
			this.newRights = newRights;
		}
		
        protected Boolean doInBackground(Void... params) {
            return InvitationService.setUserRights(spaceId, userId, newRights);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }
    
	/**
	 * Same shape as ChangeUserRightsTask, but runs kickUser for the given space and user.
	 */
	private static class RemoveUserTask extends AsyncTask<Void, Void, Boolean> {
		private long spaceId;
		private long userId;
		
		public RemoveUserTask(long spaceId, long userId) {
			this.spaceId = spaceId;
			this.userId = userId;
		}
		
        protected Boolean doInBackground(Void... params) {
            return InvitationService.kickUser(spaceId, userId);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
        }
    }
    
    /**
     * The title joins the confirm text and the user name with one space; as with the rights
     * dialog, either button cancels the dialog and so clears openDialog.
     */
    private void showRemoveUserDialog(final long spaceId, final long userId, String userName) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(getActivity().getString(R.string.space_user_remove_confirm) + " " + userName)
	       	.setPositiveButton(R.string.space_user_remove_btn, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			RemoveUserTask task = new RemoveUserTask(spaceId, userId);
	    			task.execute();
	    	        dialog.cancel();
	    		}
	    	})
	    	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	    		}
	    	})
	    	.setOnCancelListener(new DialogInterface.OnCancelListener() {        
	    		@Override
	    		public void onCancel(DialogInterface dialog) {
	    			openDialog = null;
	    		}
	    	});
    	openDialog = builder.create();
    	openDialog.show();
    }

}
