package com.application.android.core.stubs;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.application.android.core.services.AddressService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for AddressService's native in the kernel library: looks up a user of the in-memory
 * model in {@link Kernel} by name or e-mail for the invitation address list.
 */
@Implements(AddressService.class)
public class ShadowAddressService {

	/**
	 * Adds one row (_id, address_type, email, name, rights_mask, search_error) to the MatrixCursor
	 * it is handed; the caller hands the space id and the typed name or e-mail. Someone unknown
	 * gets an empty e-mail and the typed text as name; unless that looks like an e-mail address,
	 * search_error tells that nobody was found. Nothing is stored.
	 */
	@Implementation
	protected static void addToUserAddressList(Cursor cursor, long spaceId, String mail) {
		Kernel.Account account = Kernel.findAccount(mail);
		if (account != null) {
			((MatrixCursor) cursor).addRow(new Object[] { account.id, 0, account.email, account.name, 3L, "" });
		} else {
			((MatrixCursor) cursor).addRow(new Object[] { Kernel.nextId(), 0, "", mail, 3L,
					mail.matches(".+@.+\\.[a-zA-Z]+") ? "" : "not found" });
		}
	}
}
