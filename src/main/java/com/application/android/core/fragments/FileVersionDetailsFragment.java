/*
 * Shows the details of one file version, its comments and its published link, and lets the user
 * change the version's offline and published state. `init` stores the ids and file name in the
 * arguments, which every getter reads later. `onCreateView` starts the versions loader and a
 * background published check. `onLoadFinished` fills the views from the row for this version and
 * only then starts the comments loader. The checkboxes start offline, publish or unpublish tasks.
 * `publishedUrl` is shared: the background check writes it, and the UI thread reads it in
 * `onLoadFinished`, `onClick` and the task's `onPostExecute`.
 */
package com.application.android.core.fragments;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.application.android.core.R;
import com.application.android.core.adapters.CommentsAdapter;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.EventService;
import com.application.android.core.services.FileService;
import com.application.android.core.services.KernelService;
import com.application.android.core.tasks.AddCommentTask;
import com.application.android.core.tasks.ChangeFileVersionAvailableOfflineTask;
import com.application.android.core.tasks.PublishVersionTask;
import com.application.android.core.tasks.UnpublishVersionTask;
import com.application.android.core.utils.ContextUtils;
import com.application.android.core.utils.FileUtils;
import com.application.android.core.utils.SimpleObserver;
import com.application.android.core.widget.LinearListView;

import java.util.Locale;

public class FileVersionDetailsFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener {
    public static final String FRAGMENT_TAG = FileVersionDetailsFragment.class.getSimpleName();
	protected final String	LOG_TAG			= getClass().getSimpleName();
	// UI controls

	protected final java.text.DateFormat	dateFormat	= java.text.DateFormat.getDateTimeInstance(
																java.text.DateFormat.SHORT,
																java.text.DateFormat.MEDIUM,
																Locale.getDefault());

	private TextView						viewTitle = null;
	private TextView						viewAuthor = null;
	private TextView						viewSize = null;
	private TextView						viewCreated = null;
	private TextView						viewParent = null;
	private CheckBox						viewAvailableOffline = null;
	private TextView						vPublishedUrl = null;
	private CheckBox						vPublishedController = null;
	private CheckBox						viewNotify = null;

	private LinearListView					viewComments = null;
	private ViewFlipper						emptyComments;
	private EditText						viewMessage = null;
	private Button							buttonComment = null;

	/**
	 * Its Runnable starts a fresh `IsVersionPublishedTask` each time it fires. It is enabled in
	 * `onResume` and disabled in `onPause`, so it only reacts while the fragment is in the
	 * foreground.
	 */
	private SimpleObserver					isPublishedWatcher;
	/**
	 * Set in `onPause` and consumed once in `onResume`, so the comment rows are redrawn after each
	 * return to the foreground.
	 */
	private boolean							invalidateComments = false;
	/**
	 * Created anew on each versions-loader delivery that finds this version. It stays null until
	 * that happens.
	 */
	private CommentsAdapter					adapterComments = null;

	/**
	 * Null when the version is not published. Otherwise it holds the URL of the last published row
	 * that `IsVersionPublishedTask` found for this version.
	 */
	private String							publishedUrl = null;

	/**
	 * Init method.
	 *
	 * @param spaceId Space ID
	 * @param fileId File ID
	 * @param versionId Version ID
	 * @param fileName Source file path.
	 */
	public void init(Long spaceId, Long fileId, Long versionId, String fileName) {
		// `putLong` unboxes each `Long`, so the three ids must be non-null. This must run before
		// the fragment is shown, because every getter reads these arguments.
		Bundle bundleArguments = new Bundle();
		bundleArguments.putLong("space_id", spaceId);
		bundleArguments.putLong("file_id", fileId);
		bundleArguments.putLong("version_id", versionId);
		bundleArguments.putString("file_name", fileName);
		setArguments(bundleArguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.versions_details, container, false);

		// `onCreateLoader` turns this id into a query on the file's version list. The comments
		// loader is not started here; it waits for the version row.
		getLoaderManager().initLoader(R.id.loader_versions_details, null, this);

		viewTitle = (TextView)resultView.findViewById(R.id.version_title);
		viewAuthor = (TextView)resultView.findViewById(R.id.version_author);
		viewSize = (TextView)resultView.findViewById(R.id.version_size);
		viewCreated = (TextView)resultView.findViewById(R.id.version_created);
		viewParent = (TextView)resultView.findViewById(R.id.version_parent);
		viewAvailableOffline = (CheckBox)resultView.findViewById(R.id.available_offline);
		vPublishedUrl = (TextView)resultView.findViewById(R.id.version_published_url);
		vPublishedController = (CheckBox)resultView.findViewById(R.id.version_published_checkbox);

		// hide the "published" part if the user license is too low for publishing
		if(KernelService.getUserLicense() < 2) {
			// The whole parent row is hidden, so the published checkbox and URL are hidden with
			// the label for license values below 2.
			RelativeLayout rl = (RelativeLayout)resultView.findViewById(R.id.version_published_label).getParent();
			rl.setVisibility(View.GONE);
		}

		viewNotify = (CheckBox)resultView.findViewById(R.id.comment_notify);
		viewMessage = (EditText)resultView.findViewById(R.id.comment_message);

		buttonComment = (Button)resultView.findViewById(R.id.button_submit);
		buttonComment.setOnClickListener(this);

		emptyComments = (ViewFlipper)resultView.findViewById(R.id.empty_comments);
		viewComments = (LinearListView)resultView.findViewById(R.id.list_comments);
		// The flipper's first child shows while comments load, and `onLoadFinished` switches it to
		// the second child.
		viewComments.setEmptyView(emptyComments);

		isPublishedWatcher = new SimpleObserver(FileVersions.CONTENT_URI, new Runnable() {
			@Override
			public void run() {
				IsVersionPublishedTask ivpt = new IsVersionPublishedTask();
				ivpt.execute();
			}
		});

		// One check runs right away, so the checkbox and URL show the current state before any
		// change is observed.
		IsVersionPublishedTask ivpt = new IsVersionPublishedTask();
		ivpt.execute();

		return resultView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
		   Loader<Cursor> loader = null;

		   if (id == R.id.loader_versions_details) {
			   // The file id is appended and then the "versions" segment, e.g. file id 42 gives
			   // `Files.CONTENT_URI/42/versions`. All versions of the file are loaded, and the row
			   // for this version is picked out later.
			   Uri uriVersion = Uri.withAppendedPath(ContentUris.withAppendedId(Files.CONTENT_URI, getFileId()), "versions");
			   final String[] projectionVersion = new String[] {
					   "_id",
					   "author",
					   "size",
					   "last_modified",
					   "version",
					   "parent_id",
					   "available_offline"
			   };
			   loader = new CursorLoader(getActivity(), uriVersion, projectionVersion, null, null, null);

		   } else if (id == R.id.loader_comments_list) {
			   // Comments belong to the version, so the version id, not the file id, is appended
			   // before "comments".
			   Uri uriComments = Uri.withAppendedPath(ContentUris.withAppendedId(FileVersions.CONTENT_URI, getVersionId()), "comments");
			   final String[] projectionComments = new String[] {
					   "_id",
					   "message",
					   "author",
					   "created"
			   };
			   loader = new CursorLoader(getActivity(), uriComments, projectionComments, null, null, null);

		   }

		// An id matching neither branch yields null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Cursor ready

		if (loader.getId() == R.id.loader_versions_details && cursor.moveToFirst()) {
			// Advances until the row's _id equals this fragment's version id. A version that is no
			// longer among the loaded rows leaves the views as they are.
			while(cursor.getLong(cursor.getColumnIndex("_id")) != getVersionId())
				if (!cursor.moveToNext())
					return;

			String currentAuthor = cursor.getString(cursor.getColumnIndex("author"));
			java.util.Date lastModified = new java.util.Date(cursor.getLong(cursor.getColumnIndex("last_modified")));
			long currentVersion = cursor.getLong(cursor.getColumnIndex("version"));
			long parentVersion = cursor.getLong(cursor.getColumnIndex("parent_id"));
			long fileSize = cursor.getLong(cursor.getColumnIndex("size"));
			// Only a stored 1 counts as offline; 0 or any other value leaves the box unchecked.
			boolean availableOffline = cursor.getInt(cursor.getColumnIndex("available_offline")) == 1;

			String fileName = getFileName();

			viewAuthor.setText(currentAuthor);
			// The title combines the file name from the arguments with the version number column,
			// not with the row `_id`.
			viewTitle.setText(getString(R.string.versions_details_item_header, fileName, currentVersion));
			viewSize.setText(FileUtils.humanReadableByteCount(fileSize, false));
			viewCreated.setText(dateFormat.format(lastModified));
			viewParent.setText(String.valueOf(parentVersion));
			viewAvailableOffline.setOnCheckedChangeListener(null);
			viewAvailableOffline.setChecked(availableOffline);
			// The listener is detached before setChecked and attached after it, so showing the
			// stored value does not start an offline task.
			viewAvailableOffline.setOnCheckedChangeListener(this);

			// Covers the case where the background check finished before this row arrived.
			// Visibility of the URL is handled by the check itself.
			if(publishedUrl != null)
				vPublishedUrl.setText(getActivity().getString(R.string.details_published_url, publishedUrl));

			// Attached only once real data is shown, so the checkbox cannot publish anything
			// before the version is loaded.
			vPublishedController.setOnCheckedChangeListener(this);

			// Add comments to the list
			adapterComments = new CommentsAdapter(getActivity(), null);
			// The adapter starts without a cursor. Rows appear when the comments loader delivers,
			// which it can only do after this assignment.
			viewComments.setAdapter(adapterComments);

			// Begin listening for comments
			getLoaderManager().initLoader(R.id.loader_comments_list, null, this);

		} else if (loader.getId() == R.id.loader_comments_list) {
			// `adapterComments` is non-null here, because the comments loader is first started
			// just after the adapter is created.
			adapterComments.swapCursor(cursor);
			emptyComments.setDisplayedChild(1);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == R.id.loader_comments_list) {
			// On reset the adapter drops its cursor and the flipper returns to its loading child.
			adapterComments.swapCursor(null);
			emptyComments.setDisplayedChild(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isPublishedWatcher.enable(getActivity());
		// The adapter can still be null if the fragment is paused before the version row loads;
		// the flag then stays set.
		if (invalidateComments && adapterComments != null) {
			adapterComments.notifyDataSetChanged();
			invalidateComments = false;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		invalidateComments = true;
		isPublishedWatcher.disable(getActivity());
	}

	@Override
	public void onClick(View view) {
		// The text is sent exactly as typed, even when empty. The field is not cleared here.
		if (view.getId() == R.id.button_submit) {
			boolean sendMail = viewNotify.isChecked();
			String currentMessage = viewMessage.getText().toString();

			AddCommentTask addTask = new AddCommentTask(getActivity(), getSpaceId(), getVersionId(), currentMessage, sendMail);
			addTask.execute();

		} else if (view.getId() == R.id.version_published_url) {
			// The URL view only gets this listener while a URL exists. This check also covers a
			// click that arrives after the URL was reset.
			if (publishedUrl == null)
				return;

			// The dialog offers three actions on the same URL: negative opens it in a viewer,
			// neutral copies it, and positive shares it as plain text.
			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setTitle(R.string.url_select_action);
			adb.setNegativeButton(R.string.url_open, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent resultIntent = new Intent(Intent.ACTION_VIEW);

					resultIntent.setData(Uri.parse(publishedUrl));
					startActivity(resultIntent);
				}
			});
			adb.setNeutralButton(R.string.url_copy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ContextUtils.copyToClipboard(getActivity(), publishedUrl);
					Toast.makeText(getActivity(), R.string.files_url_copied, Toast.LENGTH_SHORT).show();
				}
			});
			adb.setPositiveButton(R.string.url_send, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.share_url));
					shareIntent.putExtra(Intent.EXTRA_TEXT, publishedUrl);
					getActivity().startActivity(shareIntent);
				}
			});
			adb.show();
		}
	}

	public Long getSpaceId() {
		// A missing key gives 0, the same for the file and version ids below. `getFileName` gives
		// null when absent.
		return getArguments().getLong("space_id", 0);
	}

	public Long getFileId() {
		return getArguments().getLong("file_id", 0);
	}

	public Long getVersionId() {
		return getArguments().getLong("version_id", 0);
	}

	public String getFileName() {
		return getArguments().getString("file_name");
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.available_offline) {
			// The application context lets the task's end-of-run notifications work even if the
			// activity is gone by then. The two URIs are the file list of the space and the
			// version list of the file.
			VersionAvailableOfflineTask versionAvailableOfflineTask = new VersionAvailableOfflineTask(getSpaceId(), getVersionId(), isChecked, this.getActivity().getApplicationContext(), Spaces.getSpaceFileListUri(getSpaceId()), Files.getFileVersionListUri(getFileId()));
			versionAvailableOfflineTask.execute();
		} else if (buttonView.getId() == R.id.version_published_checkbox) {
			// The checkbox's new state picks the task: checked publishes the version, unchecked
			// unpublishes it. Programmatic syncs from `IsVersionPublishedTask` detach this
			// listener first, so they start neither task.
			if (vPublishedController.isChecked()) {
				PublishVersionTask pvt = new PublishVersionTask(getActivity(), getSpaceId(), getFileId(), getVersionId());
				pvt.execute();
			} else {
				UnpublishVersionTask uvt = new UnpublishVersionTask(getActivity(), getVersionId());
				uvt.execute();
			}
		}
	}

	/**
	 * Wraps the offline change so file events for the space are ignored while it runs. When it
	 * finishes, events are received again and both lists are told to refresh.
	 */
	private class VersionAvailableOfflineTask extends ChangeFileVersionAvailableOfflineTask {
		private long spaceId;
		private Uri listUri;
		private Uri versionListUri;
		private Context context;

		public VersionAvailableOfflineTask(long spaceId, long versionId, boolean availableOffline, Context context, Uri listUri, Uri versionListUri) {
			// Only the version id and the flag go to the superclass. The `fileId` used in the
			// callbacks comes from that superclass.
			super(versionId, availableOffline);
			this.spaceId = spaceId;
			this.listUri = listUri;
			this.versionListUri = versionListUri;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// We don't want to receive event from download process. It prevents discrepancies between
			// databse content and Eventservice's local cache.
			EventService.ignoreFileEvents(spaceId, this.fileId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The download process is over, so file events are received again.
			EventService.receiveFileEvents(spaceId, this.fileId);
			// We notify the change in directory list, because the icon might change
			context.getContentResolver().notifyChange(listUri, null);
			// We notify the change in versions list, because the icon might change
			context.getContentResolver().notifyChange(versionListUri, null);
		}
	}

	private class IsVersionPublishedTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// `FileService` fills this cursor with one row per published entry of the file. The
			// loop then looks for this version's row.
			MatrixCursor urls = new MatrixCursor(new String[] { "_id", "version_no", "is_published", "url" });
			FileService.getPublishedURL(getSpaceId(), getFileId(), urls);

			String foundUrl = null;
			if (urls.isBeforeFirst()) {
				// When several rows match, the last published one wins. For example, rows for ids
				// 3 and 5 with version id 5 published give row 5's `url`. No match leaves null.
				while (urls.moveToNext()) {
					long pubVersionId= urls.getLong(urls.getColumnIndex("_id"));
					String pubUrl = urls.getString(urls.getColumnIndex("url"));
					boolean isPublished = urls.getInt(urls.getColumnIndex("is_published")) == 1;

					if (pubVersionId == getVersionId() && isPublished)
						foundUrl = pubUrl;
				}
			}
			// Written on the background thread and read on the UI thread in `onPostExecute`,
			// `onClick` and `onLoadFinished`.
			publishedUrl = foundUrl;

			return null;
		}

		protected void onPostExecute(Void result) {
			// The fragment may have left its activity while the check ran.
			if (getActivity() == null)
				return;
			// The listener is detached around `setChecked`, so showing the stored state does not
			// itself publish or unpublish.
			vPublishedController.setOnCheckedChangeListener(null);
			vPublishedController.setChecked(publishedUrl != null);
			vPublishedController.setOnCheckedChangeListener(FileVersionDetailsFragment.this);

			if (publishedUrl != null) {
				vPublishedUrl.setVisibility(View.VISIBLE);
				vPublishedUrl.setText(getActivity().getString(R.string.details_published_url, publishedUrl));
				vPublishedUrl.setOnClickListener(FileVersionDetailsFragment.this);
			} else {
				// With no URL the view is hidden and its click listener removed.
				vPublishedUrl.setOnClickListener(null);
				vPublishedUrl.setVisibility(View.GONE);
			}
		}
	}
}
