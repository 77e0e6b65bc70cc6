/*
 * Declares the single callback through which list rows report an action code and a row id.
 */
package com.application.android.core.widget;

/**
 * Holds the listener of the actions that list rows offer.
 */
public class ListView {

	/** Action 0 opens the details of the row with the given id. */
	public interface OnItemActionListener {
		void onItemAction( int action, long id );
	}
}
