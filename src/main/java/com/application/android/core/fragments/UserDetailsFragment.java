/*
 * Shows one user's details read from the content provider and, when the arguments mark the user as
 * local, lets them be edited and saved. onCreateView picks the editable or read-only layout and
 * starts a CursorLoader whose first row fills the text views in onLoadFinished. In edit mode each
 * field's watcher sets unsavedChanges. Pressing Done, or pausing with pending changes, runs
 * saveDetails, which sends the trimmed fields through UpdateUserDetailsTask, and that task's
 * onPostExecute clears the flag.
 */
package com.application.android.core.fragments;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.provider.Spaces;
import com.application.android.core.tasks.ChangeUserDetailsTask;

import java.text.DateFormat;
import java.util.Locale;

public class UserDetailsFragment extends Fragment implements TextView.OnEditorActionListener, LoaderManager.LoaderCallbacks<Cursor>, TextWatcher
{
	public static final String FRAGMENT_TAG = UserDetailsFragment.class.getSimpleName();
	
	protected final String LOG_TAG = getClass().getSimpleName();

	protected final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());

	private TextView viewTitle = null;
	private TextView viewFullname = null;
	private TextView viewEmail = null;
	private TextView viewPhone = null;
	private TextView viewMobile = null;
	private TextView viewAdditional = null;

	/**
	 * Read from the arguments in onCreateView, so a recreated instance keeps its own value.
	 */
	private boolean isSelf = false;

	/**
	 * Set by afterTextChanged, and cleared when the loaded row fills the fields or when a save
	 * task reaches onPostExecute.
	 */
	private boolean unsavedChanges = false;

	/**
	 * Initialize the {@link Fragment} arguments with the space and user to be
	 * shown. If the user is the local user, the details are editable.
	 */
	public void init(Long space_id, Long user_id, String user_name, boolean is_local_user)
	{
		Bundle arguments = new Bundle();
		// Long parameters unbox here, so a null space_id or user_id throws a NullPointerException.
		arguments.putLong("space_id", space_id);
		arguments.putLong("user_id", user_id);
		arguments.putString("user_name", user_name);
		arguments.putBoolean("is_local_user", is_local_user);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// -- initialize host
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		isSelf = getArguments().getBoolean("is_local_user");
		View view = inflater.inflate(	isSelf ? R.layout.users_edit : R.layout.users_details, container,
										false);

		// -- create loader of user details
		getLoaderManager().initLoader(R.id.loader_users_details, null, this);

		viewTitle = (TextView) view.findViewById(R.id.user_name);
		viewFullname = (TextView) view.findViewById(R.id.user_fullname);
		viewEmail = (TextView) view.findViewById(R.id.user_email);
		viewPhone = (TextView) view.findViewById(R.id.user_phone);
		viewMobile = (TextView) view.findViewById(R.id.user_mobile);
		viewAdditional = (TextView) view.findViewById(R.id.user_additional);

		// Only the editable layout gets listeners; for other users the fields never mark changes
		// or trigger saves.
		if (isSelf)
		{
			// -- activate change listeners
			initializeEditor(viewFullname);
			initializeEditor(viewEmail);
			initializeEditor(viewPhone);
			initializeEditor(viewMobile);
			initializeEditor(viewAdditional);
		}

		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader = null;

		switch (id)
		{
			case R.id.loader_users_details:
			{
				// For space 7 and user 42 this builds the Spaces content URI followed by
				// /7/users/42.
				Uri uriUser = ContentUris.withAppendedId(Uri.withAppendedPath(ContentUris.withAppendedId(Spaces.CONTENT_URI, getSpaceId()), "users"), getUserId());

				String[] projection = {	"_id", 
										"name", 
										"full_name", 
										"email", 
										"phone", 
										"phone_mobile", 
										"general_info"};

				loader = new CursorLoader(getActivity(), uriUser, projection, null, null, null);
				break;
			}
		}

		// Stays null for any id other than the user details loader.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{

		if (loader.getId() == R.id.loader_users_details)
		{
			// When the cursor has no row, the views keep their previous text and the flag is left
			// unchanged.
			if (data.moveToFirst())
			{
				String name = data.getString(data.getColumnIndex("name"));
				String fullname = data.getString(data.getColumnIndex("full_name"));

				String email = data.getString(data.getColumnIndex("email"));
				String phone = data.getString(data.getColumnIndex("phone"));
				String mobile = data.getString(data.getColumnIndex("phone_mobile"));

				String additional = data.getString(data.getColumnIndex("general_info"));

				viewTitle.setText(name);
				viewFullname.setText(fullname);

				viewEmail.setText(email);
				viewPhone.setText(phone);
				viewMobile.setText(mobile);

				viewAdditional.setText(additional);

				// Reset after filling, because setText on the editable fields fires
				// afterTextChanged, which would otherwise mark the loaded values as unsaved edits.
				unsavedChanges = false;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saves on leaving the screen only if the user edited a field since the last load or save.
		if (unsavedChanges) saveDetails();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{

		// Done hides the keyboard and saves even if nothing changed; returning true consumes the
		// action, and any other action is left to the default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE)
		{
			InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(v.getWindowToken(), 0);

			saveDetails();
			return true;
		}

		return false;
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
		unsavedChanges = true;
	}

	public Long getSpaceId()
	{
		// Returns 0 when the key is missing, boxed into a Long.
		return getArguments().getLong("space_id", 0);
	}

	public Long getUserId()
	{
		return getArguments().getLong("user_id", 0);
	}

	public String getUserName()
	{
		return getArguments().getString("user_name");
	}
	
	private void initializeEditor(TextView view)
	{
		view.setOnEditorActionListener(this);
		view.addTextChangedListener(this);
	}

	private void saveDetails()
	{
		String fullname = viewFullname.getText().toString().trim();
		String email = viewEmail.getText().toString().trim();
		String phone = viewPhone.getText().toString().trim();
		String mobile = viewMobile.getText().toString().trim();
		String info = viewAdditional.getText().toString().trim();

		Long user_id = getUserId();

		UpdateUserDetailsTask task = new UpdateUserDetailsTask(getActivity(), getSpaceId(), user_id);
		// The user id and five trimmed strings are passed in the order that ChangeUserDetailsTask
		// receives them.
		task.execute(user_id, fullname, email, phone, mobile, info);
	}

	private class UpdateUserDetailsTask extends ChangeUserDetailsTask
	{

		public UpdateUserDetailsTask(Context context, long space_id, long user_id)
		{
			super(context, space_id, user_id);
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			// Cleared whatever the result, so a later onPause does not resend unless the fields
			// are edited again.
			unsavedChanges = false;
		}
	}

}
