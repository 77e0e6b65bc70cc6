/*
 * Shows address rows from a cursor as list items with a name, an e-mail line, an icon and a
 * checkbox, and tracks which rows are checked. The checked state lives in one static
 * SparseBooleanArray keyed by cursor position, so every instance shares it, and it outlives any
 * one adapter until clearSelections replaces it. newView builds a ViewHolder per row, and bindView
 * fills it and sets the checkbox from the store. itemClicked flips the store and the checkbox
 * together, and getSelectedItems copies the checked rows into a new cursor.
 */
package com.application.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.android.core.Config;
import com.application.android.core.R;

public class AddressAdapter extends CursorAdapter {

    private static final String LOG_TAG = AddressAdapter.class.getSimpleName();

    /**
     * Keyed by zero-based cursor position, and a missing key reads as false. Being static, it is
     * shared by all AddressAdapter instances.
     */
    private static SparseBooleanArray selectedItems = null;

    public AddressAdapter(Context context, Cursor c) {
        super(context, c, 0);
        // The store is created only the first time, so selections made through an earlier adapter
        // stay in effect for this one.
        if (selectedItems == null) {
            selectedItems = new SparseBooleanArray();
        }
    }

    public static boolean getSelection(int position) {
        return selectedItems.get(position, false);
    }

    public static void setSelection(int position, boolean selected) {
        Config.logd(AddressAdapter.class, "setSelection(" + position + ", " + selected + ")");
        selectedItems.put(position, selected);
    }

    // reset all selections
    public static void clearSelections() {
        // The store is replaced rather than emptied, so a later getSelection on any position
        // returns false.
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Walks the adapter's cursor from its first row, counting rows in i, and copies each row whose
     * position is checked into a MatrixCursor with the six listed columns. Example: with four rows
     * and positions 1 and 3 checked, the result has two rows. The adapter's cursor is left past
     * its last row. An empty cursor logs an error and yields an empty result.
     */
    public Cursor getSelectedItems() {
        String[] projectionAddresses = {"_id",
                "address_type",
                "email",
                "name",
                "rights_mask",
                "search_error"};

        // create empty cursor
        MatrixCursor result = new MatrixCursor(projectionAddresses);
        // fill the cursor with selections
        Cursor c = getCursor();
        int i = 0;

        if (c.getCount() > 0 && c.moveToPosition(0)) {
            do {
                if (selectedItems.get(i, false)) {
                    result.addRow(new Object[] {
                            c.getLong(c.getColumnIndex("_id")),
                            c.getInt(c.getColumnIndex("address_type")),
                            c.getString(c.getColumnIndex("email")),
                            c.getString(c.getColumnIndex("name")),
                            c.getLong(c.getColumnIndex("rights_mask")),
                            c.getString(c.getColumnIndex("search_error"))});
                }
                i++;
            } while (c.moveToNext());
        } else {
            Log.e(LOG_TAG, "could not prepare cursor (cursor length is: " + c.getCount() + ")");
        }
        return result;
    }

    private class ViewHolder {
        private TextView viewName;
        private TextView viewEmail;
        private ImageView viewIcon;
        private CheckBox viewSelected;
        private int itemPosition;

        public ViewHolder(int position) {
            this.itemPosition = position;
        }

        public void setName(CharSequence name) {
            viewName.setText(name);
        }

        public void setEmail(CharSequence email) {
            viewEmail.setText(email);
        }

        public void setIcon(boolean isOwner) {
            if (isOwner) {
                viewIcon.setImageResource(R.drawable.blueman);
            } else {
                viewIcon.setImageResource(R.drawable.greyman);
            }
        }

        public void setSelected(boolean selected) {
            AddressAdapter.setSelection(itemPosition, selected);
            viewSelected.setChecked(selected);
        }

        public void toggleSelection() {
            setSelected(!getSelection(itemPosition));
        }
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Rows are recycled, so the holder's position is reset to the row being bound, because
        // toggleSelection and setSelected use it as the key.
        viewHolder.itemPosition = c.getPosition();

        // assemble data
        String name = c.getString(c.getColumnIndex("name"));
        String email = c.getString(c.getColumnIndex("email"));

        viewHolder.setName(name);

        // no e-mail, but the name looks like an address: the user will be invited
        if (email.equals("") && name.matches(".+@.+\\.[a-zA-Z]+")) {
            viewHolder.setEmail(context.getString(R.string.invite_will_invite_user));
        } else {
            viewHolder.setEmail(email);
        }

        // Every row gets the owner icon here.
        viewHolder.setIcon(true);
        // Sets the checkbox straight from the store rather than through setSelected, so binding
        // never writes to the selection.
        viewHolder.viewSelected.setChecked(getSelection(c.getPosition()));

    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        View result = null;
        int position = 0;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        result = inflater.inflate(R.layout.address_listitem, parent, false);

        position = c.getPosition();

        // The position given here is replaced in bindView, which runs for every row shown.
        ViewHolder viewHolder = new ViewHolder(position);
        viewHolder.viewName = (TextView) result.findViewById(R.id.item_name);
        viewHolder.viewEmail = (TextView) result.findViewById(R.id.item_email);
        viewHolder.viewIcon = (ImageView) result.findViewById(R.id.item_icon);
        viewHolder.viewSelected = (CheckBox) result.findViewById(R.id.user_selected);

        result.setTag(viewHolder);

        return result;
    }

    /**
     * Expects a row view from newView, whose tag holds its ViewHolder. It flips that row's stored
     * selection and its checkbox together.
     */
    public void itemClicked(View v) {
        Config.logd(this.getClass(), "onClick, toggling selection");
        ViewHolder viewHolder = (ViewHolder)v.getTag();
        viewHolder.toggleSelection();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base getView creates or reuses the row and binds it before the background is set.
        View result = super.getView(position, convertView, parent);

        // alternate row backgrounds by zero based position
        if (position % 2 == 0) {
            result.setBackgroundResource(R.drawable.evenrow_selector);
        } else {
            result.setBackgroundResource(R.drawable.oddrow_selector);
        }

        return result;
    }
}
