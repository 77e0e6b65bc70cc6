/*
 * Shows one file's metadata and its version list from the content provider, and lets the user
 * toggle offline availability, open a version, show version details, or set, publish or unpublish
 * a version from a context menu. init stores the ids in the arguments, and every getter reads them
 * back from there. onCreateView starts the details loader. Its onLoadFinished branch fills the
 * views, builds the versions adapter and only then starts the versions loader, whose cursors are
 * swapped into that adapter. Separately, a background task fills publishedVersions when the view
 * is created and again each time the FileVersions watcher runs its Runnable, and the context menu
 * reads that map.
 */
package com.application.android.core.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.application.android.core.R;
import com.application.android.core.adapters.FileVersionsAdapter;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.EventService;
import com.application.android.core.services.FileService;
import com.application.android.core.services.KernelService;
import com.application.android.core.support.LoaderContentObserver;
import com.application.android.core.tasks.ChangeFileAvailableOfflineTask;
import com.application.android.core.tasks.OpenFileTask;
import com.application.android.core.tasks.PublishVersionTask;
import com.application.android.core.tasks.ResolveConflictTask;
import com.application.android.core.tasks.UnpublishVersionTask;
import com.application.android.core.utils.FileUtils;
import com.application.android.core.utils.SimpleObserver;
import com.application.android.core.widget.LinearListView;
import com.application.android.core.widget.ListView;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Serves as its own loader callback, list item and action listener, and checkbox listener, so all
 * UI events arrive at the methods below.
 */
public class FileDetailsFragment extends Fragment implements ListView.OnItemActionListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener {

	public static final String FRAGMENT_TAG = FileDetailsFragment.class.getSimpleName();

	/**
	 * Menu item ids, matched against MenuItem.getItemId in onContextItemSelected.
	 */
	private static final int CONTEXT_SET_CURRENT_VERSION = 0;
	private static final int CONTEXT_PUBLISH_VERSION = 1;
	private static final int CONTEXT_UNPUBLISH_VERSION = 2;

	protected final String LOG_TAG = this.getClass().getSimpleName();
	/**
	 * Short date with medium time in the device's default locale, used for the last-modified
	 * field.
	 */
	protected final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());

	private TextView viewSpace = null;
	private TextView viewPath = null;
	private TextView viewName = null;
	private TextView viewSize = null;
	private TextView viewLastModified = null;
	private CheckBox viewAvailableOffline = null;
	private TextView viewCurrentVersion = null;
	private ViewFlipper emptyVersions;
	private LinearListView viewVersions = null;

	private ContentObserver observerDetails;
	private ContentObserver observerVersions;
	/**
	 * Taken from the details cursor and null until the first details load; OpenFileTask and
	 * showVersionDetails use them.
	 */
	private String currentName = null;
	private String filePath = null;
	/**
	 * Set in onPause and consumed in onResume, so the version list is redrawn once after the
	 * fragment comes back.
	 */
	private boolean invalidateVersions = false;
	private FileVersionsAdapter adapterVersions = null;

	/**
	 * Maps a version _id to its published URL; only versions flagged as published are stored, and
	 * the context menu checks membership to offer publish or unpublish.
	 */
	private HashMap<Long, String> publishedVersions;

	private SimpleObserver urlListWatcher;

	public FileDetailsFragment() {
		super();
	}

	/**
	 * Must run before the fragment is attached, because onAttach and every getter read these
	 * arguments; spaceId and fileId are unboxed, so null throws a NullPointerException.
	 */
	public void init(Long spaceId, Long fileId, String spaceName) {

		Bundle argList = new Bundle();

		argList.putLong("space_id", spaceId);
		argList.putLong("file_id", fileId);
		argList.putString("space_name", spaceName);

		this.setArguments(argList);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with ignoreFileEvents in onDetach for the same space and file ids.
		EventService.receiveFileEvents(this.getSpaceId(), this.getFileId());
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		// Only the available_offline checkbox is handled; other buttons are ignored.
		switch (button.getId()) {
			// update database and file system
			case R.id.available_offline:
				// The application context is passed, and so is the space's file list URI, which
				// the task notifies when it finishes.
				AvailableOfflineTask fileAvailableOfflineTask = new AvailableOfflineTask(this.getSpaceId(), this.getFileId(), checked, this.getActivity().getApplicationContext(), Spaces
						.getSpaceFileListUri(this.getSpaceId()));
				fileAvailableOfflineTask.execute();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View detailsView = inflater.inflate(R.layout.files_details, container, false);

		// initialize loader
		this.getLoaderManager().initLoader(R.id.loader_files_details, null, this);

		viewSpace = (TextView) detailsView.findViewById(R.id.space_name);
		viewPath = (TextView) detailsView.findViewById(R.id.file_path);
		viewName = (TextView) detailsView.findViewById(R.id.file_name);
		viewSize = (TextView) detailsView.findViewById(R.id.file_size);
		viewLastModified = (TextView) detailsView.findViewById(R.id.last_modified);
		viewAvailableOffline = (CheckBox) detailsView.findViewById(R.id.available_offline);
		viewCurrentVersion = (TextView) detailsView.findViewById(R.id.current_version);
		emptyVersions = (ViewFlipper) detailsView.findViewById(R.id.empty_versions);
		viewVersions = (LinearListView) detailsView.findViewById(R.id.list_versions);
		// A click opens the clicked version (see onItemClick); the ViewFlipper acts as the list's
		// empty view.
		viewVersions.setOnItemClickListener(this);
		viewVersions.setEmptyView(emptyVersions);

		// A new map is made for each view creation, and a first refresh is started at once.
		publishedVersions = new HashMap<>();
		UpdatePublishedVersionsTask upvt = new UpdatePublishedVersionsTask();
		upvt.execute();

		// The Runnable starts a new refresh task each time it runs; the watcher is enabled in
		// onResume and disabled in onPause.
		urlListWatcher = new SimpleObserver(FileVersions.CONTENT_URI, new Runnable() {

			@Override
			public void run() {
				UpdatePublishedVersionsTask upvt = new UpdatePublishedVersionsTask();
				upvt.execute();
			}
		});

		return detailsView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		// One row, selected by file id; the projection lists exactly the columns read in
		// onLoadFinished.
		if (id == R.id.loader_files_details) {
			Uri uriDetails = ContentUris.withAppendedId(Files.CONTENT_URI, this.getFileId());
			String[] projectionDetails = new String[] { "_id", "path", "_display_name", "_size",
					"last_modified", "available_offline", "local_current_version_number" };

			ContentResolver contentResolver = this.getActivity().getContentResolver();
			// The null check keeps the observer from being registered twice when the loader is
			// created again.
			if (observerDetails == null) {
				observerDetails = new LoaderContentObserver(getLoaderManager(), R.id.loader_files_details, this);
				contentResolver.registerContentObserver(uriDetails, false, observerDetails);
			}

			loader = new CursorLoader(this.getActivity(), uriDetails, projectionDetails, null, null, null);

		} else if (id == R.id.loader_versions_list) {
			// The versions URI is the file's item URI plus "/versions", e.g. file id 42 gives
			// <Files.CONTENT_URI>/42/versions.
			Uri uriDetails = ContentUris.withAppendedId(Files.CONTENT_URI, this.getFileId());
			Uri uriVersions = Uri.withAppendedPath(uriDetails, "versions");
			String[] columns = new String[] { "_id", "local_version", "last_modified", "parent_id", "available_offline",
					"is_local", "has_conflict" };

			ContentResolver contentResolver = this.getActivity().getContentResolver();

			// The details observer is also set up here, so it exists whichever loader is created
			// first.
			if (observerDetails == null) {
				observerDetails = new LoaderContentObserver(getLoaderManager(), R.id.loader_files_details, this);
				contentResolver.registerContentObserver(uriDetails, false, observerDetails);
			}

			if (observerVersions == null) {
				observerVersions = new LoaderContentObserver(getLoaderManager(), R.id.loader_versions_list, this);
				contentResolver.registerContentObserver(uriVersions, false, observerVersions);
			}

			loader = new CursorLoader(this.getActivity(), uriVersions, columns, null, null, null);
		}

		// Stays null for any other loader id.
		return loader;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventService.ignoreFileEvents(this.getSpaceId(), this.getFileId());

		ContentResolver contentResolver = this.getActivity().getContentResolver();

		// Each observer that was created is unregistered; the fields keep their references.
		if (observerDetails != null) {
			contentResolver.unregisterContentObserver(observerDetails);
		}
		if (observerVersions != null) {
			contentResolver.unregisterContentObserver(observerVersions);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// The details branch runs only when the cursor has a row, so an empty result leaves the
		// shown values unchanged.
		if ((loader.getId() == R.id.loader_files_details) && cursor.moveToFirst()) {
			// display file details
			this.currentName = cursor.getString(cursor.getColumnIndex("_display_name"));
			this.filePath = cursor.getString(cursor.getColumnIndex("path"));

			// last_modified is read as epoch milliseconds; available_offline counts as true only
			// when it equals 1.
			Date lastModified = new Date(cursor.getLong(cursor.getColumnIndex("last_modified")));
			boolean availableOffline = cursor.getInt(cursor.getColumnIndex("available_offline")) == 1;
			long currentLocalVersionNumber = cursor.getLong(cursor.getColumnIndex("local_current_version_number"));
			long fileSize = cursor.getLong(cursor.getColumnIndex("_size"));
			String spaceName = this.getSpaceName();

			viewSpace.setText(spaceName);
			viewPath.setText(filePath);
			viewName.setText(this.currentName);
			viewSize.setText(FileUtils.humanReadableByteCount(fileSize, false));
			viewLastModified.setText(dateFormat.format(lastModified));
			viewAvailableOffline.setOnCheckedChangeListener(null);
			viewAvailableOffline.setChecked(availableOffline);
			viewCurrentVersion.setText(String.valueOf(currentLocalVersionNumber));

			// A new adapter with no cursor is built on every details load, marked with the current
			// version id from FileService. initLoader on an existing versions loader delivers its
			// last cursor again, so the versions branch fills this new adapter.
			adapterVersions = new FileVersionsAdapter(this.getActivity(), null, FileService.getCurrentFileVersionID(this.getFileId()));
			adapterVersions.setOnItemActionListener(this);
			viewVersions.setAdapter(adapterVersions);

			// The listener is detached before setChecked and attached again only after it, so
			// showing the stored state does not start an AvailableOfflineTask.
			viewAvailableOffline.setOnCheckedChangeListener(this);

			// initialize loader
			this.getLoaderManager().initLoader(R.id.loader_versions_list, null, this);

		} else if (loader.getId() == R.id.loader_versions_list) {
			// This branch relies on adapterVersions from the details branch, which is why the
			// versions loader is started only there.
			adapterVersions.swapCursor(cursor);
			// Shows the flipper's second child once versions have loaded; onLoaderReset goes back
			// to the first child.
			emptyVersions.setDisplayedChild(1);
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		// Only the versions loader holds a cursor in the adapter, so only it is released here.
		if (loader.getId() == R.id.loader_versions_list) {
			adapterVersions.swapCursor(null);
			emptyVersions.setDisplayedChild(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The context menu is registered only while the fragment is resumed and unregistered in
		// onPause.
		registerForContextMenu(viewVersions);

		urlListWatcher.enable(getActivity());

		if (invalidateVersions && adapterVersions != null) {
			adapterVersions.notifyDataSetChanged();
			invalidateVersions = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		urlListWatcher.disable(getActivity());
		unregisterForContextMenu(viewVersions);
		invalidateVersions = true;
	}

	@Override
	public void onItemAction(int action, long id) {
		// Action 0 opens the version details pane; any other action is ignored.
		switch (action) {
			case 0:
				// show details fragment
				showVersionDetails(currentName, id);
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The clicked row's id is passed as the version to open.
		OpenFileTask openTask = new OpenFileTask(this.getActivity(), this.getFileId(), this.currentName, this.getSpaceId(), this.filePath, id);
		openTask.execute();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if ((menuInfo != null) && (menuInfo instanceof LinearListView.ExtendedMenuInfo)) {
			LinearListView.ExtendedMenuInfo info = (LinearListView.ExtendedMenuInfo) menuInfo;
			// The cursor position is stored as each item's order, so onContextItemSelected can
			// find the row again through getOrder.
			int cursorPosition = info.CursorPosition;

			menu.clear();

			// add context menu options
			ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			// "Set current" is offered only while an active network reports itself available.
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
				menu.add(R.id.menu_versionlist, CONTEXT_SET_CURRENT_VERSION, cursorPosition, R.string.versions_set_current);
			}

			// The row's _id is the key used to look up publishedVersions.
			Cursor currentItem = (Cursor) viewVersions.getAdapter().getItem(cursorPosition);
			long versionId = currentItem.getLong(currentItem.getColumnIndex("_id"));

			// Publish options appear only when getUserLicense returns 2 or more; a version already
			// in the map gets unpublish, otherwise publish.
			if (KernelService.getUserLicense() >= 2) {
				if (publishedVersions.containsKey(versionId)) {
					menu.add(R.id.menu_versionlist, CONTEXT_UNPUBLISH_VERSION, cursorPosition, R.string.files_version_unpublish);
				} else {
					menu.add(R.id.menu_versionlist, CONTEXT_PUBLISH_VERSION, cursorPosition, R.string.files_version_publish);
				}
			}

		} else {
			// The menu is then left as the superclass built it.
			System.err.println("could not determine cursor position");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() == R.id.menu_versionlist) {
			// The item order carries the adapter position set in onCreateContextMenu.
			int cursorPosition = item.getOrder();
			Cursor currentItem = (Cursor) viewVersions.getAdapter().getItem(cursorPosition);
			long versionId = currentItem.getLong(currentItem.getColumnIndex("_id"));

			if (item.getItemId() == CONTEXT_SET_CURRENT_VERSION) {
				ResolveConflictTask rt = new ResolveConflictTask(this.getActivity(), versionId);
				rt.execute();
				return true;

			} else if (item.getItemId() == CONTEXT_PUBLISH_VERSION) {
				PublishVersionTask pt = new PublishVersionTask(this.getActivity(), getSpaceId(), getFileId(), versionId);
				pt.execute();
				return true;

			} else if (item.getItemId() == CONTEXT_UNPUBLISH_VERSION) {
				UnpublishVersionTask upt = new UnpublishVersionTask(this.getActivity(), versionId);
				upt.execute();
				return true;
			}
		}

		// Returning false lets other handlers see items from other groups or with unknown ids.
		return false;
	}

	/**
	 * Updates the database and file system to reflect the current "available offline" state.
	 */
	private class AvailableOfflineTask extends ChangeFileAvailableOfflineTask {

		/**
		 * Kept so onPreExecute and onPostExecute can address the same space and file as the task.
		 */
		private long spaceId;
		private Uri listUri;
		private Context context;

		public AvailableOfflineTask(long spaceId, long fileId, boolean availableOffline, Context context, Uri listUri) {
			super(fileId, availableOffline, false);
			this.spaceId = spaceId;
			this.listUri = listUri;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// File events for this file are ignored while the task runs and received again in
			// onPostExecute.
			EventService.ignoreFileEvents(spaceId, fileId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			EventService.receiveFileEvents(spaceId, fileId);
			// Notifying the space's file list URI lets its observers reload after the offline
			// state changed.
			context.getContentResolver().notifyChange(listUri, null);
		}
	}

	public Long getSpaceId() {
		// Returns 0 when the key is missing; without init, getArguments returns null and this
		// throws.
		return this.getArguments().getLong("space_id", 0L);
	}

	public Long getFileId() {
		return this.getArguments().getLong("file_id", 0L);
	}

	public String getSpaceName() {
		return this.getArguments().getString("space_name");
	}

	/**
	 * Replaces the detail_pane content and adds the change to the back stack, so Back returns to
	 * this fragment.
	 */
	private void showVersionDetails(String fileName, long id) {

		FragmentManager fm = getFragmentManager();
		int placement = R.id.detail_pane;

		FileVersionDetailsFragment detailFragment = new FileVersionDetailsFragment();
		detailFragment.init(getSpaceId(), this.getFileId(), id, fileName);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(placement, detailFragment, FileVersionDetailsFragment.FRAGMENT_TAG);
		transaction.addToBackStack("DetailFragment");
		transaction.commit();
	}

	/**
	 * Rebuilds publishedVersions from FileService off the UI thread.
	 */
	private class UpdatePublishedVersionsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The map is cleared first, so it stays empty until the rows below have been read.
			publishedVersions.clear();
			// FileService fills this MatrixCursor with one row per version URL.
			MatrixCursor urls = new MatrixCursor(new String[] { "_id", "version_no", "is_published", "url" });
			FileService.getPublishedURL(getSpaceId(), getFileId(), urls);

			// On a fresh cursor this is true whether or not there are rows, so the loop always
			// runs.
			if (urls.isBeforeFirst()) {
				while (urls.moveToNext()) {
					long pubVersionId = urls.getLong(urls.getColumnIndex("_id"));
					String pubUrl = urls.getString(urls.getColumnIndex("url"));
					boolean isPublished = urls.getInt(urls.getColumnIndex("is_published")) == 1;

					// E.g. rows (5, published 1, url A) and (6, published 0, url B) leave the map
					// as {5: A}.
					if (isPublished) {
						publishedVersions.put(pubVersionId, pubUrl);
					}
				}
			}

			return null;
		}
	}
}
