/*
 * Registers each tab with the inherited fragment switching and as an action bar item whose click
 * calls onTabSelected, and after any tab change, including ones from the back stack, moves the
 * action bar selection to that tab's position.
 */
package com.application.android.core.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.sysvision.android.actionbar.ActionBar;

/**
 * Gestione dei vari Fragments da inserire come azioni nella ActionBar.
 */
public class ActionBarFragmentManager extends TabFragmentManager {
	private ActionBar actionBar;
	/**
	 * Shared by all tabs' actions: only the very first performed action keeps an existing
	 * fragment, and every later switch builds a new one.
	 */
	private boolean isFirstStart;

	public ActionBarFragmentManager(Context context, FragmentManager fragmentManager, ActionBar actionBar, int contentContainer) {
		super(context, fragmentManager, contentContainer);
		this.actionBar = actionBar;
		this.isFirstStart = true; 
	}

	public void addTab(String tag, String text, int resIcon, Intent intent) {
		super.addTab(tag, intent);

		actionBar.addActionBarTab(getTabListenerAction(resIcon, tag), tag, text);
	}

	public void addTab(String tag, View viewCustom, int resIcon, Intent intent, boolean viewContainer) {
		super.addTab(tag, intent);

		ActionBar.AbstractAction listenerAction = getTabListenerAction(resIcon,
				tag);
		View viewInflater = null;

		// When true, the custom view is nested inside an inflated action item, which must be a
		// ViewGroup for the cast to succeed.
		if (viewContainer) {
			viewInflater = actionBar.inflateActionItem(listenerAction);
			((ViewGroup) viewInflater).addView(viewCustom);
		}

		// Falls back to the bare custom view when no wrapper was inflated.
		actionBar.addActionBarTab(listenerAction, tag, (viewInflater != null) ? viewInflater :  viewCustom);
	}

	@Override
	public void setCurrentTab(TabInfo currentTab) {
		super.setCurrentTab(currentTab);
		
		// sincronizza la griglia della actionbar
		actionBar.setSelectedNavigationItem(currentTab.position);
	}
	
	private ActionBar.AbstractAction getTabListenerAction(int resIcon, final String tag) {
		return new ActionBar.AbstractAction(resIcon) {
			@Override
			public void performAction(View view) {
				onTabSelected(tag, !isFirstStart);
				
				isFirstStart = false;
			}
		}; 
	}
}
