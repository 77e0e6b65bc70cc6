/*
 * Lists the invitations through one CursorLoader whose selection arguments carry the search text.
 * Every search change, scope change and invitation-count refresh restarts that loader with the
 * current query. A row click marks the invitation read, notifies the invitations Uri and opens the
 * details through InvitationsAdapter; the context menu starts accept or decline tasks instead.
 * Both paths first ask the Session whether the invitation is already in process. Between onResume
 * and onPause the fragment is registered with the Session as an invitation-count display and with
 * the list for context menus.
 */
package com.application.android.core.fragments;

import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.application.android.core.IInvitationCountDisplay;
import com.application.android.core.R;
import com.application.android.core.Session;
import com.application.android.core.adapters.InvitationsAdapter;
import com.application.android.core.provider.Invitations;
import com.application.android.core.services.InvitationService;
import com.application.android.core.tasks.AcceptInvitationTask;
import com.application.android.core.tasks.DeclineInvitationTask;
import com.application.android.core.utils.TextUtils;
import com.application.android.core.widget.SearchView;

/**
 * The Invitations tab: lists the pending invitations, opens their details and accepts or declines
 * them from the context menu.
 */
public class InvitationsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                 SearchView.OnQueryChangeListener, IInvitationCountDisplay {

	/**
	 * Bundle key under which onQueryTextSubmit hands onCreateLoader the one-element selection
	 * argument array.
	 */
	private static final String EXTRA_SELECTION_ARGS = "selectionArgs";

	/**
	 * Item ids of the context menu; onContextItemSelected switches on them.
	 */
	private static final int CONTEXT_MENU_ACCEPT = 0;
	private static final int CONTEXT_MENU_DECLINE = 1;

	private InvitationsAdapter adapterInvitations = null;
	private ViewFlipper emptyInvitations;
	private SearchView viewSearch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter starts with no cursor until onLoadFinished swaps one in. It is made in
		// onCreate, which runs once per instance, so a recreated view reuses the same adapter.
		adapterInvitations = new InvitationsAdapter(getActivity(), null);

		// The first load has no arguments, so it lists every invitation.
		getLoaderManager().initLoader(R.id.loader_invitations_list, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.invitations_fragment, container, false);
		// The empty view flips between a loading child and a no-invitations child, as set in
		// onLoadFinished and onLoaderReset.
		emptyInvitations = (ViewFlipper) resultView.findViewById(android.R.id.empty);
		setListAdapter(adapterInvitations);

		viewSearch = (SearchView) resultView.findViewById(R.id.invitation_search);
		viewSearch.setOnQueryChangeListener(this);

		return resultView;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arguments) {
		Loader<Cursor> loader = null;
		if (loaderId == R.id.loader_invitations_list) {
			String[] selectionArguments = null;
			// A null Bundle, as on the first load, leaves selectionArguments null.
			if (arguments != null)
				selectionArguments = arguments.getStringArray(EXTRA_SELECTION_ARGS);

			// The columns InvitationsAdapter and this fragment read.
			String[] projectionInvitations = new String[] {
					"_id",
					"name",
					"needs_password",
					"space_exists",
					"was_read"
			};

			// The provider reads only the first selection argument as the name filter.
			loader = new CursorLoader(getActivity(), Invitations.CONTENT_URI, projectionInvitations,
					"name = ?", selectionArguments, null);
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == R.id.loader_invitations_list) {
			if (adapterInvitations != null)
				adapterInvitations.swapCursor(cursor);

			// Child 0 says loading, child 1 says there are no invitations.
			if (emptyInvitations != null)
				emptyInvitations.setDisplayedChild(1);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the old cursor before the loader closes it, and shows the loading child until a
		// new result arrives.
		if (loader.getId() == R.id.loader_invitations_list) {
			if (adapterInvitations != null)
				adapterInvitations.swapCursor(null);

			if (emptyInvitations != null)
				emptyInvitations.setDisplayedChild(0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Context menus are registered only while the fragment is resumed, so a paused list offers
		// no long-press menu.
		registerForContextMenu(getListView());
		// While registered, the Session can call refreshInvitationCountDisplay, which reloads the
		// list; onPause removes the registration so no reload reaches a paused fragment.
		Session.getInstance().addInvitationCountDisplay(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		unregisterForContextMenu(getListView());
		Session.getInstance().removeInvitationCountDisplay(this);
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// The adapter's item at a position is its cursor moved to that row, so the columns below
		// are read from the clicked invitation.
		Cursor cursor = (Cursor) getListAdapter().getItem(position);
		long invitationId = cursor.getLong(cursor.getColumnIndex("_id"));

		// Same as the row's arrow in InvitationsAdapter: ignored while the invitation is in process.
		if (!Session.getInstance().isInvitationInProcess(invitationId)) {
			InvitationService.markRead(invitationId);
			// markRead runs on the main thread before this notify, so any observer that queries
			// again sees the read flag.
			getActivity().getContentResolver().notifyChange(Invitations.CONTENT_URI, null);
			adapterInvitations.showInvitationDetails(invitationId,
					cursor.getString(cursor.getColumnIndex("name")),
					cursor.getInt(cursor.getColumnIndex("needs_password")) == 1,
					cursor.getInt(cursor.getColumnIndex("space_exists")) == 1);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		if (menuInfo != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			AdapterView.AdapterContextMenuInfo adapterInfo =
					(AdapterView.AdapterContextMenuInfo) menuInfo;
			Cursor cursor = (Cursor) getListAdapter().getItem(adapterInfo.position);

			// An invitation already being accepted or declined gets no menu.
			if (Session.getInstance().isInvitationInProcess(cursor.getLong(cursor.getColumnIndex("_id"))))
				return;

			// The header is the title string, one space and the invitation's name.
			menu.setHeaderTitle(getString(R.string.invitations_context_menu_title) + " "
					+ cursor.getString(cursor.getColumnIndex("name")));

			// The group id lets onContextItemSelected ignore items of other fragments.
			menu.add(R.id.menu_invitations,
					CONTEXT_MENU_ACCEPT,
					1,
					getString(R.string.invitations_context_menu_accept));
			menu.add(R.id.menu_invitations,
					CONTEXT_MENU_DECLINE,
					2,
					getString(R.string.invitations_context_menu_decline));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getGroupId() == R.id.menu_invitations) {
			ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();

			if (menuInfo != null
				&& menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
				AdapterView.AdapterContextMenuInfo adapterInfo =
						(AdapterView.AdapterContextMenuInfo) menuInfo;
				Cursor cursor = (Cursor) getListAdapter().getItem(adapterInfo.position);

				long invitationId = cursor.getLong(cursor.getColumnIndex("_id"));
				switch (item.getItemId()) {
				case CONTEXT_MENU_ACCEPT:
					// Accepting from the menu always passes false for available offline; only the
					// details pane offers that choice.
					new AcceptInvitationTask(getActivity(), invitationId,
							cursor.getInt(cursor.getColumnIndex("needs_password")) == 1,
							false,
							cursor.getString(cursor.getColumnIndex("name"))).execute();
					handled = true;
					break;
				case CONTEXT_MENU_DECLINE:
					new DeclineInvitationTask(getActivity(), invitationId).execute();
					handled = true;
					break;
				}
				// Rebinds the rows, so a started task shows its spinner.
				adapterInvitations.notifyDataSetChanged();
			}
		}

		return handled;
	}

	@Override
	public void refreshInvitationCountDisplay() {
		// runOnUiThread runs the block at once on the main thread or else posts it there, so the
		// loader restart always happens on the main thread.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Reloads with the current search text, so a refresh keeps the filter.
				onQueryTextSubmit(viewSearch.getQuery());
			}
		});
	}

	@Override
	public boolean onQueryScopeChange(int scopeId) {
		// The scope id is not passed to the query; the list is reloaded with the current text.
		return onQueryTextSubmit(viewSearch.getQuery());
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Bundle bundleArguments = new Bundle();
		// The provider matches the names that contain the text, as the spaces search does; null
		// lists every invitation.
		String queryKeyword = TextUtils.isEmpty(query)
				? null : query;

		// The array always has exactly one element, which is null when there is no filter.
		bundleArguments.putStringArray(EXTRA_SELECTION_ARGS,
				new String[] {
				queryKeyword
				});

		// restartLoader drops the running load and queries again with the new arguments, whereas
		// initLoader would reuse the existing loader and ignore them.
		getLoaderManager().restartLoader(R.id.loader_invitations_list,
				bundleArguments, this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke runs a new query, the same as a submit.
		return onQueryTextSubmit(newText);
	}
}
