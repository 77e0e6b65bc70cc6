package com.application.android.core.services;

import android.database.Cursor;

/**
 * Holds only a native entry point, which receives the cursor directly.
 */
public class AddressService {
	private final static String LOG_TAG = AddressService.class.getSimpleName();

	/**
	 * Takes the local address-list and adds a userID with mail to it...
	 * @param cursor the cursor with addressID, userID and mailAddress
	 * @param spaceID the ID of the space
	 * @param mail the mail address as a string
	 */
	public static native void addToUserAddressList(Cursor cursor, long spaceID, String mail);
}
