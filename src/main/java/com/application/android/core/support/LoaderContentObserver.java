/*
 * A ContentObserver whose constructors take a loader manager, id, optional args and callbacks
 * without storing any of them, passing a null Handler to the superclass; onChange only defers to
 * the superclass.
 */
package com.application.android.core.support;

import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

public class LoaderContentObserver extends ContentObserver
{	
	public LoaderContentObserver(LoaderManager loaderManager, int id, 
			LoaderManager.LoaderCallbacks<?> callbacks)
	{
		this(loaderManager, id, null, callbacks);
	}
	
	public LoaderContentObserver(LoaderManager loaderManager, int id,
			Bundle args, LoaderManager.LoaderCallbacks<?> callbacks)
	{
		super(null);
	}
	
	@Override
	public void onChange(boolean self)
	{
		super.onChange(self);
	}
}
