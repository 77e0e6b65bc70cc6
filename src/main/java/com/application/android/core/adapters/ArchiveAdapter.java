/*
 * Lists archived entries from a cursor, one row per entry, reusing the file list item layout.
 * newView inflates the row and stores a ViewHolder in its tag. bindView sets the label from
 * _display_name and gives every row the same archived description and archive icon, with progress
 * and action hidden, and getView alternates row backgrounds.
 */
package com.application.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.android.core.R;

public class ArchiveAdapter extends CursorAdapter {

    public ArchiveAdapter(Context context, Cursor c) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe its cursor for content changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
    }

    private class ViewHolder {
        private ImageView viewIcon;
        private TextView viewLabel;
        private TextView viewDescription;
        private ProgressBar viewProgress;
        private ImageView viewAction;
        private View viewDivider;

        /**
         * Hides or shows the divider together with the action icon, and GONE frees their space in
         * the row.
         */
        public void showAction(boolean show) {
            viewDivider.setVisibility(show ? View.VISIBLE : View.GONE);
            viewAction.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        public void setIcon(int resId) {
            viewIcon.setImageResource(resId);
        }

        public void setDescription(CharSequence description) {
            viewDescription.setText(description);
        }

        public void showProgress(boolean showProgress) {
            viewProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }

        public void setLabel(CharSequence label) {
            viewLabel.setText(label);
        }
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Only the label comes from the cursor, and everything else in the row is the same for
        // every entry.
        viewHolder.setLabel(c.getString(c.getColumnIndex("_display_name")));
        viewHolder.setDescription(context.getString(R.string.spaces_status_archived));
        viewHolder.setIcon(R.drawable.space_archive);
        viewHolder.showProgress(false);
        viewHolder.showAction(false);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        View result = null;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        result = inflater.inflate(R.layout.files_listitem, parent, false);

        // Holder fields are filled once per inflated row and reused on every later bind through
        // the view tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.viewIcon = (ImageView) result.findViewById(R.id.item_icon);
        viewHolder.viewLabel = (TextView) result.findViewById(R.id.item_label);
        viewHolder.viewDescription = (TextView) result.findViewById(R.id.item_description);
        viewHolder.viewProgress = (ProgressBar) result.findViewById(R.id.item_progress);
        viewHolder.viewAction = (ImageView) result.findViewById(R.id.item_action);
        viewHolder.viewDivider = result.findViewById(R.id.item_divider);

        result.setTag(viewHolder);
        // Fills the new row at once, and the base getView binds it again after newView returns.
        bindView(result, context, c);

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base getView creates or reuses and binds the row, and this override only adds the
        // background: positions 0 and 2 take evenrow_selector, position 1 takes oddrow_selector.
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
