/*
 * Fills a pane with the details of one invitation and acts on it. init stores the invitation id,
 * the password flag, the existence flag and the space name in the arguments. onCreateView binds
 * the views and starts a CursorLoader on the invitation's own row, and onLoadFinished copies that
 * row into the views. The accept and decline buttons start AcceptInvitationTask or
 * DeclineInvitationTask, unless the Session reports that the invitation is already in process.
 * init must run before the fragment is used, since every callback reads getArguments().
 */
package com.application.android.core.fragments;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.Session;
import com.application.android.core.provider.Invitations;
import com.application.android.core.tasks.AcceptInvitationTask;
import com.application.android.core.tasks.DeclineInvitationTask;
import com.application.android.core.utils.FileUtils;

/**
 * Shows one invitation's details and lets the user accept it, optionally available offline, or
 * decline it. Both tasks close this pane when they finish.
 */
public class InvitationDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	public static final String FRAGMENT_TAG = InvitationDetailsFragment.class.getSimpleName();

	/**
	 * Set in onCreateView and read by onLoadFinished and onClick; they are null until the view
	 * exists.
	 */
	private TextView viewName = null;
	private TextView viewInvitor = null;
	private TextView viewCreated = null;
	private TextView viewSize = null;
	private TextView viewFileCount = null;
	private TextView viewComment = null;
	private CheckBox viewOfflineAvailable = null;

	/**
	 * Keeps the values in the arguments Bundle so they survive the fragment being recreated.
	 */
	public void init(long invitationId, boolean requiresPassword, boolean spaceExists, String spaceName) {
		Bundle args = new Bundle();

		// These keys are the ones onCreateView, onCreateLoader and onClick read back; any other
		// key would give the Bundle default of 0, false or null.
		args.putLong("invitation_id", invitationId);
		args.putBoolean("requires_password", requiresPassword);
		args.putBoolean("space_exists", spaceExists);
		args.putString("space_name", spaceName);
		this.setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.invitations_details, container, false);

		// The id ties this request to onCreateLoader and onLoadFinished; if the fragment is
		// recreated, initLoader reuses the existing loader and its cursor instead of querying
		// again.
		getLoaderManager().initLoader(R.id.loader_invitations_details, null, this);

		viewName = (TextView)result.findViewById(R.id.space_name);
		// Shows the name passed to init at once, so the title is there before the query ends;
		// onLoadFinished then overwrites it with the row's name.
		viewName.setText(getArguments().getString("space_name"));
		viewInvitor = (TextView)result.findViewById(R.id.invitation_invitor);
		viewCreated = (TextView)result.findViewById(R.id.invitation_created);
		viewSize = (TextView)result.findViewById(R.id.space_size);
		viewFileCount = (TextView)result.findViewById(R.id.space_files);
		viewComment = (TextView)result.findViewById(R.id.invitation_comment);
		viewOfflineAvailable = (CheckBox)result.findViewById(R.id.offline_available);

		// The notice that the space is already there is hidden unless the invitation says so.
		if (getArguments().getBoolean("space_exists"))
			result.findViewById(R.id.message).setVisibility(View.VISIBLE);

		((Button)result.findViewById(R.id.button_accept)).setOnClickListener(this);
		((Button)result.findViewById(R.id.button_decline)).setOnClickListener(this);

		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;

		if (id == R.id.loader_invitations_details) {
			// Appends the invitation id as the last path segment, so id 42 gives CONTENT_URI/42
			// and the query returns only that row.
			Uri uri = ContentUris.withAppendedId(Invitations.CONTENT_URI, getArguments().getLong("invitation_id"));
			// Detail columns of an invitation row, filled by fillInvitationById: invitor (name of the
			// inviting user), created (ms since the epoch), _size (bytes of the space), file_count,
			// comment (the message sent with the invitation).
			String[] projection = new String[] {
					"_id",
					"name",
					"invitor",
					"created",
					"_size",
					"file_count",
					"comment"};

			// There is no selection, selection argument or sort order, because the Uri alone picks
			// the row.
			loader = new CursorLoader(getActivity(), uri, projection, null, null, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// moveToFirst is false on an empty cursor, for example when the invitation is gone, and
		// the views then keep what they already show.
		if (loader.getId() == R.id.loader_invitations_details && cursor.moveToFirst()) {
			final long created = cursor.getLong(cursor.getColumnIndex("created"));
			// Formats the time relative to now at minute resolution, so a time 5 minutes back
			// shows as "5 minutes ago"; the text is fixed when the row loads and does not change
			// as time passes.
			final CharSequence createdString = DateUtils.getRelativeTimeSpanString(created, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_NO_NOON);

			viewName.setText(cursor.getString(cursor.getColumnIndex("name")));
			viewInvitor.setText(cursor.getString(cursor.getColumnIndex("invitor")));
			viewCreated.setText(createdString.toString());
			viewSize.setText(FileUtils.humanReadableByteCount(cursor.getLong(cursor.getColumnIndex("_size")), false));
			viewFileCount.setText(String.valueOf(cursor.getInt(cursor.getColumnIndex("file_count"))));
			viewComment.setText(cursor.getString(cursor.getColumnIndex("comment")));
		}
	}

	/**
	 * Nothing needs releasing, because the views hold copied strings and not the cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	@Override
	public void onClick(View v) {
		long invitationId = getArguments().getLong("invitation_id");
		// Ignored while a task for this invitation runs, as in the invitations list.
		if (Session.getInstance().isInvitationInProcess(invitationId))
			return;

		switch (v.getId()) {
		case R.id.button_accept:
			// The offline choice is read from the checkbox at the moment of the click, while the
			// password flag and the name come from init.
			new AcceptInvitationTask(getActivity(), invitationId,
					getArguments().getBoolean("requires_password"),
					viewOfflineAvailable.isChecked(),
					getArguments().getString("space_name")).execute();
			break;
		case R.id.button_decline:
			new DeclineInvitationTask(getActivity(), invitationId).execute();
			break;
		}
	}
}
