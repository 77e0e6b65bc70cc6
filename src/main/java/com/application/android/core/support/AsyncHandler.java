/*
 * Base class that runs background work on a fresh thread and receives its results as Handler
 * messages: execute starts run(), which subclasses implement, and messages tagged with the EVENT
 * codes are dispatched on the handler's looper to the four callbacks.
 */
package com.application.android.core.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class AsyncHandler extends Handler implements Runnable
{
	protected Thread workerThread;

	public static final int EVENT_STARTED = 0;
	public static final int EVENT_FINISHED = 1;
	public static final int EVENT_FAILED = 2;
	public static final int EVENT_TIMEOUT = 3;

	public AsyncHandler()
	{
		super();
	}
	
	public AsyncHandler(Looper looper)
	{
		super(looper);
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		// Messages with any other what value are ignored.
		switch (msg.what)
		{
		case EVENT_STARTED:
			onStart(msg);
			break;
		case EVENT_FINISHED:
			onCompleted(msg);
			break;
		case EVENT_FAILED:
			onFailure(msg);
			break;
		case EVENT_TIMEOUT:
			onTimeout(msg);
		}
	}
	
	protected abstract void onStart(Message msg);
	protected abstract void onCompleted(Message msg);
	protected abstract void onFailure(Message msg);
	protected abstract void onTimeout(Message msg);
	
	/**
	 * Each call starts a new thread and overwrites workerThread.
	 */
	public void execute()
	{
		workerThread = new Thread(this);
		workerThread.start();
	}
}
