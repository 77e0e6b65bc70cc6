/*
 * Shows one list backed by a content-provider query and acts on its rows: either the list of
 * spaces, or the files and folders inside one space. The MIME type that the resolver reports for
 * the argument uri picks the mode, and that mode decides the search scopes, the context menu, the
 * popup add menu and what a tap does. init fills the arguments, onCreate starts a CursorLoader
 * from them, and the loader callbacks feed the cursor into the adapter; search restarts the same
 * loader with a selection. Opening a space or folder creates a new instance for the deeper uri and
 * swaps it into the tab container with a back-stack entry. Static fields carry the last opened
 * space's rights and in-progress space ids across instances.
 */
package com.application.android.core.fragments;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.android.core.Config;
import com.application.android.core.DataProvider;
import com.application.android.core.R;
import com.application.android.core.activities.FileBrowserActivity;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.dialogs.CreateSpaceDialog;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.EventService;
import com.application.android.core.services.FileService;
import com.application.android.core.services.InvitationService;
import com.application.android.core.services.KernelService;
import com.application.android.core.services.SpaceService;
import com.application.android.core.tasks.CreateFolderTask;
import com.application.android.core.tasks.DeleteFileTask;
import com.application.android.core.tasks.OpenFileTask;
import com.application.android.core.tasks.PublishVersionTask;
import com.application.android.core.tasks.RenameFileTask;
import com.application.android.core.tasks.ShareFileTask;
import com.application.android.core.utils.CustomPopupMenu;
import com.application.android.core.utils.QuickCursor;
import com.application.android.core.utils.TextUtils;
import com.application.android.core.widget.SearchView;

import java.util.List;

/**
 * This fragment will handle both showing and handling space and file lists.
 */
public class SpacesFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryChangeListener, CustomPopupMenu.MenuClickListener {
	public static final String FRAGMENT_TAG = SpacesFragment.class.getSimpleName();		//!< Tag for the Fragment. We can add multiple Fragments
																						//!< to each ViewGroup and can use this to identify the
																						//!< correct Fragment afterwards.

	public static final String EXTRA_NAME = "name";												//!< path of this fragment, used for naming the tab

	public static final String EXTRA_URI = "uri";												//!< uri of this fragment, basically passed to CursorLoader
	public static final String EXTRA_PROJECTION = "projection";									//!< projection of this fragment, basically passed to CursorLoader
	/**
	 * Set only in the bundles that onQueryTextSubmit builds, never by init, so the first load of
	 * every fragment is unfiltered.
	 */
	public static final String EXTRA_SELECTION = "selection";									//!< selection of this fragment, basically passed to CursorLoader
	public static final String EXTRA_SELECTION_ARGS = "selectionArgs";							//!< selectionArgs of this fragment, basically passed to CursorLoader

	public static final String EXTRA_SHOW_ACTIONS = "showActions";								//!< if actions (copy, sync, ...) should be shown for this fragment


	/**
	 * Folder under which new folders are created: a space's root_file_id at its top level,
	 * otherwise the tapped folder's _id.
	 */
	private static final String EXTRA_PARENT_ID = "parentId";									//!< Id of the current directory

	private static final int CONTEXT_MENU_ARCHIVE = 0;											//!< Context menu option: Archive</b><br>only in spaces mode

	private static final int CONTEXT_MENU_DELETE = 1;											//!< Context menu option: Delete</b><br>only in spaces mode

	private static final int CONTEXT_MENU_OFFLINE_AVAILABLE_ON = 2;								//!< Context menu option: OfflineAvailable</b><br>only in spaces mode

	private static final int CONTEXT_MENU_OFFLINE_AVAILABLE_OFF = 3;							//!< Context menu option: NotOfflineAvailable</b><br>only in spaces mode

	private static final int CONTEXT_MENU_INVITE_DEVICES = 4;									//!< Context menu option: InviteDevices</b><br>only in spaces mode

	private static final int CONTEXT_MENU_UNARCHIVE = 5;										//!< Context menu option: Restore</b><br>only in archived space mode

	//----------------------------------------------------------------------------------------------
	
	private static final int CONTEXT_FILE_RENAME = 3;											//!< Context menu option: Rename</b><br>only in folder mode

	private static final int CONTEXT_FILE_DELETE = 2;											//!< Context menu option: Delete</b><br>only in folder mode

	private static final int CONTEXT_FILE_EXPORT = 4;											//!< Context menu option: Export</b><br>only in folder mode

	private static final int CONTEXT_FILE_SHARE = 5;											//!< Context menu option: Share</b><br>only in folder mode

	private static final int CONTEXT_FILE_PUBLISH = 6;											//!< Context menu option: Publish</b><br>only in folder mode

	//----------------------------------------------------------------------------------------------

	protected static final String LOG_TAG = SpacesFragment.class.getSimpleName();

	/**
	 * MIME type of the argument uri, set in onCreate; it is null when the resolver does not know
	 * the uri.
	 */
	private String currentType = null;
	
	/**
	 * Copied from the arguments in onCreate; it gates the context menu, file opening and the
	 * action bar popups.
	 */
	private boolean showActions = false;
	
	/**
	 * Its selected scope decides the filter flag sent with a search.
	 */
	private SearchView viewSearch;

	private static int spaceRights = 0;									//!< Rights of a specific space
	
	// keep a list of spaces/files which are currently downloaded. Needed for flipping the viewholder
	// however, this currently isn't stored within the adapter itself, because the adapter might get
	// refeshed at every time, so all information is lost
	public static SparseArray<Long> downloadingFiles = new SparseArray<Long>(10);
	
	/**
	 * Spaces whose offline download was confirmed, keyed by the id cast to int with the full id as
	 * the value.
	 */
	public static SparseArray<Long> downloadingSpaces = new SparseArray<Long>(10);
	/**
	 * Spaces whose offline copy is being switched off, keyed the same way as downloadingSpaces.
	 */
	public static SparseArray<Long> resettingSpaces = new SparseArray<Long>(10);
	
	
	private ViewFlipper emptySpaceList;

	private SpaceListAdapter adapterSpaceList = null;
	
	private TextView viewPath;
	
	private boolean invalidateSpaceList = false;
	
	/**
	 * Initialize this Fragment.<br>
	 * We basically fill here a bundle with all important data, which is later forwarded to newer instances.
	 * 
	 * @param uri		uri of the data, used by CursorLoader.
	 * @param projection projection of the data, used by CursorLoader.
	 * @param arguments	additional arguments copied into the fragment arguments, may be null.
	 * @param showActions true, if actions (copy, sync, ...) should be shown
	 */
	public void init(Uri uri, String[] projection, Bundle arguments, boolean showActions) {
		// A fresh bundle, so the caller's arguments go in first and the three keys below override
		// any entries of the same name.
		Bundle data = new Bundle();
		
		if(arguments != null) {
			data.putAll(arguments);
		}
		
		// The uri is kept as a string and parsed again in onCreate, onCreateLoader, getPath and on
		// folder taps; uri must not be null here.
		data.putString(EXTRA_URI, uri.toString());
		data.putStringArray(EXTRA_PROJECTION, projection);
		data.putBoolean(EXTRA_SHOW_ACTIONS, showActions);
	
		// onCreate and onCreateView read these arguments at once, so init has to run before the
		// fragment is added.
		setArguments(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle data = getArguments();
		showActions = data.getBoolean(EXTRA_SHOW_ACTIONS, false);

		Uri uri = Uri.parse(data.getString(EXTRA_URI));
		ContentResolver resolver = getActivity().getContentResolver();
		
		// isInSpacesMode compares this type against the spaces directory type, so every mode
		// decision in this class rests on this value.
		currentType = resolver.getType(uri);
		
		if(currentType == null) 
		{
			Config.logd(getClass(), "unable to get type of Uri " + uri.getEncodedPath() + " (content provider is " + DataProvider.AUTHORITY + ")");
		}

		// The adapter starts without a cursor; onLoadFinished swaps one in when the loader
		// delivers.
		adapterSpaceList = new SpaceListAdapter(getActivity(), null, currentType, showActions, uri);
		
		// Started with the plain arguments, which carry no selection; onQueryTextSubmit later
		// restarts the loader with a filtered copy.
		getLoaderManager().initLoader(R.id.loader_spaces_list, getArguments(),  this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.spaces_fragment, container, false);
		
		// Because it has the id android.R.id.empty, ListFragment shows this flipper while the
		// adapter has no rows; the loader callbacks pick which child it displays.
		emptySpaceList = (ViewFlipper) rootView.findViewById(android.R.id.empty);
		
		viewPath = (TextView) rootView.findViewById(R.id.path);
		// EXTRA_NAME holds the space or folder name that showPath puts in.
		viewPath.setText(getArguments().getString(EXTRA_NAME));
		
		setListAdapter(adapterSpaceList);

		viewSearch = (SearchView) rootView.findViewById(R.id.spaces_search);
		viewSearch.setOnQueryChangeListener(this);

		// Spaces mode offers two scopes and hides the path bar; file mode offers three scopes and
		// shows the current name. onQueryTextSubmit maps these scope ids to filter flags.
		if(isInSpacesMode()) {
			viewSearch.addScope(R.id.spaces_search_spaces, getString(R.string.spaces_search_spaces));
			viewSearch.addScope(R.id.spaces_search_content, getString(R.string.spaces_search_content));
			
			viewSearch.setDefaultScopeId(R.id.spaces_search_spaces);
			viewPath.setVisibility(View.GONE);
		} else {
			viewSearch.addScope(R.id.files_search_all, getString(R.string.files_search_all));
			viewSearch.addScope(R.id.files_search_files, getString(R.string.files_search_files));
			viewSearch.addScope(R.id.files_search_folder, getString(R.string.files_search_folder));
			
			viewSearch.setDefaultScopeId(R.id.files_search_all);
			viewPath.setVisibility(View.VISIBLE);
		}
		
		return rootView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		Loader<Cursor> loader = null;
		
		// Only the list loader id is handled; any other id yields null.
		if (id == R.id.loader_spaces_list) {
			
			String selection = null;
			String[] selectionArg = null;

	        // Selection and its arguments exist only in bundles built by the search; the uri and
	        // projection come from init's arguments, which every such bundle copies.
	        if (args != null) {
	            selection = args.getString(EXTRA_SELECTION);
	            selectionArg = args.getStringArray(EXTRA_SELECTION_ARGS);
	        }
	        
			Uri uri = Uri.parse(args.getString(EXTRA_URI));
			String[] projection = args.getStringArray(EXTRA_PROJECTION);

			// No sort order is passed, so rows arrive in the provider's default order.
			loader = new CursorLoader(getActivity(), uri, projection, selection, selectionArg, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		if (loader.getId() == R.id.loader_spaces_list) {
			if (adapterSpaceList != null) {
				// The loader owns the cursor, so swapCursor is used here, which hands back the old
				// cursor instead of closing it.
				adapterSpaceList.swapCursor(cursor);
			}

			if (emptySpaceList != null) {
				// Once any result arrives, the empty view moves to its second child. An empty list
				// then shows that child instead of the first one, which is displayed until a load
				// finishes and again after a reset.
				emptySpaceList.setDisplayedChild(1);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
		if (loader.getId() == R.id.loader_spaces_list) {
			if (adapterSpaceList != null) {
				// Dropping the cursor lets the loader close it while the adapter no longer reads
				// from it.
				adapterSpaceList.swapCursor(null);
			}

			if (emptySpaceList != null) {
				emptySpaceList.setDisplayedChild(0);
			}
		}
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		// Paired with the unregister in onPause, so only a resumed fragment builds long-press
		// menus.
		registerForContextMenu(getListView());

		// The flag is set in onPause; redrawing on return lets the rows pick up any state that
		// changed meanwhile.
		if (invalidateSpaceList) {
			if (adapterSpaceList != null) {
				adapterSpaceList.notifyDataSetChanged();
			}
			invalidateSpaceList = false;
		}

		if (!isInSpacesMode()) {
			// File mode subscribes for this space id and path, and onPause unsubscribes with the
			// same pair, so both calls must compute them the same way.
			EventService.receiveFileEvents(getSpaceId(), getPath());
		}

		// SetUpActionBar:
		if(showActions) {
			// Spaces mode adds a create-space entry only when the kernel allows it; file mode
			// always adds the folder and file entries. Each resume adds a new popup and onPause
			// clears all menus, so the two calls must stay balanced.
			if (isInSpacesMode() && KernelService.canCreateSpace()) {
				CustomPopupMenu menu = new CustomPopupMenu(R.drawable.ic_menu_add, this);
				menu.addItem(R.id.create_space, getString(R.string.spaces_create_new));
				
				MainActivity.actionbarInstance.addMenu(menu);
				MainActivity.actionbarInstance.refresh();
			} else if (!isInSpacesMode()) {
				
				CustomPopupMenu menu = new CustomPopupMenu(android.R.drawable.ic_menu_add, this);
				
				menu.addItem(R.id.action_add_directory, getString(R.string.spaces_add_folder), R.drawable.ic_menu_archive);
				menu.addItem(R.id.action_add_file, getString(R.string.spaces_add_file), R.drawable.ic_menu_upload);
				// The new-document entry appears only when the status is 3 or 1; onItemSelected
				// opens a viewer activity for it.
				if(MainActivity.secureOfficeStatus == 3 || MainActivity.secureOfficeStatus == 1) {		
					menu.addItem(R.id.action_add_new_file, getString(R.string.spaces_add_new_file), R.drawable.ic_menu_add);
				}
				
				MainActivity.actionbarInstance.addMenu(menu);
				MainActivity.actionbarInstance.refresh();
			}
		}
	}

	@Override
	public void onPause() {
		
		super.onPause();
		unregisterForContextMenu(getListView());
		// Marks the list stale so the next onResume redraws it.
		invalidateSpaceList = true;
		
		if (!isInSpacesMode()) {
			EventService.ignoreFileEvents(getSpaceId(), getPath());
		}
		
		if (showActions) {
			// Removes the popup added in onResume.
			MainActivity.actionbarInstance.clearMenus();
			MainActivity.actionbarInstance.refresh();
		}
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		
		// With no adapter position, or with actions hidden, no entries are built and the long
		// press shows nothing from this fragment.
		if (menuInfo == null || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo) || !showActions) {
			return;
		}
		
		AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
		// getItem returns the adapter's cursor moved to the pressed row, wrapped here for access
		// to columns by name.
		QuickCursor currentItem = new QuickCursor((Cursor) getListAdapter().getItem(contextMenuInfo.position));
		
        // Drops anything super added, so only this fragment's entries show.
        menu.clear();
        
        // Spaces list mode
        if (isInSpacesMode()) {
        	
        	String spaceName = currentItem.getString(currentItem.getColumnIndex("_display_name"));
            menu.setHeaderTitle(spaceName);
            
            int spaceState = currentItem.getInt("state");
            
            // States 6, 3, 5, -1 and 4 get only Delete; state 2 gets Restore and Delete; every
            // other state gets Archive, Invite devices and one offline toggle.
            if (spaceState == 6
            		|| spaceState == 3
            		|| spaceState == 5
		            || spaceState == -1
            		|| spaceState == 4 ) {
            	
            	// Every entry uses the menu_spacelist group, which onContextItemSelected checks
            	// first; with an equal order value of 1 the entries keep the order in which they
            	// were added.
            	menu.add(R.id.menu_spacelist, CONTEXT_MENU_DELETE, 1, getString(R.string.spaces_context_menu_delete));
            	
            } else if(spaceState == 2) {
            	
		    	menu.add(R.id.menu_spacelist, CONTEXT_MENU_UNARCHIVE, 1, getString(R.string.archive_context_menu_restore));
		    	menu.add(R.id.menu_spacelist, CONTEXT_MENU_DELETE, 1, getString(R.string.archive_context_menu_delete));
            	
            } else {
            	
            	menu.add(R.id.menu_spacelist, CONTEXT_MENU_ARCHIVE, 1, getString(R.string.spaces_context_menu_archive));
            	menu.add(R.id.menu_spacelist, CONTEXT_MENU_INVITE_DEVICES, 1, getString(R.string.spaces_context_menu_invite_devices));
            	
		    	// The toggle offers the opposite of the current flag, so a space that is already
		    	// offline gets the Off entry.
		    	boolean offlineAvailable = currentItem.getBool("offline_available");
		    	
		    	if (offlineAvailable) {
		    		menu.add(R.id.menu_spacelist, CONTEXT_MENU_OFFLINE_AVAILABLE_OFF, 1, getString(R.string.spaces_context_menu_offline_available_off));
		    	} else {
		    		menu.add(R.id.menu_spacelist, CONTEXT_MENU_OFFLINE_AVAILABLE_ON, 1, getString(R.string.spaces_context_menu_offline_available_on));
		    	}
            } 
            
        } else { // File list mode

        	menu.setHeaderTitle(currentItem.getString("_display_name"));

		    // Rename and Delete need write rights, judged from the static spaceRights that was set
		    // when the space was opened in spaces mode.
		    if (!spaceIsReadOnly()) {
            	menu.add(R.id.menu_spacelist, CONTEXT_FILE_RENAME, 1, getString(R.string.spaces_context_menu_rename));
            	menu.add(R.id.menu_spacelist, CONTEXT_FILE_DELETE, 1, getString(R.string.spaces_context_menu_delte));
            }
            if (currentItem.getInt("is_directory") == 0) {
            	
            	// Only files (not folders) can be exported, shared or published
            	menu.add(R.id.menu_spacelist, CONTEXT_FILE_EXPORT, 1, R.string.spaces_context_menu_export);
            	menu.add(R.id.menu_spacelist,  CONTEXT_FILE_SHARE, 1, R.string.spaces_context_menu_share);

            	// Publish also needs a user license value of at least 2.
            	if(KernelService.getUserLicense() >= 2) {
            		menu.add(R.id.menu_spacelist,  CONTEXT_FILE_PUBLISH, 1, R.string.files_version_publish);
            	}
            	
            }
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

	    // We only handle context menu actions
	    if (item.getGroupId() != R.id.menu_spacelist) {
	        // Returning false lets items from other menus go on to other handlers.
	        return false;
	    }

	    // Check that is stored the current Menu
	    ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
	    if (menuInfo == null || !(menuInfo instanceof AdapterView.AdapterContextMenuInfo)) {
	    	return false;
	    }
	    
	    AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // This is the adapter's own cursor, positioned at the pressed row; each branch reads its
	    // columns straight away.
	    final Cursor currentItem = (Cursor) getListAdapter().getItem(contextMenuInfo.position);

	    if (isInSpacesMode()) {

	    	// Item ids are read against the space constants here and against the file constants in
	    	// the else branch.
	    	if (item.getItemId() == CONTEXT_MENU_ARCHIVE) {
	    		
	    		// archiveSpace reports failure through its return value, which is turned into a
	    		// short toast.
	    		if (!SpaceService.archiveSpace(currentItem.getLong(currentItem.getColumnIndex("_id")))) {
	    			Toast.makeText(getActivity(), R.string.space_archive_error, Toast.LENGTH_SHORT).show();
	    		}
	    		return true;
	    		
	    	} else if (item.getItemId() == CONTEXT_MENU_UNARCHIVE) {
	    		
	    		// The one-argument restoreSpace serves the Restore entry; the two-argument form
	    		// below serves the offline entries.
	    		SpaceService.restoreSpace(currentItem.getLong(currentItem.getColumnIndex("_id")));
	    		return true;
	    	
	    	} else if (item.getItemId() == CONTEXT_MENU_DELETE) {
	    	    //TODO: add confirmation
	    		SpaceService.deleteSpace(currentItem.getLong(currentItem.getColumnIndex("_id")));
	    		return true;
	    		
	    	} else if (item.getItemId() == CONTEXT_MENU_OFFLINE_AVAILABLE_ON) {
	    		
	    		// Read now: the list's cursor may have moved or been replaced when the user answers.
	    		final long spaceId = currentItem.getLong(currentItem.getColumnIndex("_id"));
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
	    		alertDialog.setMessage(R.string.offlineAvailable_confirm_space_download);
	    		
	    		alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {

	    				SpaceService.restoreSpace(spaceId, true);
	    				// The key is the id cast to int, so id 42 gives key 42 with value 42L;
	    				// Long.intValue keeps only the low 32 bits of larger ids.
	    				downloadingSpaces.append(Long.valueOf(spaceId).intValue(), spaceId);
	    			}
	    		});

	    		alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// No only cancels; nothing is recorded.
	    				dialog.cancel();
	    			}
	    		});

	    		alertDialog.show();
	    		return true;
	    		
		    } else if (item.getItemId() == CONTEXT_MENU_OFFLINE_AVAILABLE_OFF) {
		    	// Switching off runs at once, without a confirmation.
		    	long spaceId = currentItem.getLong(currentItem.getColumnIndex("_id"));
		    	
		    	//add space to resettingSpaces, so we can show a progressdialog
		    	SpaceService.restoreSpace(spaceId, false);
		    	resettingSpaces.append(Long.valueOf(spaceId).intValue(), spaceId);
		    	return true;
		    	
	    	} else if (item.getItemId() == CONTEXT_MENU_INVITE_DEVICES) {

	    		// This branch does not return here, so after the re-invite the method ends with
	    		// false.
	    		long spaceId = currentItem.getLong(currentItem.getColumnIndex("_id"));

	    		// Re-invite the local user of this space
	    		InvitationService.reinviteUser(spaceId, SpaceService.getLocalUser(spaceId));
	    	}
	    	

	    } else {
	    	
	    	if (item.getItemId() == CONTEXT_FILE_RENAME) {
	    		long fileId = currentItem.getLong(currentItem.getColumnIndex("_id"));
				String oldName = currentItem.getString(currentItem.getColumnIndex("_display_name"));

	    		// The dialog runs the rename when OK is pressed. The row is put into its progress
	    		// state right away, and a cancel reloads the list to clear that state.
	    		new RenameFileDialog(getActivity(), fileId, oldName).show();
	    		
	    		// targetView is the long-pressed row; the cast relies on its tag being the
	    		// adapter's ViewHolder.
	    		SpaceListAdapter.ViewHolder viewHolder = (SpaceListAdapter.ViewHolder) contextMenuInfo.targetView.getTag();
				viewHolder.showProgress(true);
				viewHolder.setDescription(getString(R.string.files_renaming), false);
	    		
	    		return true;
	    	    
		    } else if (item.getItemId() == CONTEXT_FILE_DELETE) {
		    	
		    	long fileId = currentItem.getLong(currentItem.getColumnIndex("_id"));
		    	// The delete starts as soon as the entry is chosen, as an asynchronous task.
		    	DeleteFileTask task = new DeleteFileTask(getActivity(), fileId);
		    	task.execute();
				
				return true;
				
		    } else if  (item.getItemId() == CONTEXT_FILE_EXPORT) {
		    	
		    	long fileId   = currentItem.getLong(currentItem.getColumnIndex("_id"));
				String fileName = currentItem.getString(currentItem.getColumnIndex("_display_name"));
				// Export hands the file id and name to the file browser in export mode.
				Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
				intent.putExtra(FileBrowserActivity.MODE, FileBrowserActivity.MODE_EXPORT_FILE);
				intent.putExtra("fileId", fileId);
				intent.putExtra("fileName", fileName);						
				startActivity(intent);
				return true;
				
		    } else if (item.getItemId() == CONTEXT_FILE_SHARE) {
		    	long fileId   = currentItem.getLong(currentItem.getColumnIndex("_id"));
				String fileName = currentItem.getString(currentItem.getColumnIndex("_display_name"));
				ShareFileTask task = new ShareFileTask(getActivity(), fileId, fileName);
				task.execute();
		    }  else if (item.getItemId() == CONTEXT_FILE_PUBLISH) {
		    	long fileId   = currentItem.getLong(currentItem.getColumnIndex("_id"));
		    	// Publishing uses the space id from the arguments and the file's current version
		    	// id, looked up at tap time.
		    	PublishVersionTask publishing = new PublishVersionTask(getActivity(), getSpaceId(), fileId, FileService.getCurrentFileVersionID(fileId));
		    	publishing.execute();
		    }
	    }
	    
		// Reached by the share, publish and invite branches and by ids that match nothing.
		return false;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Cursor currentCursorItem = (Cursor) getListAdapter().getItem(position);
		QuickCursor currentItem = new QuickCursor(currentCursorItem);

		if (isInSpacesMode()) {
			
			// Spaces information
			long spaceId = currentItem.getLong("_id");
			int spaceState = currentItem.getInt("state");
			String spaceName = currentItem.getString("_display_name");
			
			// Get the Root id
			long spaceRoot = currentItem.getLong("root_file_id");
			
			// Stored in the static field so that the file-mode fragment opened next reads it
			// through spaceIsReadOnly. It changes on every space tap, even for states that do not
			// open.
			spaceRights = currentItem.getInt("rights");
			
			// A tap on a space in state 4 or 2 only updates spaceRights; nothing opens.
			if(spaceState != 4
			   && spaceState != 2) {

				Config.logd(getClass(), "showing space with state %d", spaceState);

				// The file list uri is the space's item uri with files appended; for space id 7
				// this is the spaces content uri followed by /7/files.
				Uri newUri = Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, spaceId), "files");
				
				Bundle args = new Bundle();
				args.putLong("space_id", spaceId);
				args.putString("space_name", spaceName);
				// The space's root folder becomes the parent id, so a folder created at the top
				// level goes under that root.
				args.putLong(SpacesFragment.EXTRA_PARENT_ID, spaceRoot);
				args.putString(SpacesFragment.EXTRA_NAME, spaceName);
				
				showPath(newUri, args);
			}
			
		} else {
			
			// File or directory information
			boolean isDirectory = currentItem.getBool("is_directory");
			String fileName = currentItem.getString("_display_name");
			long fileId = currentItem.getLong("_id");
			
			if (isDirectory) {
				// Folder uris grow by one encoded name per level, so a folder named "a b" adds the
				// segment a%20b; getPathSegments in getPath decodes it again.
				Uri newUri = Uri.withAppendedPath(Uri.parse(getArguments().getString(EXTRA_URI)), Uri.encode(fileName));
				
				// Copying the current arguments carries space_id and space_name down to every
				// nested level, while the parent id and name are replaced.
				Bundle args = new Bundle(getArguments());
				args.putLong(SpacesFragment.EXTRA_PARENT_ID, fileId);
				args.putString(SpacesFragment.EXTRA_NAME, fileName);
				
				showPath(newUri, args);
				
			} else {
				
				if(showActions) {
					// Read-only spaces only show a warning; the file is still opened.
					if(spaceIsReadOnly()) {
						Toast.makeText(getActivity(), R.string.files_readonly, Toast.LENGTH_LONG).show();
					}
					
					OpenFileTask task = new OpenFileTask(getActivity(), fileId, fileName, this.getSpaceId(), getPath());					
					task.execute();
					SpaceListAdapter.ViewHolder viewHolder = (SpaceListAdapter.ViewHolder) v.getTag();
					// Puts the tapped row into its opening state while the task runs.
					viewHolder.setOpening();
				}
			}
		}
	}

	//*****************************************************************************
	//******************************* SEARCH  *************************************
	//*****************************************************************************
	
	@Override
	public boolean onQueryScopeChange(int scopeId) {
		// A scope change reruns the search with the text already typed.
		return onQueryTextSubmit(viewSearch.getQuery());		
	}
	
	@Override
	public boolean onQueryTextSubmit(String query) {

		String selection = null;
		int filterFlag = 1;
		
		// An empty query reaches the provider as a null first argument rather than an empty
		// string.
		if(TextUtils.isEmpty(query)) {
			query = null;
		}
				
		// Both modes send the same selection and differ only in the flag: spaces scope 1 and
		// content 2; for files, all 1, files 2 and folders 3. A scope matching none of these keeps
		// the default 1.
		if(isInSpacesMode()) {
			selection = "_display_name = ? AND filter_flag = ?";
			
			if(viewSearch.getSelectedScopeId() == R.id.spaces_search_spaces) {
				filterFlag = 1;
			} else if(viewSearch.getSelectedScopeId() == R.id.spaces_search_content) {
				filterFlag = 2;
			}
		 	
		} else {
			selection = "_display_name = ? AND filter_flag = ?";
			
			if(viewSearch.getSelectedScopeId() == R.id.files_search_all) {
				filterFlag = 1;
			} else if(viewSearch.getSelectedScopeId() == R.id.files_search_files) {
				filterFlag = 2;
			} else if(viewSearch.getSelectedScopeId() == R.id.files_search_folder) {
				filterFlag = 3;
			}
		}
		
		String[] selectionArgs = new String[] { query, Integer.toString(filterFlag) };

		// The copy keeps the uri and projection that onCreateLoader needs and adds the selection
		// without touching the fragment's own arguments.
		Bundle loaderArgs = new Bundle(getArguments());
		loaderArgs.putString(EXTRA_SELECTION, selection);
		loaderArgs.putStringArray(EXTRA_SELECTION_ARGS, selectionArgs);
		
		// restartLoader drops the previous query; the new result arrives through onLoadFinished as
		// usual.
		getLoaderManager().restartLoader(R.id.loader_spaces_list, loaderArgs, this);
		
		return true;
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change of the text restarts the loader, so the list filters while the user types.
		return onQueryTextSubmit(newText);
	}
	
	//******************************************************************************************
	//******************************  ADD Dialog ***********************************************
	//******************************************************************************************
	
	public void createFolder() {
		
		// Reads the parent id from whichever fragment fills the tab container now, which after
		// showPath is the fragment for the open folder.
		Fragment currentFragment = getFragmentManager().findFragmentById(android.R.id.tabcontent);

		long parent = currentFragment.getArguments().getLong(EXTRA_PARENT_ID);
		CreateFolderDialog dialog = new CreateFolderDialog(getActivity(), parent);
		dialog.show();
	}
	
	//*******************************************************************************************
	//**************************** INTERNAL CLASES AlertDialogs *********************************
	//*******************************************************************************************
	
	//*********************************** RENAME ************************************************
	private class RenameFileDialog extends android.app.AlertDialog {

		private long fileId;
		private TextView fieldInput;
		private TextView fieldTitle;
		private Button buttonSave;
		private String oldName;
		private Context context;

		/**
		 * Only stores the inputs; the view is built in onCreate.
		 */
		public RenameFileDialog(Context context, long fileId, String oldName) 
		{
			super(context);
			this.context = context;
			this.oldName = oldName;
			this.fileId = fileId;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			// The layout is inflated and set before super.onCreate, because AlertDialog installs
			// its content and buttons during that call.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_inputfield, null);

			this.setView(layout);

			// References
			fieldInput = (TextView) layout.findViewById(R.id.field_input);
			fieldTitle = (TextView) layout.findViewById(R.id.field_title);
			fieldTitle.setText(getString(R.string.dialog_rename_hint));
			// Prefilled with the current name, so the user edits it instead of typing it again.
			fieldInput.setText(oldName);
			
			setTitle(getString(R.string.dialog_rename_title));

			// Configure content
			setButton(BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Whitespace around the typed name is trimmed before the task gets it.
					RenameFileTask task = new RenameFileTask(context, fileId, fieldInput.getText().toString().trim());
					task.execute();
				}
			});

			//TODO move cancel button to the left
			setButton(BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The list reloads, so the row leaves its renaming state.
					context.getContentResolver().notifyChange(SpaceListAdapter.listUri, null);
				}
			});

			//----------------------------------------------------------------------------------

			super.onCreate(savedInstanceState);
			// getButton returns a button only after super.onCreate has built the dialog, hence
			// this order.
			buttonSave = getButton(android.app.Dialog.BUTTON_POSITIVE);
			buttonSave.setEnabled(true);
		}
	}
	
	//*********************************** FOLDER ************************************************
	private class CreateFolderDialog extends android.app.AlertDialog {

		/**
		 * Id of the folder that receives the new folder, taken from EXTRA_PARENT_ID.
		 */
		private long parentId;
		private TextView fieldInput;
		private TextView fieldTitle;
		private Button buttonSave;
		private Context context;

		public CreateFolderDialog(Context context, long parentId) 
		{
			super(context);
			this.context = context;
			this.parentId = parentId;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			// Same order as in the rename dialog: the view and buttons are set before
			// super.onCreate installs them.
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.dialog_inputfield, null);

			this.setView(layout);

			fieldInput = (TextView) layout.findViewById(R.id.field_input);
			fieldTitle = (TextView) layout.findViewById(R.id.field_title);
			fieldTitle.setText(getString(R.string.dialog_create_folder_hint));

			setTitle(getString(R.string.dialog_create_folder_title));

			setButton(BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The trimmed name and parentId go to the task, which runs on execute.
					CreateFolderTask task = new CreateFolderTask(context, parentId, fieldInput.getText().toString().trim());
					task.execute();
				}
			});

			//TODO move cancel button to the left
			setButton(BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			//----------------------------------------------------------------------------------

			super.onCreate(savedInstanceState);
			buttonSave = getButton(android.app.Dialog.BUTTON_POSITIVE);
			buttonSave.setEnabled(true);
		}
	}
	
	//*****************************************************************************************
	//******************************* MENU  CallBacks *****************************************
	//*****************************************************************************************
	
	@Override
	public void onItemSelected(int id) 
	{
		// These ids come from the popups added in onResume; the mode there decides which ones can
		// arrive.
		if (id == R.id.action_add_directory) {
			createFolder();
			
		} else if (id == R.id.action_add_file) {
			Intent intent = new Intent(getActivity(), FileBrowserActivity.class);
			// The file browser receives the open folder's space id and path.
			intent.putExtra("space_id", getSpaceId());
			intent.putExtra("space_path", getPath());
			startActivity(intent);
			
		} else if (id == R.id.create_space) {
			CreateSpaceDialog dialog = new CreateSpaceDialog();
			dialog.show(getActivity().getSupportFragmentManager(), null);
			
		} else if (id  == R.id.action_add_new_file) {
			
			try {
				// The viewer activity is looked up by class name at runtime; if the class is
				// absent, the exception is printed and nothing opens.
				Class<?> clazz = getActivity().getClassLoader().loadClass("com.example.ue2fileviewer.PicselViewer");
				Intent showFileActivity = new Intent();
				showFileActivity.setClass(getActivity(), clazz);   
				// The extras ask the viewer for a new document with save on and save-as and upload
				// off, along with the space, path and cache directory to use.
				showFileActivity.putExtra("ENABLE_SAVE", 1);
				showFileActivity.putExtra("ENABLE_SAVEAS", 0);
				showFileActivity.putExtra("ENABLE_UPLOAD", 0);
				showFileActivity.putExtra("EXTRA_SPACEID", getSpaceId());
				showFileActivity.putExtra("EXTRA_SPACEPATH", getPath());
				showFileActivity.putExtra("EXTRA_CACHE_DIR", getActivity().getCacheDir().getAbsolutePath());
				showFileActivity.putExtra("EXTRA_ISNEW", true);
				startActivity(showFileActivity);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	    }
	}
	
	
	//*************************************************************************************
	//******************************* PATH HELPERS ****************************************
	//*************************************************************************************
	
	public long getSpaceId() {
		// Returns 0 in spaces mode, since only the bundles built by a space tap hold space_id.
		return getArguments().getLong("space_id");
	}
	
	public String getPath() {
		
		String path = null;
		
		if (isInSpacesMode()) {
			
			// The spaces list counts as the root path.
			path = "/";
			
		} else {
			
			Uri uri = Uri.parse(getArguments().getString(EXTRA_URI));
			List<String> pathSegment = uri.getPathSegments();
			
			// Get the path of segment [3 - size]
			int iEnd = pathSegment.size();
			// Skips the first three segments and joins the rest with a slash; for example,
			// segments spaces, 7, files, Docs, Reports leave Docs and Reports.
			path = TextUtils.concat(pathSegment, 3, iEnd, "/");
		}
			
		return path;
	}

	public boolean isInSpacesMode() {
		// Compares the type read in onCreate; any other type, such as a file list type, means file
		// mode.
		return currentType.equals("vnd.android.cursor.dir/vnd.application.spaces");

	}
	
	private boolean spaceIsReadOnly() {
		// Rights below 3 count as read-only; the value is the static one from the last space tap,
		// and 0 before any tap.
		return spaceRights < 3;
	}
	
	//*******************************************************************************************
	//******************************** HELPERS **************************************************
	//*******************************************************************************************
	
	private void showPath(Uri path, Bundle args) {
		
		try {
			
			FragmentManager fm = getFragmentManager();
			
			// Columns for file rows; showPath is reached only when opening a space or a folder, so
			// the new fragment lists files.
			String[] projection = 	{
									 	"_id",
									 	"_display_name",
									 	"is_directory",
										"available_offline",
										"_size",
										"last_modified",
										"is_local",
										"name_conflict",
										"version_conflict",
								    };
			
			// Set the Fragment
			SpacesFragment sf = this.getClass().newInstance();
			// getClass().newInstance keeps a subclass's type for the deeper level; it needs a
			// public no-argument constructor, and its exceptions end up in the catch below.
			sf.init(path, projection, args, showActions);
	
			// Pops any back-stack entry named DetailFragment, together with all entries above it,
			// before the new level is pushed.
			fm.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			
			FragmentTransaction ft = fm.beginTransaction();		
			// Replacing under FRAGMENT_TAG and adding to the back stack lets Back return to the
			// previous list, whose onResume then re-adds its menus and event subscription.
			ft.replace(android.R.id.tabcontent, sf, FRAGMENT_TAG);
			ft.addToBackStack(FRAGMENT_TAG + "_subStack");
	
			ft.commit();
			
		} catch(Exception e) {
			// On any failure the error is logged and the current list stays shown.
			Log.e(LOG_TAG, "Error navigating to folder!", e);
		}
	}

}
