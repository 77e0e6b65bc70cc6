/*
 * Holds the spaces base Uri, the row columns and two tables that turn status codes and rights
 * values into string resources. The file list Uri of a space is built from the base Uri.
 * TD_STATUS_STRINGS has 16 entries for codes 0 to 15, which is why code 16 needs the row's own
 * text.
 */
package com.application.android.core.provider;

import android.net.Uri;

import com.application.android.core.R;

/**
 * Contract of the spaces URIs of the DataProvider. CONTENT_URI is set by the provider from its
 * authority.
 */
public class Spaces {

	public static Uri CONTENT_URI;

	/** The columns of a spaces row, as the lists and details read them. */
	public static final String[] COLUMNS = { "_id", "_display_name", "owner_name", "offline_available", "state",
			"status_code", "status", "rights", "root_file_id", "last_modified", "_size", "file_count" };

	/** Status texts indexed by status_code; code 16 means the row's own status text. */
	public static final int[] TD_STATUS_STRINGS = {
		R.string.spaces_status_ok,
		R.string.spaces_status_archived,
		R.string.spaces_status_deleted_on_server,
		R.string.spaces_status_joining,
		R.string.spaces_status_deleted,
		R.string.spaces_status_recovering,
		R.string.spaces_status_downloading_files,
		R.string.spaces_status_readonly,
		R.string.spaces_status_bad_space_key,
		R.string.spaces_status_bad_login,
		R.string.spaces_status_upgrade_required,
		R.string.spaces_status_data_volume_full,
		R.string.spaces_status_no_disk_space,
		R.string.spaces_status_synchronization_off,
		R.string.spaces_status_path_not_found,
		R.string.spaces_status_offline
	};

	/**
	 * Indexed by rights minus one, so the order must follow the rights values 1 to 6.
	 */
	private static final int[] TD_RIGHTS_STRINGS = {
		R.string.spaces_rights_read,
		R.string.spaces_rights_read_anon,
		R.string.spaces_rights_write,
		R.string.spaces_rights_superuser,
		R.string.spaces_rights_administrator,
		R.string.spaces_rights_masteruser
	};

	/** The name of a rights value from 1 (read) to 6 (master user). */
	public static int getTdRightsString( int rights ){
		// Rights 3 reads index 2, which is spaces_rights_write; a value below 1 or above 6 throws
		// ArrayIndexOutOfBoundsException.
		return TD_RIGHTS_STRINGS[ rights - 1 ];
	}

	public static Uri getSpaceFileListUri( long spaceId ){
		// Space 5 gives CONTENT_URI/5/files.
		return Uri.withAppendedPath( CONTENT_URI, spaceId + "/files" );
	}
}
