/*
 * Watches a content URI and runs a given Runnable on the main thread after each change
 * notification. The constructor builds a main-looper Handler and an inner ContentObserver bound to
 * it. enable registers that observer with the Context's ContentResolver and disable unregisters
 * it, so the two calls should be paired.
 */
package com.application.android.core.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on the main thread whenever the watched content changes
 */
public class SimpleObserver {

    private static final String LOG_TAG = SimpleObserver.class.getSimpleName();

    private Uri mContent;
    private Runnable mAction;
    private Handler mHandler;
    private MyObserver mObserver;

    public SimpleObserver(Uri aContent, Runnable aAction) {
        mHandler = new Handler(Looper.getMainLooper());
        mContent = aContent;
        mAction = aAction;

        mObserver = new MyObserver(mHandler);
    }

    public void enable(Context aContext) {
        // Passing true also reports changes to URIs below mContent.
        aContext.getContentResolver().registerContentObserver(mContent, true, mObserver);
    }

    public void disable(Context aContext) {
        aContext.getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Observer that posts the action when the content changes
     */
    private class MyObserver extends ContentObserver {
        public MyObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            // onChange is already delivered on mHandler, so posting queues the action as a
            // separate main-thread message instead of running it inline.
            mHandler.post(mAction);
        }
    }
}
