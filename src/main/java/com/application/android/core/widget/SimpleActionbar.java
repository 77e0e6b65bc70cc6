/*
 * Lays out registered tabs and popup-menu buttons in one or two rows beside a logo, sized to the
 * screen width. The constructor only inflates the shell and finds the rows, so addTab and addMenu
 * take effect only when refresh runs. Refresh measures the widest tab, lets getDisplayMode pick a
 * layout and spread spare width over the tabs, then rebuilds every child view. A tab click stores
 * the new index in a static field, so every SimpleActionbar instance shares the selection, then
 * calls that tab's listener and refreshes again.
 */
package com.application.android.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.application.android.core.Config;
import com.application.android.core.R;
import com.application.android.core.utils.CustomPopupMenu;
import com.application.android.core.utils.ViewUtils;

import java.util.ArrayList;

public class SimpleActionbar extends LinearLayout {
	
	private static final int DISPLAY_NORMAL = 0; // no horizontal scroll bars necessary
	private static final int DISPLAY_SCROLL = 1; // horizontal scroll bar for tabs only (menus on right side)
	private static final int DISPLAY_DUAL = 2; // two rows with actionbar on top and scrolling row of tabs on bottom

	/**
	 * These fields are set after the LinearLayout constructor returns, so getResources already
	 * works; the values are pixel sizes truncated to int.
	 */
	private final int ROW_HEIGHT = getDimension(R.dimen.actionbar_row_height);
	private final int ROW_PADDING = getDimension(R.dimen.actionbar_row_padding);
	private final int LOGO_WIDTH = getDimension(R.dimen.actionbar_logo_width);
	private final int LOGO_PADDING = getDimension(R.dimen.actionbar_logo_padding);
	private final int TAB_MARGIN = getDimension(R.dimen.actionbar_tab_margin);
	private final int MENU_BTN_WIDTH = getDimension(R.dimen.actionbar_menu_icon_size);
	
	private LinearLayout topRow;
	private HorizontalScrollView bottomRow;
	private LinearLayout bottomRowTabs;
	private ImageView logo;
	
	/**
	 * Width of the widest tab as measured by the last refresh; getDisplayMode reads it, so it must
	 * be set before the layout is chosen.
	 */
	private int currentTabWidth = 0;
	
	/**
	 * Static, so it is shared by every instance; -1 means no tab is selected, and the next refresh
	 * then selects the first tab.
	 */
	private static int selectedTab = -1;
	
	private ArrayList<SimpleTab> tabs = new ArrayList<SimpleTab>();
	private ArrayList<CustomPopupMenu> optionMenus = new ArrayList<CustomPopupMenu>();
	
	/** interface to receive callbacks when a tab is selected */
	public static interface TabSelectedListener {
		public void onTabSelected(int oldTab, int newTab);
	}
	
	/**
	 * One tab's settings; its view is rebuilt on every call to getView, so each measurement and
	 * each refresh inflate a new one.
	 */
	private class SimpleTab implements View.OnClickListener {
		
		private int extraWidth = 0;
		private TabSelectedListener listener;
		private int tabIndex;
		private int titleRes;
		private View extraView;
		private TableRow.LayoutParams params;

		public SimpleTab(int index, int title, View extra, final TabSelectedListener l) {
			this.tabIndex = index;
			this.titleRes = title;
			this.extraView = extra;
			this.listener = l;
		}
		
		/**
		 * Each call assigns a new params object to the field, which addToLayout then changes, so
		 * getView must run before that change.
		 */
		private LinearLayout getView() {
			LayoutInflater layoutInflater = LayoutInflater.from( SimpleActionbar.this.getContext() );
			final LinearLayout tab = (LinearLayout) layoutInflater.inflate(R.layout.simpleactionbartab, null);
			params = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			params.rightMargin = TAB_MARGIN;
			params.leftMargin = TAB_MARGIN;
			tab.setLayoutParams( params );
			TextView titleView = (TextView) tab.findViewById(R.id.title);
			titleView.setText(titleRes);
			if (extraView != null) {
				// A view can have only one parent, and each getView moves extraView to a new tab;
				// removeAllViews empties the whole old parent, not just this view.
				if (extraView.getParent() != null) {
					((ViewGroup) extraView.getParent()).removeAllViews();
				}
				tab.addView( extraView );
			}
			return tab;
		}
		
		public int calculateWidth() {
			// Builds a throwaway tab only to measure it, which also moves extraView into that tab
			// until addToLayout builds the real one.
			return ViewUtils.getWidth( getView() );
		}
		
		public void setExtraWidth(int pixels) {
			this.extraWidth = pixels;
		}
		
		public void addToLayout(final ViewGroup l, final boolean selected) {
			LinearLayout resultView = getView();
			// Every tab gets the widest tab's width plus its share of spare space, so the tabs
			// line up at the same base width.
			params.width = currentTabWidth + extraWidth;
			resultView.setLayoutParams(params);
			l.addView( resultView );
			resultView.setOnClickListener( this );
			resultView.setPressed( selected );
			resultView.setSelected( selected );
		}

		@Override
		public void onClick(View v) {
			// A click on the tab that is already selected does nothing; otherwise the listener
			// sees the old index, which is -1 on the first selection.
			if (SimpleActionbar.selectedTab != tabIndex) {
				int previousTab = SimpleActionbar.selectedTab;
				SimpleActionbar.selectedTab = tabIndex;
				this.listener.onTabSelected( previousTab, tabIndex );
				// The listener runs before the rebuild, so it sees the new index but the old
				// views.
				SimpleActionbar.this.refresh();
			}
		}
		
	}

	@SuppressLint("NewApi")
	public SimpleActionbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		display(context, attrs);
	}

	public SimpleActionbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		display(context, attrs);
	}
	
	/**
	 * Runs from both constructors; no tabs exist yet, so the logged count is always zero here.
	 */
	private void display(Context c, AttributeSet attrs) {
		Config.logd(getClass(), "displaying, have %d tabs", this.tabs.size());
		this.setOrientation( VERTICAL );
		this.setLayoutParams( ViewUtils.layoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
		this.setBackgroundColor( c.getResources().getColor(R.color.actionbar_tab_background) );
        LayoutInflater layoutInflater = LayoutInflater.from(c);
        layoutInflater.inflate(R.layout.simpleactionbar, this, true);
        topRow = (LinearLayout) this.findViewById( R.id.topRow );
        TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
		params.rightMargin = ROW_PADDING;
		params.leftMargin = ROW_PADDING;
		topRow.setLayoutParams( params );
        bottomRow = (HorizontalScrollView) this.findViewById( R.id.bottomRow );
        bottomRowTabs = (LinearLayout) bottomRow.findViewById( R.id.tabContainer );
	}
	
	@SuppressLint("NewApi")
	public void refresh() {
		if (this.tabs.size() > 0 && selectedTab == -1) {
			// Selecting tab 0 through onClick sets the index, calls its listener and calls refresh
			// again, which then takes the else branch; the view argument is unused.
			this.tabs.get(0).onClick( null );
		}
		else {
			topRow.removeAllViews();
			bottomRowTabs.removeAllViews();

			// Reset before measuring so the widths of removed or changed tabs do not linger.
			currentTabWidth = 0;
			for (SimpleTab tab : this.tabs) {
				int width = tab.calculateWidth();
				if (width > currentTabWidth) {
					currentTabWidth = width;
				}
			}
	
			// The logo is recreated on each refresh because topRow was just emptied.
			logo = new ImageView( getContext() );
			logo.setImageResource( R.drawable.logo );
			
			TableRow.LayoutParams params = new TableRow.LayoutParams(LOGO_WIDTH, ROW_HEIGHT);
			params.rightMargin = LOGO_PADDING;
			params.leftMargin = LOGO_PADDING;
			params.topMargin = LOGO_PADDING;
			params.bottomMargin = LOGO_PADDING;
			logo.setLayoutParams(params);
	
			topRow.addView( logo );
			LinearLayout tabContainer = null;
			switch (this.getDisplayMode()) {

				case DISPLAY_NORMAL: {
					bottomRow.setVisibility( View.GONE );
					tabContainer = topRow;
					break;
				}
				
				case DISPLAY_SCROLL: {
					bottomRow.setVisibility( View.GONE );
					// Scroll width is the screen minus both row paddings, the logo with its
					// padding, and one button width per menu, so the buttons stay visible to the
					// right.
					int availableWidth = getScreenWidth() - (ROW_PADDING*2) - LOGO_WIDTH - (LOGO_PADDING*2) - (MENU_BTN_WIDTH * this.optionMenus.size());
					HorizontalScrollView sv = new HorizontalScrollView( getContext() );
					sv.setLayoutParams( ViewUtils.layoutParams( availableWidth, LayoutParams.MATCH_PARENT ) );
					topRow.addView( sv );
					LinearLayout ll = new LinearLayout( getContext() );
					ll.setLayoutParams( ViewUtils.layoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT ) );
					sv.addView( ll );
					tabContainer = ll;
					break;
				}
				
				case DISPLAY_DUAL: {
					bottomRow.setVisibility( View.VISIBLE );
					tabContainer = bottomRowTabs;
					break;
				}
				
			}
			
			// Tabs are added after getDisplayMode has set each tab's extra width, which
			// addToLayout reads.
			for (int i = 0; i < this.tabs.size(); i++) {
				Config.logd(this.getClass(), "adding tab %s", this.getContext().getString(this.tabs.get(i).titleRes));
				this.tabs.get(i).addToLayout( tabContainer, (i == selectedTab) );
			}
			
			int xOffset = 0;
	
			// getDisplayMode is called a second time; it gives the same result because the screen
			// width, tabs and menus have not changed.
			if (this.getDisplayMode() == DISPLAY_DUAL) {
				// move menu and menu buttons to the right
				xOffset = getScreenWidth() - LOGO_WIDTH - (ROW_PADDING*2) - (MENU_BTN_WIDTH * this.optionMenus.size()); 
			}
			
			// View.setX exists only from Honeycomb, so older versions push the buttons with a
			// spacer xOffset wide, which is 0 outside dual mode.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				View spacerView = new View( getContext() );
				spacerView.setLayoutParams( ViewUtils.layoutParams(xOffset, 1) );
				topRow.addView( spacerView );
			}
			
			for (CustomPopupMenu m : this.optionMenus) {
				ImageButton menuBtn = (ImageButton) ViewUtils.inflateView(R.layout.menu_button, topRow);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					menuBtn.setX( xOffset );
				}
				topRow.addView( menuBtn );
				m.addToButton( menuBtn );
			}
		
		}
	}
	
	/**
	 * Also sets each tab's extra width as a side effect. Example: screen 720, padding 8, logo 100,
	 * logo padding 10 gives 584; three tabs of 120 with margin 5 give 390, and two 48-pixel menus
	 * give 96, so 486 fits, NORMAL is chosen and 98 is spread as 33, 33, 32.
	 */
	private int getDisplayMode() {
		
		int screenWidth = getScreenWidth();

		int spaceInTopRow = screenWidth - (ROW_PADDING*2) - LOGO_WIDTH - (LOGO_PADDING*2);
		
		// Each tab is counted at the widest width plus both margins, matching its base width in
		// addToLayout.
		int tabsWidth = (this.currentTabWidth + (TAB_MARGIN*2)) * this.tabs.size();
		int menusWidth = MENU_BTN_WIDTH * this.optionMenus.size();
		
		int displayMode;
		// Widths spread by an earlier refresh are cleared; only the mode chosen now spreads space.
		distributeExtraSpace( 0 );
		
		if (spaceInTopRow >= (tabsWidth + menusWidth)) {
			displayMode = DISPLAY_NORMAL;
			if (spaceInTopRow > (tabsWidth + menusWidth)) {
				// tabs taking up less space than it seems, so adjust their widths to spread everything out
				int extraSpace = spaceInTopRow - tabsWidth - menusWidth;
				distributeExtraSpace( extraSpace );
			}
		}
		else {
			// If the tabs fit without the menus, only the tabs scroll and the menus keep their
			// place on the right.
			if (spaceInTopRow >= tabsWidth) {
				displayMode = DISPLAY_SCROLL;
			}
			else {
				displayMode = DISPLAY_DUAL;
				// In dual mode the tabs have their own full-width row, so spare space is measured
				// against the whole screen, not the top row.
				if (screenWidth > tabsWidth) {
					// tabs taking up less space than it seems, so adjust their widths to spread everything out
					int extraSpace = screenWidth - tabsWidth;
					distributeExtraSpace( extraSpace );
				}
			}
		}
		
		Config.logd(this.getClass(), "displayMode: %d, available space: %d, %d tabs (width %d), %d menus (width %d)", displayMode, spaceInTopRow, this.tabs.size(), tabsWidth, this.optionMenus.size(), MENU_BTN_WIDTH);

		return displayMode;
	}
	
	private void distributeExtraSpace(int extraSpace) {
		// nothing to spread the space over
		if (this.tabs.isEmpty()) {
			return;
		}
		// Example: 10px over 3 tabs gives 3 each with remainder 1, so widths grow by 4, 3, 3.
		// 0 gives every tab 0.
		int remainder = extraSpace % this.tabs.size();
		int extraSpacePerTab = (extraSpace-remainder) / this.tabs.size();
		for (SimpleTab tab : this.tabs) {
			int extraWidth = extraSpacePerTab;
			if (remainder > 0) {
				extraWidth++;
				remainder--;
			}
			tab.setExtraWidth( extraWidth );
		}
	}
	
	public int addTab(int titleRes, TabSelectedListener listener) {
		return this.addTab(titleRes, null, listener);
	}
	
	public int addTab(int titleRes, View extraContent, TabSelectedListener listener) {
		// The index is the tab's position in the list and is the value stored as selectedTab and
		// passed to listeners.
		int tabIndex = this.tabs.size();
		SimpleTab tab = new SimpleTab( this.tabs.size(), titleRes, extraContent, listener );
		this.tabs.add( tab );
		return tabIndex;
	}
	
	public void addMenu(CustomPopupMenu menu) {
		this.optionMenus.add(menu);
	}
	
	public void clearMenus() {
		this.optionMenus.clear();
	}
	
	private int getScreenWidth() {
	    DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
	    return displayMetrics.widthPixels;
	}
	
	private int getDimension(int resource) {
		return (int) this.getResources().getDimension( resource );
	}

	/**
	 * Changes only the shared index; no listener is called and nothing is redrawn until refresh
	 * runs, where -1 selects the first tab.
	 */
	public void setSelectedTab(int tabId) {
		selectedTab = tabId;
	}
	
	public int getSelectedTabId() {
		return selectedTab;
	}
	
}
