/*
 * Lists archived spaces from the Spaces provider through a CursorLoader, filters them by name from
 * a SearchView, and offers restore and delete in a long-press context menu. Each query change
 * restarts the loader with new selection arguments, and onLoadFinished swaps the resulting cursor
 * into the ArchiveAdapter. The context menu is registered only between onResume and onPause.
 */
package com.application.android.core.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.application.android.core.R;
import com.application.android.core.adapters.ArchiveAdapter;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.SpaceService;
import com.application.android.core.utils.TextUtils;
import com.application.android.core.widget.SearchView;

public class ArchiveFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, 
                                                             SearchView.OnQueryChangeListener {

	public static final String FRAGMENT_TAG = ArchiveFragment.class.getSimpleName();
	public static final String EXTRA_SELECTION = "selection";
	public static final String EXTRA_SELECTION_ARGS = "selectionArgs";
	
	private static final int CONTEXT_MENU_RESTORE = 0;
	private static final int CONTEXT_MENU_DELETE = 1;

	protected final String LOG_TAG = getClass().getSimpleName();
	
	/**
	 * Set on every pause so the next resume asks the adapter to redraw its rows.
	 */
	private boolean invalidateArchive = false;
	private ArchiveAdapter adapterArchive = null;
	private ViewFlipper emptyArchive; 
	private SearchView viewSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		adapterArchive = new ArchiveAdapter(getActivity(), null);
		
		// The adapter is created before the loader starts because onLoadFinished swaps cursors
		// into it.
		getLoaderManager().initLoader(R.id.loader_archive_list, null, this);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.archive_fragment, container, false);
		emptyArchive = (ViewFlipper) resultView.findViewById(android.R.id.empty);
		setListAdapter(adapterArchive);
		
		viewSearch = (SearchView) resultView.findViewById(R.id.archive_search);
		// Every query change or submit from this view restarts the archive loader.
		viewSearch.setOnQueryChangeListener(this);
		
		return resultView;
	}


	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
		Loader<Cursor> loader = null;
		// Only the archive loader id is handled; any other id gets null.
		if (loaderId == R.id.loader_archive_list) {
			String currentSelection = null;
			String[] selectionArguments = null;
			// Null arguments, as passed by initLoader and by an empty search, leave selection and
			// arguments null so the whole archive is queried.
			if (arguments != null) {
				currentSelection = arguments.getString(EXTRA_SELECTION);
				selectionArguments = arguments.getStringArray(EXTRA_SELECTION_ARGS);
			}
			
			Uri uriArchive = Uri.withAppendedPath(Spaces.CONTENT_URI, "archive");
			// Only id and name are fetched, which is all the context menu reads.
			String[] projectionArchive = new String[] {
					"_id",
					"_display_name"
			};
			
			loader = new 
					CursorLoader(getActivity(), uriArchive, projectionArchive,
							currentSelection, selectionArguments, null);
		}

		return loader;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.loader_archive_list) {
			
			if (adapterArchive != null)
				adapterArchive.swapCursor(cursor);
			
			// Child 1 replaces the loading child once any result arrives, even an empty one.
			if (emptyArchive != null)
				emptyArchive.setDisplayedChild(1);
			
		}
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == R.id.loader_archive_list) {

			if (adapterArchive != null)
				adapterArchive.swapCursor(null);
						
			// Without a cursor the flipper returns to its loading child.
			if (emptyArchive != null)
				emptyArchive.setDisplayedChild(0);

		}
	}


	
	@Override
	public void onResume() {
		super.onResume();
		
		// Registration here is paired with unregistration in onPause.
		registerForContextMenu(getListView());
		
		// A resume after a pause redraws the list from the current cursor without querying again.
		if (invalidateArchive) {
			if (adapterArchive != null)
				adapterArchive.notifyDataSetChanged();
			invalidateArchive = false;
		}
	}


	@Override
	public void onPause() {
		super.onPause();

		unregisterForContextMenu(getListView());
		invalidateArchive = true;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
	    // The menu is built only for list rows, whose info carries the row position used to read
	    // the space name.
	    if (menuInfo != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
	    	AdapterView.AdapterContextMenuInfo adapterInfo = 
	    			    (AdapterView.AdapterContextMenuInfo) menuInfo;
	    		    
	    	Cursor cursor = (Cursor) getListAdapter().getItem(adapterInfo.position);
	    	
	    	menu.setHeaderTitle(
	    			cursor.getString
	    			  (cursor.getColumnIndex("_display_name")));
	    	
	    	// Both items share the R.id.menu_archive group, which onContextItemSelected checks
	    	// before acting on them.
	    	menu.add(R.id.menu_archive, 
	    			CONTEXT_MENU_RESTORE,
	    			1,
	    			getString(R.string.archive_context_menu_restore));
	    	menu.add(R.id.menu_archive, 
	    			CONTEXT_MENU_DELETE,
	    			2,
	    			getString(R.string.archive_context_menu_delete));
	    }
	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		// Items from other groups return false, so other menu handlers still receive them.
		if (item.getGroupId() == R.id.menu_archive) {
			ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
			
		    if (menuInfo != null 
		    	&& menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
		    	AdapterView.AdapterContextMenuInfo adapterInfo = 
		    			(AdapterView.AdapterContextMenuInfo) menuInfo;
		    	Cursor cursor = (Cursor) getListAdapter().getItem
		    			(adapterInfo.position);
		    	
		    	// Both actions act on the space's _id from the pressed row.
		    	long currentId = cursor.getLong(cursor.getColumnIndex("_id"));
		    	switch (item.getItemId()) {
		    	case CONTEXT_MENU_DELETE:
		    		SpaceService.deleteSpace(currentId);
		    		handled = true;
		    		break;
		    	case CONTEXT_MENU_RESTORE:
		    		SpaceService.restoreSpace(currentId, false);
		    		handled = true;
		    		break;
		    	}
		    }
		}
		
		return handled;
	}

	
	@Override
	public boolean onQueryScopeChange(int scopeId) {
		// Changing the scope reruns the current query text.
		return onQueryTextSubmit(viewSearch.getQuery());
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Bundle bundleArguments = new Bundle();
		// The provider reads only the first selection argument, as the name filter it hands the
		// kernel; the selection text itself is not read.
		String queryKeyword = TextUtils.isEmpty(query) 
				? null : query;
		
		// Example: query "photos" yields the arguments ["photos"] alongside this selection string.
		bundleArguments.putString(EXTRA_SELECTION, 
				"_display_name = ?");
		bundleArguments.putStringArray(EXTRA_SELECTION_ARGS, 
				new String[] { 
				queryKeyword 
				});
		
		// An empty query restarts without arguments, so all archived spaces are listed.
		getLoaderManager().restartLoader(R.id.loader_archive_list,
				queryKeyword == null ? null : bundleArguments, this);	
		return true;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		// Each keystroke restarts the loader, so the list narrows while typing.
		return onQueryTextSubmit(newText);
	}
}
