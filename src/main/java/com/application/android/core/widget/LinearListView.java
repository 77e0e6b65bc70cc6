/*
 * Shows every row of a CursorAdapter as a direct child of a LinearLayout, without scrolling or
 * view recycling beyond what a rebuild reuses. An inner DataSetObserver rebuilds all children
 * whenever the adapter reports a change. setAdapter and setOnItemClickListener also force a
 * rebuild. Each rebuild toggles between the list and an optional empty view. Row clicks go to an
 * AdapterView.OnItemClickListener with a null parent. Long-press context menus go to a stored
 * listener, which receives an ExtendedMenuInfo carrying the row position.
 */
package com.application.android.core.widget;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.application.android.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LinearListView extends LinearLayout {
	private CursorAdapter listAdapter;
	private View viewEmpty;

	/**
	 * A single observer instance is moved between adapters by setAdapter. It passes this layout to
	 * getView as the parent.
	 */
	private DataSetObserver datasetObserver = new DataSetObserver(this);
	private AdapterView.OnItemClickListener itemClickListener = null;
	private View.OnCreateContextMenuListener contextMenuListener = null;

	public LinearListView(Context context) {
		super(context);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CursorAdapter getAdapter() {
		return listAdapter;
	}

	public void setAdapter(CursorAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding rows that now belong to
        // the new adapter.
        if (listAdapter != null) {
        	listAdapter.unregisterDataSetObserver(datasetObserver);
        }

		listAdapter = adapter;
		listAdapter.registerDataSetObserver(datasetObserver);

		// Builds the rows at once rather than waiting for the adapter's first change notification.
		datasetObserver.onChanged();
	}

	public void setEmptyView(View view) {        
		if (view != null) {
			// Hidden until a rebuild finds zero rows.
			view.setVisibility(View.GONE);
		}
		viewEmpty = view;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		itemClickListener = l;
		// Rows already shown get their click handlers now.
		if (listAdapter != null)
			datasetObserver.onChanged();
	}

	@Override
	public void setOnCreateContextMenuListener(View.OnCreateContextMenuListener l) {
		contextMenuListener = l;
	}

	private class DataSetObserver extends android.database.DataSetObserver {
		private ViewGroup parent = null;

		public DataSetObserver(ViewGroup parent) {
			super();
			this.parent = parent;
		}

		@Override
		public void onChanged() {
            // Current children are collected before removeAllViews so they can be reused as
            // convertView in order. For example, with 3 old children and 5 rows, rows 0–2 reuse
            // the old views and rows 3–4 get null.
            int childCount = getChildCount();
            List<View> viewCache = new ArrayList<View>(childCount);

            for (int i = 0; i < childCount; i++) {
                viewCache.add(getChildAt(i));
            }

            Iterator<View> iteratorCache = viewCache.iterator();
            final int listCount = listAdapter.getCount();

            removeAllViews();

            if (listCount > 0) {
        		if (viewEmpty != null) {
        			viewEmpty.setVisibility(View.GONE);
        		}

                LinearListView.this.setVisibility(View.VISIBLE);

                for (int i = 0; i < listCount; i++) {
                	View convertView = (iteratorCache.hasNext()) ? iteratorCache.next() : null;
                	final View resultView = listAdapter.getView(i, convertView, parent);
                	// A final copy is needed because the anonymous listeners below capture the row
                	// index.
                	final int position = i;

                	// Reused views may still carry the selector and handlers from an earlier
                	// rebuild, so they are cleared explicitly when there is no item listener.
                	if (itemClickListener == null) {
                		resultView.setBackgroundResource(0);
                		resultView.setOnClickListener(null);
                		resultView.setOnCreateContextMenuListener(null);
                    } else {
                    	resultView.setBackgroundResource(R.drawable.list_selector_background);

                    	resultView.setOnClickListener(new View.OnClickListener() {
                        	@Override
                        	public void onClick(View view) {
                                // There is no AdapterView to pass, so the parent argument is null.
                                // The id comes from the adapter for the captured position.
                                itemClickListener.onItemClick(null, view, position, listAdapter.getItemId(position));
                        	}
                    	});

                    	resultView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        	@Override
                        	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        		// The listener field is read when the menu opens, so a listener
                        		// set after a rebuild still takes effect.
                        		if (contextMenuListener == null) {
                        			return;
                        		}
                        		ExtendedMenuInfo info = new ExtendedMenuInfo();
                        		info.CursorPosition = position;
                            	contextMenuListener.onCreateContextMenu(menu, v, info);
                        	}
                    	});
                    }

                	LinearListView.this.addView(resultView);
                }
            } else {
        		if (viewEmpty != null) {
        			viewEmpty.setVisibility(View.VISIBLE);
        		}

                LinearListView.this.setVisibility(View.GONE);
            }

            super.onChanged();
		}

		@Override
		public void onInvalidated() {
			// Drops all rows but leaves this view's visibility and the empty view unchanged.
			removeAllViews();
			super.onInvalidated();
		}
	}

	/**
	 * Menu info handed to the context menu listener. CursorPosition is the adapter position of the
	 * long-pressed row.
	 */
	public class ExtendedMenuInfo implements ContextMenu.ContextMenuInfo {
		public int CursorPosition = 0;
	}
}
