/*
 * onStartLoading hands back the cached list if there is one, and otherwise forces
 * loadInBackground. loadInBackground collects the stream Uris from the arguments Bundle and names
 * each one through the content resolver. deliverResult stores every delivered list, so later
 * starts reuse the same entry objects instead of querying again.
 */
package com.application.android.core.loader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.OpenableColumns;
import android.support.v4.content.AsyncTaskLoader;

import com.application.android.core.fragments.UploadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the upload list from a share intent's extras: one entry per Intent.EXTRA_STREAM Uri
 * (a single one for ACTION_SEND, a list for ACTION_SEND_MULTIPLE). The list is kept across
 * restarts, so the entries' states survive while uploads run.
 */
public class UploadEntryLoader extends AsyncTaskLoader<List<UploadEntry>> {
	private final Bundle args;
	private List<UploadEntry> entries;

	public UploadEntryLoader(Context context, Bundle args) {
		super(context);
		this.args = args;
	}

	@Override
	protected void onStartLoading() {
		if (entries != null) {
			deliverResult(entries);
		} else {
			forceLoad();
		}
	}

	@Override
	public List<UploadEntry> loadInBackground() {
		List<Parcelable> streams = new ArrayList<Parcelable>();
		// Only the action key decides between a list and a single stream; any other action, or
		// none at all, reads the single EXTRA_STREAM.
		if (Intent.ACTION_SEND_MULTIPLE.equals(args.getString(UploadFragment.EXTRA_ACTION))) {
			ArrayList<Parcelable> list = args.getParcelableArrayList(Intent.EXTRA_STREAM);
			if (list != null) {
				streams.addAll(list);
			}
		} else if (args.getParcelable(Intent.EXTRA_STREAM) != null) {
			streams.add(args.getParcelable(Intent.EXTRA_STREAM));
		}
		List<UploadEntry> result = new ArrayList<UploadEntry>();
		for (Parcelable stream : streams) {
			// Each stream must be a Uri; any other Parcelable type makes this cast throw
			// ClassCastException.
			Uri uri = (Uri) stream;
			result.add(new UploadEntry(uri, displayName(uri)));
		}
		return result;
	}

	@Override
	public void deliverResult(List<UploadEntry> data) {
		// Cached before being passed on, so onStartLoading after a restart delivers these same
		// objects along with the states the uploads have set on them.
		entries = data;
		super.deliverResult(data);
	}

	/** The name the content provider gives, else the Uri's last path segment. */
	private String displayName(Uri uri) {
		Cursor cursor = null;
		try {
			// Only DISPLAY_NAME is requested, which makes it column 0 below.
			cursor = getContext().getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (RuntimeException e) {
			// no provider answers for this Uri: fall back to its path
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when the query returns null, has no rows or throws; a Uri ending in /images/12
		// gives "12".
		return uri.getLastPathSegment();
	}
}
