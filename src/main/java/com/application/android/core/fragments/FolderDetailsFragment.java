/*
 * Shows a folder's space name, path and display name, with two buttons that make the folder
 * available or unavailable offline. `init` stores the ids and space name in the arguments.
 * `onAttach` starts file events for the folder, and `onCreateView` runs a one-shot query whose
 * listener fills the path and name. A click passes a license check and then a yes/no question
 * about subfolders. Making the folder available may also pass through a confirmation dialog that
 * the user can turn off. Each path ends in a `ChangeFileAvailableOfflineTask` built from the
 * folder id, the pressed button and the subfolder answer.
 */
package com.application.android.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.provider.Files;
import com.application.android.core.services.EventService;
import com.application.android.core.services.KernelService;
import com.application.android.core.tasks.ChangeFileAvailableOfflineTask;

import java.util.Locale;

/**
 * Folder details: shows a folder's space, path and name, and lets the user change its offline
 * availability.
 */
public class FolderDetailsFragment extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = FolderDetailsFragment.class.getSimpleName();
	protected final String LOG_TAG = getClass().getSimpleName();
	// UI controls

	protected final java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(
			java.text.DateFormat.SHORT, java.text.DateFormat.MEDIUM,
			Locale.getDefault());

	private TextView viewSpace = null;
	private TextView viewPath = null;
	private TextView viewName = null;
	/**
	 * Both buttons share this fragment as click listener. `onClick` tells them apart by view id.
	 */
	private Button viewAvailableOffline = null;
	private Button viewUnavailableOffline = null;

	/**
	 * Init method.
	 * 
	 * @param spaceId
	 *            Space ID.
	 * @param fileId
	 *            Folder ID.
	 * @param spaceName
	 *            Space's name.
	 */
	public void init(Long spaceId, Long fileId, String spaceName) {
		// `putLong` unboxes the ids, so they must be non-null. This must run before attach,
		// because `onAttach` already reads the arguments.
		Bundle bundleArguments = new Bundle();
		bundleArguments.putLong("space_id", spaceId);
		bundleArguments.putLong("file_id", fileId);
		bundleArguments.putString("space_name", spaceName);
		setArguments(bundleArguments);
	}

	@Override
	public void onAttach(Activity activity) {
		// Reads the ids from the arguments, so `init` must have been called before the fragment is
		// attached.
		super.onAttach(activity);
		// Start listening for file events
		EventService.receiveFileEvents(getSpaceId(), getFileId());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View resultView = inflater.inflate(R.layout.folder_details, container,
				false);

		// Get controls.
		viewSpace = (TextView) resultView.findViewById(R.id.space_name);
		viewPath = (TextView) resultView.findViewById(R.id.file_path);
		viewName = (TextView) resultView.findViewById(R.id.file_name);
		viewAvailableOffline = (Button) resultView.findViewById(R.id.available_offline);
		viewAvailableOffline.setOnClickListener(this);
		viewUnavailableOffline = (Button) resultView.findViewById(R.id.unavailable_offline);
		viewUnavailableOffline.setOnClickListener(this);

		// Retrieves the folder's details.
		Uri folderInfoUri = ContentUris.withAppendedId(Files.CONTENT_URI, getFileId()); // Uri pattern
		// The URI already selects one folder by id, so the listener reads at most one row.
		String[] projection = new String[] { "_id", "path", "_display_name", "available_offline" }; // Columns

		// Created directly rather than through the `LoaderManager`, so nothing restarts, retains
		// or resets it with the fragment. It runs once when started below and hands its cursor
		// only to the listener.
		CursorLoader loader = new CursorLoader(this.getActivity(), folderInfoUri, projection, null, null, null);

		// The listener is registered before `startLoading`, so the result always has a receiver.
		loader.registerListener(loader.getId(), new Loader.OnLoadCompleteListener<Cursor>() {
			@Override
			public void onLoadComplete(Loader<Cursor> loader, Cursor folder) {
				// Reads the first row only; the id in the URI selects a single folder. A folder that
				// is gone leaves the fields as they are.
				if (folder == null)
					return;
				if (folder.moveToFirst()) {
					String folderName = folder.getString(folder.getColumnIndex("_display_name"));
					String folderPath = folder.getString(folder.getColumnIndex("path"));
					viewPath.setText(folderPath);
					viewName.setText(folderName);
				}
				// No `LoaderManager` owns this cursor, so the listener closes it itself after
				// reading.
				folder.close();
			}
		});
		loader.startLoading(); // Ask for query

		// The space name comes straight from the arguments and shows before the query finishes.
		viewSpace.setText(getSpaceName());

		return resultView;
	}

	/**
	 * Get Space Identifier.
	 * 
	 * @return Space identifier.
	 */
	public Long getSpaceId() {
		// A missing key yields 0, and likewise for the file id; `getSpaceName` yields null.
		return getArguments().getLong("space_id", 0);
	}

	/**
	 * Get File Identifier.
	 * 
	 * @return File identifier.
	 */
	public Long getFileId() {
		return getArguments().getLong("file_id", 0);
	}

	/**
	 * Get the space's name.
	 * 
	 * @return Space's name.
	 */
	public String getSpaceName() {
		return getArguments().getString("space_name");
	}

	@Override
	public void onClick(View v) {
        // For license values below 1 either button only shows this notice, and nothing changes.
        if (KernelService.getUserLicense() < 1) {
            // Notify the user he needs a higher license to use the feature
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
            dialogBuilder.setTitle(R.string.offlineAvailable_function_unavailable);
            dialogBuilder.setMessage(R.string.offlineAvailable_licence_needed);
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.show();
        } else {
            // The same message asks about subfolders for both buttons. Yes and no become the third
            // task argument: true and false.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
            dialogBuilder.setMessage(R.string.offlineAvailable_applyToSubfolders);
            if (v.getId() == R.id.available_offline) {
                dialogBuilder.setTitle(R.string.offlineAvailable_makeAvailable);
                dialogBuilder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The preference defaults to true, so the confirmation shows until
                                // the user chooses the hide-warning action in `showConfirmDialog`.
                                boolean showConfirm = PreferenceManager
                                        .getDefaultSharedPreferences(FolderDetailsFragment.this
                                                .getActivity())
                                        .getBoolean("offlineAvailable_showConfirm", true);
                                if (showConfirm) {
                                    showConfirmDialog(true);
                                } else {
                                    // Same task as the confirmation dialog would start: available,
                                    // including subfolders.
                                    ChangeFileAvailableOfflineTask fileAvailableOfflineTask = new ChangeFileAvailableOfflineTask(
                                            getFileId(), true, true);
                                    fileAvailableOfflineTask.execute();
                                }
                            }
                        });
                dialogBuilder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean showConfirm = PreferenceManager
                                        .getDefaultSharedPreferences(FolderDetailsFragment.this
                                                .getActivity())
                                        .getBoolean("offlineAvailable_showConfirm", true);
                                if (showConfirm) {
                                    showConfirmDialog(false);
                                } else {
                                    ChangeFileAvailableOfflineTask fileAvailableOfflineTask = new ChangeFileAvailableOfflineTask(
                                            getFileId(), true, false);
                                    fileAvailableOfflineTask.execute();
                                }
                            }
                        });
                dialogBuilder.show();
            } else if (v.getId() == R.id.unavailable_offline) {
                // Making the folder unavailable skips the confirmation. Each answer starts the
                // task directly with false as the second argument.
                dialogBuilder.setTitle(R.string.offlineAvailable_makeUnavailable);
                dialogBuilder.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeFileAvailableOfflineTask fileAvailableOfflineTask = new ChangeFileAvailableOfflineTask(
                                        getFileId(), false, true);
                                fileAvailableOfflineTask.execute();
                            }
                        });
                dialogBuilder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeFileAvailableOfflineTask fileAvailableOfflineTask = new ChangeFileAvailableOfflineTask(
                                        getFileId(), false, false);
                                fileAvailableOfflineTask.execute();
                            }
                        });
                dialogBuilder.show();
            }
        }

	}

	/**
	 * Used only when making the folder available. Positive starts the task, neutral also stops
	 * future confirmations, and negative cancels with no change.
	 */
	private void showConfirmDialog(final boolean applyToSubfolders) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getActivity());
		dialogBuilder.setMessage(R.string.offlineAvailable_confirm_folder_download);
		dialogBuilder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				ChangeFileAvailableOfflineTask fileAvailableOfflineTask =
						new ChangeFileAvailableOfflineTask(getFileId(), true, applyToSubfolders);
				fileAvailableOfflineTask.execute();
			}
		});
		dialogBuilder.setNeutralButton(R.string.offlineAvailable_hideWarning,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// `commit` writes the preference before the task starts, so later clicks
						// skip this dialog.
						PreferenceManager.getDefaultSharedPreferences(
								FolderDetailsFragment.this.getActivity()).edit()
								.putBoolean("offlineAvailable_showConfirm", false).commit();
						ChangeFileAvailableOfflineTask fileAvailableOfflineTask =
								new ChangeFileAvailableOfflineTask(getFileId(), true, applyToSubfolders);
						fileAvailableOfflineTask.execute();
					}
				}
		);
		dialogBuilder.setNegativeButton(R.string.no,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				// Cancelling starts no task, so the folder's offline state is left as it was.
				dialog.cancel();
			}
		});
		dialogBuilder.show();
	}
}
