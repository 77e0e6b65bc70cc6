package com.application.android.core.provider;

/**
 * Contract of the member rows under spaces/#/users.
 */
public class Users {

	/** The columns of a space member row. */
	public static final String[] COLUMNS = { "_id", "name", "email", "rights", "is_owner", "is_local_user" };
}
