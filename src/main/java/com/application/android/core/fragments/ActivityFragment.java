/*
 * Shows recent filesystem changes fetched through ActivityService, either as a flat file list or
 * as a tree that leads from spaces into folders. Every reload starts a FillListTask. The task
 * cancels any load still running, fetches changes since mOldestDate in the background and swaps
 * the resulting cursor into the SpaceListAdapter. Mode, open space, current path and start date
 * are static, so they outlive a single fragment instance and are shared by the back handler, list
 * clicks and action-bar menus. onResume installs the back handler and menus and onPause removes
 * them, so they exist only while the fragment is visible.
 */
package com.application.android.core.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.android.core.AuthPrefs;
import com.application.android.core.Config;
import com.application.android.core.DataProvider;
import com.application.android.core.R;
import com.application.android.core.activities.MainActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.dialogs.DatePickerDialog;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.ActivityService;
import com.application.android.core.services.KernelClasses;
import com.application.android.core.tasks.OpenFileTask;
import com.application.android.core.utils.CustomPopupMenu;
import com.application.android.core.utils.QuickCursor;
import com.application.android.core.utils.SimpleObserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Displays the different changes on the filesystem in a list,
 * with the latest changes being first.
 *
 * Can operate in two modes: List files, show files as a tree 
 */
public class ActivityFragment extends ListFragment 
	implements CustomPopupMenu.MenuClickListener, DatePickerDialog.OnDateDialogResultListener {

	/**
	 * number of days back to look
	 */
	public static final int DEFAULT_DAYS = 10;
	
	/**
	 * number of changes to show
	 */
	public static final int DEFAULT_COUNT = 200;
	
	/**
	 * Item ids for the mode menu; SHOW_AS_LIST and SHOW_AS_TREE also serve as the values of mode.
	 */
	private static final int SHOW_AS_LIST = 0,
							 SHOW_AS_TREE = 1,
							 MARK_AS_READ = 2;
	
	/**
	 * The FillListTask now loading, or null once its result has been applied; a new task cancels
	 * the one held here before taking its place.
	 */
	private static FillListTask loaderInstance = null;

	private static Calendar mOldestDate;
	private static int mode = SHOW_AS_LIST;
	/**
	 * -1 means no space is open, so tree mode lists spaces rather than files.
	 */
	private static int currentSpace = -1;
	private static String currentSpaceName = "";
	/**
	 * Path inside the open space, starting and ending with a slash, e.g. "/docs/"; the space root
	 * is "/".
	 */
	private static String currentPath = "/";
	
	private ViewFlipper emptyListView;
	private TextView vTitle;
	
	private SpaceListAdapter mAdapter = null;
	
	private SimpleObserver changeObserver = null;
	
	/**
	 * Each call starts a fresh task, and FillListTask.onPreExecute cancels any earlier one, so
	 * only the latest request fills the list.
	 */
	private void reload() {
		FillListTask t = new FillListTask();
		t.execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mOldestDate is static, so the DEFAULT_DAYS default is set only for the first instance;
		// later instances keep a date picked earlier.
		if (mOldestDate == null) {
			mOldestDate = Calendar.getInstance();
			mOldestDate.add(Calendar.DAY_OF_YEAR, -DEFAULT_DAYS); 
		}
		
		// When MainActivity reports unseen activities, start from the last acknowledged time,
		// which also replaces any date picked earlier.
		if (MainActivity.displayedActivities > 0) {
			mOldestDate.setTimeInMillis(getLastAcknowledgedTimestamp());
		}
		
		Config.logd(this.getClass(), "showing changes since %d", 
				mOldestDate.getTimeInMillis());
		
		Uri listUri = Files.CONTENT_URI;
		mAdapter = new SpaceListAdapter(getActivity(), null, 
				"vnd.android.cursor.dir/vnd.brarevex.file", false, listUri);
		
		// Reloads whenever Spaces content changes; the observer is enabled in onResume and
		// disabled in onPause.
		changeObserver = new SimpleObserver(
				Spaces.CONTENT_URI, new Runnable() {
			@Override
			public void run() {
				reload();
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.activity_fragment, 
				container, false);
		emptyListView = (ViewFlipper) resultView.findViewById(android.R.id.empty);
		vTitle = (TextView) resultView.findViewById(R.id.label);
		setListAdapter(mAdapter);
		
		// Loading starts here rather than in onCreate because FillListTask.onPreExecute writes to
		// vTitle, which exists only after inflation.
		reload();
		
		return resultView;
	}
	
	
	@Override
	public void onPause() {
		// Undoes everything onResume installs, so a hidden fragment neither handles back presses
		// nor leaves its menus in the shared action bar.
		changeObserver.disable(getActivity());
		MainActivity.instance.setBackHandler(null);
		
		MainActivity.actionbarInstance.clearMenus();
		MainActivity.actionbarInstance.refresh();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		changeObserver.enable(getActivity());
		
		MainActivity.instance.setBackHandler(new MainActivity.BackHandler() {
			@Override
			public boolean handleBackPress() {
				boolean handled = true;
				// Back moves one level up inside an opened space; with no space open the press is
				// reported as unhandled.
				if (currentSpace != -1) {
					// We want to navigate up a level
					if (currentPath.equals("/")) {
						// we are on the space root, so navigate up to space list
						currentSpace = -1;
						reload();
					}
					else {
						// split current path, cut the last one and recombine
						String[] pathSegments = currentPath.substring
								(1, currentPath.length() - 1).split("/");
						// Example: "/a/b/" is trimmed to "a/b", split into [a, b] and rebuilt from
						// all but the last segment as "/a/"; "/a/" becomes "/".
						currentPath = "/";
						for (int i = 0; i < pathSegments.length - 1; i++)
							currentPath = currentPath + pathSegments[i] + '/';
						reload();
					}
				}
				else {
					handled = false;
				}
				return handled;
			}
		});
		
		// Any item of this menu opens the date picker, whose result arrives in onDateDialogResult.
		CustomPopupMenu dateSelection = new CustomPopupMenu(
				android.R.drawable.ic_menu_today, new CustomPopupMenu.MenuClickListener() {
					@Override
					public void onItemSelected(int itemId) {
						showDatePickerDialog();
					}
		});
		
		dateSelection.addItem(1, "dummytext");
		
		CustomPopupMenu modeSelection = new CustomPopupMenu(
				android.R.drawable.ic_menu_sort_by_size, this);
		modeSelection.addItem(SHOW_AS_LIST, 
				getString(R.string.activity_show_as_list));
		modeSelection.addItem(SHOW_AS_TREE, 
				getString(R.string.activity_show_as_tree));
		modeSelection.addItem(MARK_AS_READ, 
				getString(R.string.activity_mark_all_read));
		
		MainActivity.actionbarInstance.addMenu(dateSelection);
		MainActivity.actionbarInstance.addMenu(modeSelection);

		MainActivity.actionbarInstance.refresh();
	}
	
	
	@Override
	public void onItemSelected(int itemId) {
		// Tree mode keeps the current space and path, while list mode resets both so a later tree
		// view starts at the space list.
		if (itemId == SHOW_AS_TREE) {
			mode = SHOW_AS_TREE;
			reload();
		}
		else if (itemId == SHOW_AS_LIST) {
			mode = SHOW_AS_LIST;
			currentSpace = -1;
			currentPath = "/";
			reload();
		}
		else if (itemId == MARK_AS_READ) {
			// Stores the current time as the acknowledged date and refreshes the activity count;
			// the list shown and mOldestDate are left unchanged.
			long acknowledgeTime = 
					Calendar.getInstance().getTimeInMillis();
			Config.logd
				(getClass(), "marking changes up to timestamp %d as acknowledged",
				 acknowledgeTime);
			AuthPrefs.init(getActivity());
			AuthPrefs.setLong
				(AuthPrefs.ACKNOWLEDGED_ACTIVITY_DATE, acknowledgeTime);
			MainActivity.instance.refreshActivityCount();
		}
	}

	
	@Override
	public void onListItemClick(ListView l, View v,
			int position, long id) {
			
		final Cursor cursorRow = (Cursor) getListAdapter().getItem(position);
		QuickCursor item = new QuickCursor(cursorRow);
		
		// At the top level of tree mode each row is a space, so a click opens it and keeps its
		// name for the title.
		if (mode == SHOW_AS_TREE && currentSpace == -1) {
			// clicking on a space folder here should open the space
			currentSpace = item.getInt("_id");
			currentSpaceName = item.getString("_display_name");
			reload();
		}
		else {
			
			// Folders extend currentPath, e.g. "/" plus "docs" gives "/docs/", and reload that
			// level.
			boolean isFolder = item.getBool("is_directory");
			if (isFolder) {
				// change path and navigate
				currentPath = currentPath + item.getString("_display_name") + "/";
				reload();
			}
			else {
				// Warn user about missing write permissions on the file's space
				if (!haveWritePermissions(mode == SHOW_AS_LIST ?
						item.getInt("extra_spaceId") : currentSpace))
					Toast.makeText
					(getActivity(), R.string.files_readonly, Toast.LENGTH_LONG).show();

				// In list mode the row carries its own space id and path; in tree mode both come
				// from the opened space and currentPath.
				int fileId = item.getInt("_id");
				String fileName = item.getString("_display_name");
				
				OpenFileTask openTask = new OpenFileTask(getActivity(), 
						fileId, fileName, mode == SHOW_AS_LIST ? item.getInt("extra_spaceId") : currentSpace, mode == SHOW_AS_LIST ? item.getString("path") : currentPath);
				openTask.execute();
				
				// Update viewholder to show opening the file
				SpaceListAdapter.ViewHolder vh = 
						(SpaceListAdapter.ViewHolder) v.getTag();
				vh.setOpening();
			}
		}
	}
	
	
	/**
	 * Loads the space by id into a one-row cursor and grants write access when its rights value is
	 * 3 or more.
	 */
	private boolean haveWritePermissions(int spaceId) {
		MatrixCursor c = new MatrixCursor(Spaces.COLUMNS);
		DataProvider.fillSpaceById(c, spaceId);
		QuickCursor qc = new QuickCursor(c);
		qc.moveToFirst();
		return (qc.getInt("rights") >= 3);
	}
	
	
	/**
	 * Start the date selection dialog.
	 */
	private void showDatePickerDialog() {
		DatePickerDialog d = new DatePickerDialog();
		d.setOnDateDialogResultListener(this);
		d.setTargetFragment(this, 0);
		// The dialog opens on the current start date, and this fragment is both target and
		// listener, so the picked time returns through onDateDialogResult.
		d.setInitialDate(mOldestDate);
		d.show(getActivity().getSupportFragmentManager(),
				null);
	}

	
	@Override
	public void onDateDialogResult(long timestamp) {
		// The picked time replaces the static start date for every later reload, then the list is
		// fetched again.
		mOldestDate.setTimeInMillis(timestamp);
		Config.logd(getClass(), "onDateDialogResult(%d, %d, %d)",
				mOldestDate.get(Calendar.YEAR), 
				mOldestDate.get(Calendar.MONTH), 
				mOldestDate.get(Calendar.DAY_OF_MONTH));
		reload();
	}

	/**
	 * Query AuthPrefs for the last acknowledged activity.
	 * Defaults to 10 days back from now if not set.
	 */
	public static long getLastAcknowledgedTimestamp() {
		// Fallback when nothing is stored: now minus DEFAULT_DAYS days, the same default onCreate
		// uses; prefs are reached through MainActivity.instance, so no fragment instance is
		// needed.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, - DEFAULT_DAYS);
		AuthPrefs.init(MainActivity.instance);
		long acknowledgeTime = AuthPrefs.getLong
				(AuthPrefs.ACKNOWLEDGED_ACTIVITY_DATE, c.getTimeInMillis());
		Config.logd(ActivityFragment.class, "got acknowledgeTime of %d", acknowledgeTime);
		return acknowledgeTime;
	}
	
	
	/**
	 * Asynchronously load a list of all changes that happened
	 * in the maintained data store since mOldestDate up
	 * to the maximum defined with DEFAULT_COUNT.
	 *
	 * Return values are Cursors of all changes in the mOldestDate
	 * range up to DEFAULT_COUNT elements.
	 */
	private class FillListTask extends AsyncTask<Void, Void, Cursor> {

		/**
		 * Formatted start date, computed in onPreExecute and reused for the final title.
		 */
		private String displayDate;
		
		public FillListTask() {
			super();
		}

		@Override
		public void onPreExecute() {
			// Cancelling the previous load keeps an older, slower query from overwriting the newer
			// result.
			if (loaderInstance != null) {
				loaderInstance.cancel(true);
			}
			loaderInstance = this;
			
			displayDate = 
					SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG).
					format(mOldestDate.getTime());
			
			vTitle.setText(
					getActivity().getString
						(R.string.activity_loading_changes_since, displayDate));
			
			// Child 0 of the flipper shows while loading; onPostExecute switches to child 1.
			if (emptyListView != null) {
				emptyListView.setDisplayedChild(0);
			}
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			// mOldestDate is in milliseconds, and dividing by 1000 passes seconds, e.g.
			// 1500000000000 ms becomes 1500000000.
			KernelClasses.ChangeList resultList = 
				ActivityService.getFileList
					(mOldestDate.getTimeInMillis() / 1000, DEFAULT_COUNT);
			// tree mode: list changes up to space level
			// on space level, show all changes in the given space
			Cursor result = null; 
			// List mode shows every changed file; tree mode shows spaces until one is opened, then
			// only changes under currentSpace and currentPath. If no case matches, the result
			// stays null and the list is cleared.
			if (mode == SHOW_AS_LIST)
				result = resultList.getFilesCursor();
			else if (mode == SHOW_AS_TREE && currentSpace == -1)
				result = resultList.getSpacesCursor();
			else if (mode == SHOW_AS_TREE && currentSpace != -1)
				result = resultList.getFilesCursor(currentSpace, currentPath);
			
			return result;
		}


		@Override
		public void onPostExecute(Cursor recentChanges) {
			// The fragment may have left its activity while the list was loading.
			if (getActivity() == null)
				return;
			// Inside a space the title adds the location, e.g. space "Work" with path "/docs/"
			// gives "Work/docs/".
			if (mode == SHOW_AS_TREE && currentSpace != -1) {
				String path = currentSpaceName + currentPath;
				vTitle.setText(
						getActivity().getString
						   (R.string.activity_changes_since_in_path, 
						   	displayDate, path));
			}
			else {
				vTitle.setText(
						getActivity().getString(R.string.activity_changes_since, 
								displayDate));
			}

			
			// Space rows and file rows use different content types on the shared adapter.
			if (mode == SHOW_AS_TREE && currentSpace == -1)
				mAdapter.setContentType("vnd.android.cursor.dir/vnd.application.spaces");
			else 
				mAdapter.setContentType("vnd.android.cursor.dir/vnd.brarevex.file");
			
			// A null or empty result clears the adapter rather than keeping the previous rows;
			// either way the flipper leaves its loading child.
			if (recentChanges != null && recentChanges.getCount() > 0) {
				if (mAdapter != null) {
					mAdapter.swapCursor(recentChanges);
				}
				
				if (emptyListView != null)
					emptyListView.setDisplayedChild(1);
			}
			else {
				if (mAdapter != null)
					mAdapter.swapCursor(null);
				if (emptyListView != null)
					emptyListView.setDisplayedChild(1);
			}
			
			// Clearing the slot marks that no load is running, so the next task has nothing to
			// cancel.
			loaderInstance = null;
		}
	}

}
