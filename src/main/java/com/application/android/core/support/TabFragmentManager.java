package com.application.android.core.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;

public abstract class TabFragmentManager implements FragmentManager.OnBackStackChangedListener {
	protected final String LOG_TAG = getClass().getSimpleName();

	protected HashMap<String, TabInfo> mapTabs = new HashMap<String, TabInfo>();
	protected Context context;
	protected FragmentManager fragmentManager;
	protected int contentContainer;
	protected TabInfo currentTab;
	protected OnTabChangeListener changeListener;

	protected boolean addToBackStack = false;

	public TabFragmentManager(Context context, FragmentManager fragmentManager, int contentContainer) {
		super();

		this.context = context;
		this.fragmentManager = fragmentManager;
		this.contentContainer = contentContainer;
		addToBackStack = false;
	}

	@Override
	public void onBackStackChanged() {
		// Keep the current tab in sync with the fragment shown in the
		// container (identified by its tag) after the back stack changes
		Fragment currentFragment = fragmentManager.findFragmentById(contentContainer);

		// Only tagged fragments are matched, and their tag is the tab tag given to replace.
		if (currentFragment != null && currentFragment.getTag() != null) {
			TabInfo newTab = mapTabs.get(currentFragment.getTag());

			if (newTab != null && currentTab != newTab) {
				setCurrentTab(newTab);
			}
		}
	}

	/**
	 * Sets whether each tab switch is added to the fragment back stack.
	 * 
	 * @param allowBackStack
	 */
	public void setAddToBackStack(boolean allowBackStack) {
		addToBackStack = allowBackStack;
	}

	public void setCurrentTab(TabInfo currentTab) {
		this.currentTab = currentTab;
	}

	public TabInfo getCurrentTab() {
		return currentTab;
	}

	public void setOnTabChangedListener(OnTabChangeListener l) {
		changeListener = l;
	}

	protected void addTab(String tag, Intent intent) {
		// Position is the map size at insertion, so tabs are numbered 0, 1, 2 in add order.
		// Re-adding a tag replaces its entry but takes the next number.
		TabInfo contentInfo = new TabInfo(tag, intent.getComponent(), intent.getExtras(), mapTabs.size());

		// Check to see if we already have a fragment for this tab, probably
		// from a previously saved state. If so, remove it, because our
		// initial state is that a tab isn't shown.
		contentInfo.fragment = fragmentManager.findFragmentByTag(tag);

		if (contentInfo.fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			fragmentTransaction.remove(contentInfo.fragment);
			fragmentTransaction.commit();
		}

		mapTabs.put(tag, contentInfo);
	}

	public abstract void addTab(String tag, String text, int resIcon, Intent intent);

	/**
	 * Called when tab changed. So now we have a tab action to switch to
	 */
	public void onTabSelected(String tag, boolean forceResetFragment) {
		TabInfo resultTab = mapTabs.get(tag);
		
		// This is a reference comparison, so selecting the current tab does nothing. An unknown
		// tag leaves the container as is, commits an empty transaction and clears the current tab.
		if (currentTab != resultTab) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			// Notify the listener that the current tab is left, if there is one
			if (currentTab != null && changeListener != null) {
				changeListener.onTabUnselected(currentTab.tag);
			}

			if (resultTab != null) {
				// First check for the status of the fragment
				if (resultTab.fragment == null || forceResetFragment) {
					// time to start it, according to its type, and save it
					resultTab.fragment = Fragment.instantiate(context, resultTab.component.getClassName(), resultTab.bundle);
				}

				// Show the fragment in the container
				fragmentTransaction.replace(contentContainer, resultTab.fragment, resultTab.tag);

				if (changeListener != null) {
					changeListener.onTabSelected(resultTab.tag);
				}

				if (addToBackStack) {
					fragmentTransaction.addToBackStack(resultTab.tag);
				}
			}

			// The current tab is updated before the commit. onBackStackChanged, fired while the
			// transactions execute, then finds it unchanged and does not switch again.
			setCurrentTab(resultTab);

			// Finally commit the transaction
			fragmentTransaction.commit();
			// Runs the commit now, so the container holds the new fragment as soon as this
			// returns.
			fragmentManager.executePendingTransactions();
		}
	}

	public interface OnTabChangeListener {
		void onTabSelected(String tag);
		void onTabUnselected(String tag);
	}

	/**
	 * The fragment is cached here and reused on later selections unless a reset is forced.
	 */
	public static class TabInfo {
		protected final String tag;
		protected final ComponentName component;
		protected final Bundle bundle;
		protected final int position;
		protected Fragment fragment;

		public TabInfo(String tag, ComponentName component, Bundle bundle, int position) {
			super();

			this.tag = tag;
			this.component = component;
			this.bundle = bundle;
			this.position = position;
		}

		public Fragment getFragment() {
			return fragment;
		}

		public String getTag() {
			return tag;
		}
	}
}
