/*
 * Builds a drop-down menu attached to an image button. Callers create it with the button icon and
 * a MenuClickListener, call addToButton and add items; addItem also tracks the longest title,
 * which onClick uses to size the popup. When the button is clicked, a single item is chosen
 * straight away. Any other count opens a PopupWindow holding a ListView backed by the inner
 * MenuAdapter. A click or selection in that list dismisses the popup and reports the item's own
 * id, since getItemId returns it.
 */
package com.application.android.core.utils;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.application.android.core.Config;
import com.application.android.core.R;

import java.util.ArrayList;

public class CustomPopupMenu implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private int iconRes = 0;
    private MenuClickListener listener = null;

    private ArrayList<MenuListItem> items = new ArrayList<MenuListItem>();
    /**
     * Created anew on each multi-item click; the list callbacks dismiss whichever popup was shown
     * last.
     */
    private PopupWindow mPopupMenu = null;

    /**
     * Longest title by character count, not by drawn width. It starts empty, so any non-empty
     * first title replaces it.
     */
    private String longestTitle = "";

    public interface MenuClickListener {
        public void onItemSelected(int id);
    }

    public CustomPopupMenu(int iconRes, MenuClickListener l) {
        this.iconRes = iconRes;
        this.listener = l;
    }

    public void addToButton(ImageButton b) {
        b.setOnClickListener(this);
        b.setImageResource(iconRes);
    }

    public void addItem(int id, String title) {
        // -1 means the row is shown without an icon.
        addItem(id, title, -1);
    }

    public void addItem(int id, String title, int iconId) {
        if (longestTitle.length() < title.length()) {
            longestTitle = title;
        }
        items.add(new MenuListItem(id, title, iconId));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Config.logd(getClass(), "onItemSelected");
        mPopupMenu.dismiss();
        // The id here comes from MenuAdapter.getItemId, so it is the caller's item id rather than
        // the row position. For example, items added with ids 7 and 9 report 9 for the second row.
        listener.onItemSelected((int)id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Config.logd(getClass(), "onNothingSelected");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Config.logd(getClass(), "onItemClick");
        mPopupMenu.dismiss();
        listener.onItemSelected((int)id);
    }

    /**
     * Inflates a throwaway menu row and fills it with the longest title. Its width, measured
     * through ViewUtils, becomes the popup width.
     */
    private int figureOutWidth(ViewGroup parentView) {
        View v = ViewUtils.inflateView(R.layout.menu_list_item, parentView);
        TextView label = (TextView) v.findViewById(R.id.label);
        label.setText(longestTitle);

        return ViewUtils.getWidth(v);
    }

    @Override
    public void onClick(View v) {
        // With exactly one item no popup is shown, and the listener gets that item's id directly.
        // With zero items the else branch still opens an empty popup.
        if (items.size() == 1) {
            listener.onItemSelected(items.get(0).id);
        } else {
            // The adapter wraps the items list itself, so it shows every entry added so far.
            MenuAdapter adapter = new MenuAdapter(items);
            ListView lv = new ListView(v.getContext());
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(this);
            lv.setOnItemSelectedListener(this);

            mPopupMenu = new PopupWindow(v.getContext());
            mPopupMenu.setContentView(lv);
            mPopupMenu.setWidth(figureOutWidth(lv));
            mPopupMenu.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupMenu.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Focusable and touchable so the list inside the popup receives input.
            mPopupMenu.setFocusable(true);
            mPopupMenu.setTouchable(true);
            mPopupMenu.showAsDropDown(v);
        }

    }

    private class MenuListItem {
        public String title = "";
        public int id = -1;
        public int iconId = -1;

        public MenuListItem(int id, String title, int iconId) {
            this.id = id;
            this.title = title;
            this.iconId = iconId;
        }
    }

    /**
     * Minimal ListAdapter over the menu items, with one view type and stable ids; observer
     * registration is ignored.
     */
    private class MenuAdapter implements ListAdapter {
        private ArrayList<MenuListItem> list = null;

        public MenuAdapter(ArrayList<MenuListItem> list) {
            this.list = list;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return list.get(i).id;
        }

        @Override
        public int getItemViewType(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup parent) {
            // Rows are recycled. A new row stores its icon and label views in a ViewHolder tag,
            // and a reused row gets them back from that tag.
            ViewHolder holder = null;

            if (v == null) {
                v = ViewUtils.inflateView(R.layout.menu_list_item, parent);

                holder = new ViewHolder();
                holder.iconView = (ImageView)v.findViewById(R.id.icon);
                holder.labelView = (TextView)v.findViewById(R.id.label);

                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            // Both branches set visibility because a recycled row may come from an item with the
            // other icon state.
            int iconId = list.get(i).iconId;
            if (iconId != -1) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setBackgroundResource(iconId);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.labelView.setText(list.get(i).title);

            return v;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private class ViewHolder {
            public TextView labelView;
            public ImageView iconView;
        }

        @Override
        public boolean isEmpty() {
            // Empty exactly when no items were added.
            return getCount() <= 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

    }
}
