/*
 * Shows a list of shared entries, loaded by UploadEntryLoader from the fragment arguments, and
 * lets the user rename each entry while it is in editing state before uploading the entries one at
 * a time. The fragment is its own ListAdapter. onLoadFinished stores the list in currentData, and
 * every state change calls notifyDataSetChanged so the registered observers redraw rows through
 * getView. startUpload marks every entry as waiting and starts UploadTask. Its run copies the
 * current entry's content into a cache file and hands that file to FileService, and its callbacks
 * record the outcome and call processNext until the last entry is done.
 */
package com.application.android.core.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.application.android.core.R;
import com.application.android.core.loader.UploadEntry;
import com.application.android.core.loader.UploadEntryLoader;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;
import com.application.android.core.utils.MimeTypeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class UploadFragment extends ListFragment implements ListAdapter, LoaderManager.LoaderCallbacks<List<UploadEntry>>
{

	public static final String	FRAGMENT_TAG	= UploadFragment.class.getSimpleName();
	
	public static final String EXTRA_ACTION = "action";
	
	protected static final String LOG_TAG = UploadFragment.class.getSimpleName();
	
	/**
	 * Holds the list view's observers, because the fragment implements ListAdapter itself instead
	 * of extending an adapter class; notifyDataSetChanged fires it.
	 */
	private final DataSetObservable datasetObservable = new DataSetObservable();

	/**
	 * Null until the loader delivers and again after a reset; getCount treats null as zero, so the
	 * list shows empty meanwhile.
	 */
	private List<UploadEntry> currentData = null;

	/**
	 * Set true by startUpload and cleared by processNext once it moves past the last entry, at
	 * which point isFinished becomes true.
	 */
	protected boolean isRunning = false;
	protected boolean isFinished = false;
	
	public UploadFragment()
	{
		super();
	}

	/**
	 * Copies the caller's bundle so its extras reach the loader together with the space id, path
	 * and action; getSpaceId and getPath read these same keys later.
	 */
	public void init(long space_id, String space_path, String action, Bundle bundle)
	{
		Bundle arguments = new Bundle(bundle);
		arguments.putLong("space_id", space_id);
		arguments.putString("space_path", space_path);
		arguments.putString(EXTRA_ACTION, action);
		setArguments(arguments);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// -- set the adapting view
		setListAdapter(this);
		
		// -- initialize loader
		getLoaderManager().initLoader(0, getArguments(), this);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// -- inflate the layout
		return inflater.inflate(R.layout.upload_fragment, container, false);
	}

	@Override
	public Loader<List<UploadEntry>> onCreateLoader(int id, Bundle args)
	{
		return new UploadEntryLoader(getActivity(), args);
	}

	@Override
	public void onLoadFinished(Loader<List<UploadEntry>> loader, List<UploadEntry> data)
	{
		// Later state and display-name changes go through getItem onto these same entry objects,
		// so they live in the loaded list itself.
		currentData = data;
		notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader<List<UploadEntry>> loader)
	{
		currentData = null;
		notifyDataSetChanged();
	}

	public long getSpaceId()
	{
		// Bundle.getLong returns 0 if init was never called with a space id.
		return getArguments().getLong("space_id");
	}

	public String getPath()
	{
		return getArguments().getString("space_path");
	}

	public void startUpload()
	{
		// With no entries (none shared, or the list not loaded yet) there is nothing to start.
		if (isEmpty())
			return;
		// The guard above also protects getItem, which would throw on a null list.
		isFinished = false;
		isRunning = true;

		// -- set initial state (waiting)
		for (int i=0; i<getCount(); i++)
		{
			UploadEntry item = getItem(i);
			// Every entry gets state 1 first, so rows the task has not reached yet read as waiting
			// while it works through them in list order.
			item.setState(1);
		}
		
		// -- execute upload task
		UploadTask task = new UploadTask();
		
		// Redraws before execute so the waiting state is on screen ahead of the first task
		// callback.
		notifyDataSetChanged();
		task.execute();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public int getCount()
	{
		return (currentData == null) ? 0 : currentData.size();
	}

	@Override
	public boolean isEmpty()
	{
		return getCount() == 0;
	}

	@Override
	public UploadEntry getItem(int position)
	{
		// Callers must keep position below getCount; while currentData is null this throws a
		// NullPointerException.
		return currentData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Positions serve as ids, which is consistent with hasStableIds returning false, since a
		// new load can put other entries at the same positions.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// -- view holder pattern
		ViewHolder holder = null;
		
		// -- does not exist, create it
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// -- create view from layout resource
			convertView = inflater.inflate(R.layout.upload_listitem, parent, false);

			// -- extract references to view elements
			holder = new ViewHolder();
			// Lookups and the text listener happen only for new row views; recycled rows get their
			// holder back from the tag, so each EditText has exactly one watcher.
			holder.viewIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.progress_flipper);
			holder.viewName = (TextView) convertView.findViewById(R.id.item_label);
			holder.viewDescription = (TextView) convertView.findViewById(R.id.item_description);
			holder.viewProgress = (ProgressBar) convertView.findViewById(R.id.item_progress);
			holder.editName = (EditText) convertView.findViewById(R.id.edit_label);
			
			// -- add listener
			holder.addNameChangedListener();
			
			// -- set tag to reuse
			convertView.setTag(holder);
		}
		else
		{
			// -- get holder back
			holder = (ViewHolder) convertView.getTag();
		}

		// -- fetch the file
		UploadEntry item = getItem(position);
		
		// -- set infos for unknown
		String displayName = item.getDisplayName();
		// Entries without a display name get the generic icon and an empty label.
		if (displayName == null)
		{
			holder.viewIcon.setImageResource(R.drawable.unknownfile);
			displayName = "";
		}
		else
		{
			// -- set filetype icon
			Drawable icon = MimeTypeUtils.getInstance().getFileTypeIcon(getActivity(), displayName);
			holder.viewIcon.setImageDrawable(icon);
		}

		// -- check upload or edit state (0 = editing)
		if (item.getState() == 0)
		{
			holder.viewFlipper.setDisplayedChild(0);
			// The position tag must be set before setText, because setText fires afterTextChanged,
			// which reads this tag to pick the entry to rename. With a stale tag from a recycled
			// row, the text would be written into the previous row's entry.
			holder.editName.setTag(R.id.position, Integer.valueOf(position));
			holder.editName.setText(displayName);
			holder.viewProgress.setVisibility(View.GONE);
		}
		else
		{
			// Child 0 of the flipper holds the name editor and child 1 holds the label and status,
			// so entries leave edit mode once startUpload sets state 1.
			holder.viewFlipper.setDisplayedChild(1);
			holder.viewName.setText(displayName);
			
			// -- set progress bar (1 = waiting, 2 = uploading, 3 = finished, 4 = failed)
			if (item.getState() == 1)
			{
				holder.viewDescription.setText(getString(R.string.upload_status_waiting));
				holder.viewProgress.setVisibility(View.GONE);
			}
			else if (item.getState() == 2)
			{
				holder.viewDescription.setText(getString(R.string.upload_status_uploading));
				holder.viewProgress.setVisibility(View.VISIBLE);
			}
			else if (item.getState() == 3)
			{
				holder.viewDescription.setText(getString(R.string.upload_status_finished));
				holder.viewProgress.setVisibility(View.GONE);
			}
			else if (item.getState() == 4)
			{
				holder.viewDescription.setText(getString(R.string.upload_status_failed));
				holder.viewProgress.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		datasetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		datasetObservable.unregisterObserver(observer);
	}

	public void notifyDataSetChanged()
	{
		datasetObservable.notifyChanged();
	}
	
	/**
	 * Caches one row's views and also serves as that row's EditText watcher, so edits map back to
	 * the entry at the tagged position.
	 */
	private class ViewHolder implements TextWatcher
	{
		private TextView viewName;
		private TextView viewDescription;
		private ViewFlipper viewFlipper;
		private EditText editName;

		private ImageView viewIcon;
		
		private ProgressBar viewProgress;

		public void addNameChangedListener()
		{
			editName.addTextChangedListener(this);
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// -- skip listener
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// -- skip listener
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Edits are stored trimmed, so "  a.txt " becomes "a.txt"; run uses this name for the
			// cache file.
			int position = (Integer) editName.getTag(R.id.position);
			UploadEntry item = getItem(position);
			item.setDisplayName(s.toString().trim());
		}
	}
	
	/**
	 * Uploads entries strictly one after another. currentPosition selects the entry for run, and
	 * each final callback (completed, failure or timeout) calls processNext, which either executes
	 * again for the next index or ends the batch.
	 */
	private class UploadTask extends AsyncHandler
	{

		private int currentPosition;
		/**
		 * The cache copy of the current entry; it stays null when the name is rejected, so
		 * processNext then has nothing to delete.
		 */
		private File currentFile;
		
		@Override
		protected void onStart(Message msg)
		{
			UploadEntry item = getItem(currentPosition);
			item.setState(2);
			notifyDataSetChanged();
		}
		
		@Override
		protected void onCompleted(Message msg)
		{
			UploadEntry item = getItem(currentPosition);
			item.setState(3);
			notifyDataSetChanged();
			
			// -- proceed with next item
			processNext();
		}
		
		@Override
		protected void onFailure(Message msg)
		{
			UploadEntry item = getItem(currentPosition);
			item.setState(4);
			notifyDataSetChanged();
			
			// -- proceed with next item
			processNext();
		}

		@Override
		protected void onTimeout(Message msg)
		{
			UploadEntry item = getItem(currentPosition);
			item.setState(4);
			notifyDataSetChanged();
			
			// -- proceed with next item
			processNext();
		}
		
		@Override
		public void execute()
		{
			// Only this override resets the index; processNext calls super.execute directly so the
			// position it just incremented is kept.
			currentPosition = 0;
			super.execute();
		}
		
		@Override
		public void run()
		{
			ContentResolver resolver = getActivity().getContentResolver();
			UploadEntry item = getItem(currentPosition);

			try
			{
				// -- send start message
				sendEmptyMessage(EVENT_STARTED);
				
				// -- create upload file
				currentFile = null;
				File cacheDir = getActivity().getCacheDir();
				File uploadFile = new File(cacheDir, item.getDisplayName());
				// Canonical paths resolve "..", so a name like "../x" ends up outside the cache
				// directory and fails the prefix test. The appended separator stops a sibling
				// directory whose name merely starts with the cache directory's name from
				// matching.
				if (!uploadFile.getCanonicalPath().startsWith(cacheDir.getCanonicalPath() + File.separator))
				{
					throw new IOException("Invalid file name: " + item.getDisplayName());
				}
				currentFile = uploadFile;
				
				// -- get file
				try (InputStream input = resolver.openInputStream(item.getContentUri());
						OutputStream output = new FileOutputStream(currentFile))
				{
					// try-with-resources closes both streams before the upload reads the cache
					// file.
					IOUtils.copy(input, output);
				}
				
				// -- upload file
				FileService.uploadFile(this, getSpaceId(), getPath(), currentFile);
			}
			catch (Exception e)
			{
				// -- send failure message
				sendEmptyMessage(EVENT_FAILED);
			}
		}

		/**
		 * Deletes the finished entry's cache file and advances. With three entries, after index 2
		 * the position becomes 3, which is not below getCount, so the flags are set and the list
		 * is redrawn instead of executing again.
		 */
		private void processNext()
		{
			// -- remove file
			if (currentFile != null && currentFile.exists())
			{
				currentFile.delete();
			}
			
			// -- increment and check position
			currentPosition++;
			if (currentPosition < getCount())
			{
				// -- continue with next entry
				super.execute();
			}
			else
			{
				// -- mark as finished
				isFinished = true;
				isRunning = false;
				
				// -- update view
				notifyDataSetChanged();
			}
		}

	}

}
