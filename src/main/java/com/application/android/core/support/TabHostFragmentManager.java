package com.application.android.core.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TabHost;

/**
 * Gestione dei vari Fragments da inserire come tab.
 */
public class TabHostFragmentManager extends TabFragmentManager implements TabHost.OnTabChangeListener {
	private TabHost viewTabhost;

	public TabHostFragmentManager(Context context, FragmentManager fragmentManager, TabHost viewTabhost, int contentContainer) {
		super(context, fragmentManager, contentContainer);

		this.viewTabhost = viewTabhost;
		this.viewTabhost.setOnTabChangedListener(this);
	}

	public void addTab(String tag, String text, int resIcon, Intent intent) {
		TabHost.TabSpec specTab = viewTabhost.newTabSpec(tag);

		specTab.setIndicator(text, context.getResources().getDrawable(resIcon));
		specTab.setContent(new DummyContentFactory());

		// Uses the spec's tag, so the map key matches the tag TabHost passes to onTabChanged.
		tag = specTab.getTag();

		// The tab is registered before viewTabhost.addTab, because TabHost selects its first tab
		// on adding it and reports that through onTabChanged.
		super.addTab(tag, intent);

		viewTabhost.addTab(specTab);
	}

	@Override
	public void onTabChanged(String tag) {
		// Never forces a reset, so a tab's cached fragment is reused.
		super.onTabSelected(tag, false);
	}

	private class DummyContentFactory implements TabHost.TabContentFactory {
		@Override
		public View createTabContent(String tag) {
			// The fragment is swapped inside the content container, so the
			// tab content is a dummy view of 0 width and 0 height which
			// makes it invisible.
			View v = new View(context);

			v.setMinimumWidth(0);
			v.setMinimumHeight(0);

			return v;
		}
	}
}
