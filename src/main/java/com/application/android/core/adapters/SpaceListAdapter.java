/*
 * Binds rows of a provider cursor to list items, showing spaces or files depending on the content
 * type string. newView inflates a row and caches its child views in a ViewHolder, which bindView
 * then fills. For a file row with no conflict, the holder queues a version lookup on one shared
 * looper thread. Results go into a static map keyed by file id and are applied on the UI thread. A
 * file marked offline but not yet local starts a RefreshListTask, which later notifies listUri,
 * and an observer on listUri empties the cache. Row action icons open detail fragments.
 */
package com.application.android.core.adapters;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.fragments.FileDetailsFragment;
import com.application.android.core.fragments.FolderDetailsFragment;
import com.application.android.core.fragments.SpaceDetailsFragment;
import com.application.android.core.fragments.SpacesFragment;
import com.application.android.core.provider.Files;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.FileService;
import com.application.android.core.utils.FileUtils;
import com.application.android.core.utils.MimeTypeUtils;
import com.application.android.core.utils.QuickCursor;
import com.application.android.core.utils.SimpleObserver;

import java.text.DateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One adapter class serves both spaces and files. currentType decides which columns bindView
 * reads, so the cursor must match the type given to the constructor or to setContentType.
 */
public class SpaceListAdapter extends CursorAdapter implements Filterable
{
	/**
	 * Returned by getFilter. Per the Filter contract, performFiltering runs on a background thread
	 * and publishResults runs on the UI thread.
	 */
	private class SpaceListFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			FilterResults results = new FilterResults();

			Cursor resultCursor = null;
			boolean hasResult = false;

			Object context = SpaceListAdapter.this.context;
			
			if (context instanceof Activity)
			{
				// TODO implement search
			}
			else
			{
				ContentResolver cr = SpaceListAdapter.this.context.getContentResolver();
			}
			
			// As written, neither branch above sets hasResult, so each call takes the else branch
			// and returns null values with count 0.
			if (hasResult)
			{
				results.count = resultCursor.getCount();
				results.values = resultCursor;
			}
			else
			{
				results.values = null;
				results.count = 0;
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// A null value leaves the current cursor in place, so an empty result never blanks the
			// list. changeCursor closes the cursor it replaces.
			if (results.values != null)
			{
				changeCursor((Cursor) results.values);
			}
		}
	}

	/**
	 * This field is static, so every adapter uses the URI last passed to any constructor.
	 * RefreshListTask, LoadDetails and the cache observer all read it.
	 */
	public static Uri listUri;
	protected final String LOG_TAG = getClass().getSimpleName();

	/**
	 * Values read from a file's current version row. They are kept in cachedVersionDetails by file
	 * id, so rebinding a row skips the provider query.
	 */
	private class VersionDetails
	{
		public boolean mIsLocal;
		public long mFileSize;
		public long mLastModified;
	}
	
	/**
	 * Short date with medium time in the default locale. It is only used inside the UI-thread
	 * callback of LoadDetails.
	 */
	protected final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
	private FragmentActivity context = null;
	/**
	 * When false, rows show neither the divider nor the action icon.
	 */
	private boolean showActions = false;
	private Filter currentFilter = null;
	private String currentType = null;
	/**
	 * Holds the last scheduled delayed refresh. A new one starts only when none exists or the last
	 * has finished, so many pending rows bound together cause a single refresh.
	 */
	private RefreshListTask refreshTask = null;
    /**
     * Runs LoadDetails jobs one after another, in the order they were posted.
     */
    static LooperThread workerThread;
    /**
     * Shared by all adapters and wrapped as synchronized, because the worker thread writes to it
     * while the observer's runnable clears it.
     */
    private static Map<Long, VersionDetails> cachedVersionDetails;
	
	public SpaceListAdapter(FragmentActivity context, Cursor c, String type, boolean showActions, Uri uri)
	{
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter requery when the cursor reports a
		// content change, so a change notification on its data reloads the rows.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		this.showActions = showActions;
		this.currentType = type;
		this.context = context;
		// The write goes to the static field, replacing any URI an earlier adapter set.
		this.listUri = uri; 
		// One worker serves every adapter, so recreated lists start no further threads.
		if (workerThread == null) {
			workerThread = new LooperThread();
		    workerThread.start();
		}
		    
		    	// Each construction replaces the shared map with an empty one, which drops details
		    	// cached by earlier adapters.
		    	cachedVersionDetails = Collections.synchronizedMap(new HashMap<Long, VersionDetails>());
		    
		    // Cached sizes and dates would go stale when the list data changes. The runnable given
		    // for listUri empties the cache, so the next binds query again.
		    final SimpleObserver observer = new SimpleObserver(listUri, new Runnable() {

		    	@Override
		    	public void run() {
		    		cachedVersionDetails.clear();
		    	}
		    });
		    observer.enable(context);
		    
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder) view.getTag();

		// Exact string match; any other type string takes the file branch.
		if (currentType.equals("vnd.android.cursor.dir/vnd.application.spaces"))
		{
			final QuickCursor c = new QuickCursor(cursor);

			final long spaceId = c.getLong("_id");
			String name = c.getString("_display_name");
			String owner = c.getString("owner_name");
			boolean offlineAvailable = c.getBool("offline_available");
			final boolean disconnected;
			
			// Connectivity is checked on each bind, so the offline text appears or goes away only
			// when a row is rebound.
			ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
			
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			disconnected = (networkInfo == null || !networkInfo.isConnected());
			int defaultState = c.getInt("state");
			// With no connected network, the stored state is replaced by 6, which the switch maps
			// to the offline text. For example, a stored 4 read while disconnected shows the
			// offline message with no progress bar.
			int state = disconnected ? 6 : defaultState;

			// Archived status comes from the stored state, not the substituted one, so an archived
			// space keeps its icon and hidden actions while offline.
			boolean isArchived = (defaultState == 2);
			int statusCode = c.getInt("status_code");
			// Code 16 uses the free text in the status column. Any other code indexes
			// Spaces.TD_STATUS_STRINGS, so it must be a valid index into that array.
			String status = (statusCode == 16) ? c.getString("status") : context.getString(Spaces.TD_STATUS_STRINGS[statusCode]);

			// While a space is being made (un)available offline, show which of the two is in progress
			if (statusCode == 5)
			{
				// Both sparse arrays are keyed by the id cast to int. If an id is in both, the
				// second check wins and the row says the space is being made unavailable.
				if (SpacesFragment.downloadingSpaces.get(new Long(spaceId).intValue()) != null)
					status = context.getString(R.string.offlineAvailable_making_space_available);
				if (SpacesFragment.resettingSpaces.get(new Long(spaceId).intValue()) != null)
					status = context.getString(R.string.offlineAvailable_making_space_unavailable);
			} 
			else
			{
				// Once the provider reports any code other than 5, the space's markers are
				// removed, so they last only while that code holds.
				SpacesFragment.downloadingSpaces.delete(new Long(spaceId).intValue());
				SpacesFragment.resettingSpaces.delete(new Long(spaceId).intValue());
			}

			holder.setIcon(isArchived ? R.drawable.space_archive : R.drawable.space_active);
			holder.setLabel(name, false);
			holder.showDescription(true);
			holder.showProgress(false);

			// State 1 shows the owner instead of a status. State 4 shows the status with a
			// spinner. States 5 and 6 use the error colour.
			switch (state)
			{
			case 1:
				holder.setDescription(owner, false);
				break;
			case 4:
				holder.setDescription(status, false);
				holder.showProgress(true);
				break;
			case 5:
				holder.setDescription(status, true);
				break;
			case 6:
				holder.setDescription(context.getString(R.string.spaces_status_offline), true);
				break;
			default:
				holder.setDescription(status, false);
				break;
			}

			// hide actions for archived spaces
			if (!showActions || isArchived)
			{
				holder.showDivider(false);
				holder.showAction(false);
				// The listener is cleared and the view disabled as well, since this row view may
				// have been bound to an active space before.
				holder.viewAction.setEnabled(false);
				holder.viewAction.setOnClickListener(null);

			}
			else
			{
				holder.showDivider(true);
				holder.showAction(true);
				holder.viewAction.setEnabled(true);
				holder.viewAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// spaceId is captured per bind, so each rebinding installs a listener for
						// the new space.
						showSpaceDetails(spaceId);
					}
				});
			}

			holder.showStatus(false);

			// The badge uses the substituted state. While disconnected, a space stored as 4 gets
			// state 6, so it shows the available badge rather than pending.
			if (offlineAvailable)
			{
				if (state == 4)
				{
					holder.setStatus(R.drawable.offline_pending);
				} 
				else
				{
					holder.setStatus(R.drawable.offline_available);
				}

				holder.showStatus(true);
			}
		} 
		else
		{
			// File flags are stored as integers, where 1 means true.
			final long fileId = cursor.getLong(cursor.getColumnIndex("_id"));
			boolean isDirectory = (cursor.getInt(cursor.getColumnIndex("is_directory")) == 1);
			String name = cursor.getString(cursor.getColumnIndex("_display_name"));
			boolean nameConflict = (cursor.getInt(cursor.getColumnIndex("name_conflict")) == 1);
			boolean versionConflict = (cursor.getInt(cursor.getColumnIndex("version_conflict")) == 1);
			boolean offlineAvailable = (cursor.getInt(cursor.getColumnIndex("available_offline")) == 1);
			
			// Either conflict colours the label red and puts a conflict badge in place of the size
			// and date details.
			boolean showAlertText = nameConflict || versionConflict;

			holder.setLabel(name, showAlertText);
			holder.showProgress(false);
			holder.showStatus(false);
			// LoadDetails later reads these two holder fields on the UI thread. It uses them to
			// pick the badge and to spot a row that has been rebound.
			holder.offlineAvailable = offlineAvailable;
			holder.fileId = fileId;

			if (isDirectory)
			{
				holder.setIcon(R.drawable.folder);
				// The description is hidden for directories, so this text is not shown.
				holder.setDescription(null, showAlertText);
				holder.showDescription(false);
				holder.showDivider(showActions);
				holder.showAction(showActions);
				holder.viewAction.setEnabled(true);
				holder.viewAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showFolderDetails(fileId);
					}
				});
			} 
			else
			{
				holder.setIcon(MimeTypeUtils.getInstance().getFileTypeIcon(context, name));
				
				// A name conflict takes precedence when both flags are set. Without a conflict,
				// the description is filled later by loadDetails.
				if(nameConflict) {
					holder.setDescription(context.getString(R.string.files_name_conflict), showAlertText);
				} else if(versionConflict) {					
					holder.setDescription(context.getString(R.string.files_version_conflict), showAlertText);
				}
				
				holder.showDescription(true);
				holder.showDivider(showActions);
				holder.showAction(showActions);

				if (showAlertText) {
					holder.setStatus(R.drawable.file_conflict);
					holder.showStatus(true);
				} else {
					holder.loadDetails(fileId);
				}

				holder.viewAction.setEnabled(true);
				holder.viewAction.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showFileDetails(fileId);
					}
				});
				
				// The id is cast to int to match the sparse array keys, as in the space branch.
				if(SpacesFragment.downloadingFiles.get(new Long(fileId).intValue()) != null) {
					holder.setOpening();
				}
			}
		}
	}

	/**
	 * Inflates the shared row layout and stores the child views in a ViewHolder tag, so bindView
	 * can skip findViewById. It then binds the row at once.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.files_listitem, parent, false);

		ViewHolder holder = new ViewHolder();

		holder.viewIcon = (ImageView) view.findViewById(R.id.item_icon);
		holder.viewStatus = (ImageView) view.findViewById(R.id.item_status);
		holder.viewLabel = (TextView) view.findViewById(R.id.item_label);
		holder.viewDescription = (TextView) view.findViewById(R.id.item_description);
		holder.viewProgress = (ProgressBar) view.findViewById(R.id.item_progress);
		holder.viewDivider = view.findViewById(R.id.item_divider);
		holder.viewAction = (ImageView) view.findViewById(R.id.item_action);

		view.setTag(holder);

		bindView(view, context, cursor);

		return view;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView moves the cursor to position and creates or binds the row. The background
        // is set each time because recycled rows change position. Position 0 gets the even
        // selector and position 3 the odd one.
        View row = super.getView(position, convertView, parent);

        if (position % 2 == 0) {
        	row.setBackgroundResource(R.drawable.evenrow_selector);
        }
        else {
        	row.setBackgroundResource(R.drawable.oddrow_selector);
        }

        return row;
    }

	@Override
	public Filter getFilter()
	{
		// Created on first use and returned on every later call.
		if (currentFilter == null)
		{
			currentFilter = new SpaceListFilter();
		}
		return currentFilter;
	}

	/**
	 * Popping the DetailFragment entry inclusively before adding a new one means repeated taps
	 * leave one detail entry from these methods. Back then closes the details rather than stepping
	 * through earlier ones.
	 */
	private void showSpaceDetails(Long id)
	{
		FragmentManager fm = context.getSupportFragmentManager();
		int container = R.id.detail_pane;

		SpaceDetailsFragment details = new SpaceDetailsFragment();

		details.init(id);

		fm.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(container, details, SpaceDetailsFragment.FRAGMENT_TAG);
		ft.addToBackStack("DetailFragment");
		ft.commit();
	}

	private void showFileDetails(Long id)
	{
		FragmentManager fm = context.getSupportFragmentManager();
		// Space id and name come from the arguments of the fragment in the tab content container.
		// That fragment and its arguments must exist. A missing space_id yields 0 and a missing
		// space_name yields null.
		Fragment fragment = fm.findFragmentById(android.R.id.tabcontent);
		Bundle args = fragment.getArguments();

		long spaceId = args.getLong("space_id");
		String spaceName = args.getString("space_name");

		int container = R.id.detail_pane;

		FileDetailsFragment details = new FileDetailsFragment();

		details.init(spaceId, id, spaceName);

		fm.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(container, details, FileDetailsFragment.FRAGMENT_TAG);
		ft.addToBackStack("DetailFragment");
		ft.commit();
	}

	private void showFolderDetails(Long id)
	{
		FragmentManager fm = context.getSupportFragmentManager();
		// Same argument lookup and back-stack handling as showFileDetails; only the fragment class
		// and tag differ.
		Fragment fragment = fm.findFragmentById(android.R.id.tabcontent);
		Bundle args = fragment.getArguments();

		long spaceId = args.getLong("space_id");
		String spaceName = args.getString("space_name");

		int container = R.id.detail_pane;

		FolderDetailsFragment details = new FolderDetailsFragment();

		details.init(spaceId, id, spaceName);

		fm.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(container, details, FolderDetailsFragment.FRAGMENT_TAG);
		ft.addToBackStack("DetailFragment");
		ft.commit();
	}

	/**
	 * Changes only which branch bindView takes. The cursor supplied afterwards needs the columns
	 * for that branch.
	 */
	public void setContentType(String type)
	{
		currentType = type;
	}

	/**
	 * Holds one row's child views plus the file id and offline flag from its latest binding. As an
	 * inner class it can reach the adapter's context, worker and cache.
	 */
	public class ViewHolder
	{
		private ImageView viewIcon;
		private ImageView viewStatus;
		private TextView viewLabel;
		private TextView viewDescription;
		private ProgressBar viewProgress;
		private View viewDivider;
		private ImageView viewAction;
                /**
                 * Written on the worker thread by LoadDetails and read in its UI-thread callback.
                 */
                private VersionDetails versionDetails;
                private boolean offlineAvailable;
                /**
                 * Id of the file last bound to this row. LoadDetails compares it with its own id.
                 */
                private long fileId;

		public void setIcon(int resId)
		{
			viewIcon.setImageResource(resId);
		}

		public void setIcon(Drawable drawable)
		{
			viewIcon.setImageDrawable(drawable);
		}

		public void setStatus(int resId)
		{
			viewStatus.setImageResource(resId);
		}

		public void setLabel(CharSequence text, boolean errorHighlight)
		{
			viewLabel.setText(text);
			// Selecting the view lets long text scroll if the layout sets marquee ellipsizing.
			viewLabel.setSelected(true);

			if(errorHighlight) {
				// The colour is set in both branches because a recycled row may still carry the
				// error colour.
				viewLabel.setTextColor(context.getResources().getColor(R.color.error_text));
			} else {
				viewLabel.setTextColor(context.getResources().getColor(android.R.color.black));
			}
		}

		public void setDescription(CharSequence text, boolean errorHighlight)
		{
			viewDescription.setText(text);
			viewDescription.setSelected(true);

			if(errorHighlight) {
				viewDescription.setTextColor(context.getResources().getColor(R.color.error_text));
			} else {
				viewDescription.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			
		}

		public void showAction(boolean show)
		{
			viewAction.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void showDivider(boolean show)
		{
			viewDivider.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void showProgress(boolean show)
		{
			viewProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void showDescription(boolean show)
		{
			viewDescription.setVisibility(show ? View.VISIBLE : View.GONE);
		}

		public void showStatus(boolean show)
		{
			viewStatus.setVisibility(show ? View.VISIBLE : View.GONE);
		}

                /**
                 * Shows the spinner and the opening text, leaving the description colour as it was
                 * last set.
                 */
                public void setOpening()
                {
                        showProgress(true);
                        viewDescription.setText(R.string.files_opening);
                }

                public void loadDetails(long fileId)
                {
                        // The job runs on the shared worker. post blocks briefly if the worker's
                        // handler does not exist yet.
                        workerThread.post(new LoadDetails(fileId));
                }

                private class LoadDetails implements Runnable
                {
                        private long mFileId;

                        public LoadDetails(long fileId)
                        {
                                mFileId = fileId;
                        }

                        @Override
                        public void run()
                        {
                                // A cache hit skips the provider query.
                                if (cachedVersionDetails.containsKey(mFileId)) {
                                        versionDetails = cachedVersionDetails.get(mFileId);
                                } else {
                                        // The version row is looked up by the file's current
                                        // version id, as _id within that file's version list.
                                        long versionId = FileService.getCurrentFileVersionID(mFileId);
                                        Uri uri = Files.getFileVersionListUri(mFileId);
                                        ContentResolver cr = context.getContentResolver();
                                        Cursor vDetails = cr.query(uri, new String[] { "available_offline", "is_local",
                                                        "last_modified", "_size" }, "_id=?", new String[] { versionId + "" },
                                                        null);

                                        vDetails.moveToFirst();

                                        versionDetails = new VersionDetails();
                                        versionDetails.mIsLocal = vDetails.getInt(vDetails.getColumnIndex("is_local")) == 1;
                                        versionDetails.mFileSize = vDetails.getLong(vDetails.getColumnIndex("_size"));
                                        versionDetails.mLastModified = vDetails.getLong(vDetails.getColumnIndex("last_modified"));
                                        // Cached before the cursor closes. The UI callback reads
                                        // the holder's versionDetails field, not the map.
                                        cachedVersionDetails.put(mFileId, versionDetails);
                                        vDetails.close();
                                }
                                // Views may only be changed on the UI thread, so the description
                                // and badge are applied here.
                                context.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                                // A row rebound to another file meanwhile keeps its own details.
                                                if (fileId != mFileId)
                                                        return;
                                                // The description becomes the formatted size, a
                                                // comma and the date-time, in normal colour.
                                                setDescription(
                                                                FileUtils.humanReadableByteCount(versionDetails.mFileSize, false) + ", "
                                                                                + dateFormat.format(versionDetails.mLastModified), false);
                                                // An offline and local file shows the available
                                                // badge. Offline but not local shows pending and
                                                // schedules a refresh. Local only shows the locally
                                                // available badge. Neither leaves the badge that
                                                // bindView hid.
                                                if (offlineAvailable && versionDetails.mIsLocal) {
                                                        setStatus(R.drawable.offline_available);
                                                        showStatus(true);
                                                } else if (offlineAvailable && !versionDetails.mIsLocal) {
                                                        setStatus(R.drawable.offline_pending);
                                                        showStatus(true);

                                                        // A refresh ten seconds later reloads the list. The
                                                        // check keeps at most one refresh pending per
                                                        // adapter.
                                                        if (refreshTask == null || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
                                                                refreshTask = new RefreshListTask(context, listUri, 10);
                                                                refreshTask.execute();
                                                        }
                                                } else if (!offlineAvailable && versionDetails.mIsLocal) {
                                                        setStatus(R.drawable.locally_available);
                                                        showStatus(true);
                                                }
                                        }
                                });
                        }

                }
        }

        /**
         * Sleeps for interval seconds on a background thread, then sends a change notification for
         * listUri on the UI thread.
         */
        public class RefreshListTask extends AsyncTask<Void, Void, Void>
        {
                protected boolean isRunning = false;
                private Context context;
                private Uri listUri;
                private int interval;

                public RefreshListTask(Context context, Uri listUri, int seconds)
                {
                        this.context = context;
                        interval = seconds;
                        this.listUri = listUri;
                }

                @Override
                protected Void doInBackground(Void... params)
                {
                        isRunning = true;
                        try
                         {
                                 // interval is in seconds, so 10 becomes a 10000 ms sleep. An
                                 // interrupted sleep prints the trace and the notification still
                                 // follows.
                                 Thread.sleep(interval*1000);
                         } 
                        catch(Exception e)
                        {
                                e.printStackTrace();
                        }
                        return null;
                }

                @Override
                protected void onPostExecute(Void param)
                {
                        isRunning = false;
                        // Passing null names no originating observer for this change.
                        context.getContentResolver().notifyChange(listUri, null);
                }
        }
        
        /**
         * A background thread with its own Looper, so posted Runnables queue up and run in order.
         */
        static class LooperThread extends Thread
        {
                public Handler mHandler;

                public void run()
                {
                        // prepare must run on this thread before a Handler can attach to its
                        // looper.
                        Looper.prepare();

                        // mHandler exists only after run has started; post waits for it.
                        synchronized (this) {
                                mHandler = new Handler(Looper.myLooper());
                                notifyAll();
                        }

                        // Processes queued tasks until the looper is quit.
                        Looper.loop();
                }
                
                /**
                 * Locks the same thread object as the block in run. wait releases that lock so run
                 * can create the handler and wake this call. Interrupts are ignored and the null
                 * check repeats.
                 */
                public synchronized void post(Runnable task)
                {
                	while (mHandler == null)
                		try { wait(); } catch (InterruptedException e) { }
                	mHandler.post(task);
                }

        }

}
