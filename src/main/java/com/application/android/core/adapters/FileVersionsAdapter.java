/*
 * Lists the versions of a file from a cursor, each row showing a status icon, a label built from
 * the version numbers, a relative modification time and an action icon. bindView picks one status
 * from the conflict and availability flags and prefixes the label for a conflict or for the
 * version matching latestVersionId. It also wires the action icon to the listener set through
 * setOnItemActionListener. newView inflates and binds the row, and getView alternates row
 * backgrounds.
 */
package com.application.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.widget.ListView;

public class FileVersionsAdapter extends CursorAdapter {

    private ListView.OnItemActionListener itemActionListener = null;
    /**
     * Id of the version marked as current. Null means no row gets that prefix.
     */
    private Long latestVersionId = null;

    private class ViewHolder {
        private TextView viewLabel;
        private TextView viewDescription;
        private ImageView viewStatus;
        private ImageView viewAction;

        public void setLabel(CharSequence name, boolean highlight) {
            viewLabel.setText(name);
            if (highlight) {
                // show the label in the error color
                viewLabel.setTextColor(viewLabel.getContext().getResources().getColor(R.color.error_text));
            } else {
                // The colour is set in both branches, so a reused row that showed a conflict goes
                // back to black.
                viewLabel.setTextColor(viewLabel.getContext().getResources().getColor(android.R.color.black));
            }
        }

        public void setDescription(CharSequence description) {
            viewDescription.setText(description);
        }

        public void setStatus(int imageResId) {
            // -1 is the marker for no status and hides the icon. Any other value is taken as a
            // drawable id.
            if (imageResId == -1) {
                viewStatus.setVisibility(View.GONE);
            } else {
                viewStatus.setImageResource(imageResId);
                viewStatus.setVisibility(View.VISIBLE);
            }
        }
    }

    public FileVersionsAdapter(Context context, Cursor c, Long latestVersionId) {
        super(context, c, 0);
        this.latestVersionId = latestVersionId;
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // getColumnIndex returns -1 when the cursor has no parent_id column, and the label code
        // below checks for that.
        int columnParent = c.getColumnIndex("parent_id");

        long systemTime = System.currentTimeMillis();
        long versionId = c.getLong(c.getColumnIndex("_id"));
        long localVersion = c.getLong(c.getColumnIndex("local_version"));
        long lastModified = c.getLong(c.getColumnIndex("last_modified"));

        // Only the value 1 counts as true, and 0 or any other number is false.
        boolean isAvailableOffline = c.getInt(c.getColumnIndex("available_offline")) == 1 ? true : false;
        boolean isLocallyAvailable = c.getInt(c.getColumnIndex("is_local")) == 1 ? true : false;
        boolean hasConflict = c.getInt(c.getColumnIndex("has_conflict")) == 1 ? true : false;

        // Conflict wins over the availability flags, whose four combinations map to three icons
        // and no icon.
        if (hasConflict) {
            viewHolder.setStatus(R.drawable.file_conflict);
        } else if (isAvailableOffline && isLocallyAvailable) {
            // file available offline, target file downloaded
            viewHolder.setStatus(R.drawable.offline_available);
        } else if (isAvailableOffline && !isLocallyAvailable) {
            // file available offline, target files not  yet downloaded
            viewHolder.setStatus(R.drawable.offline_pending);
        } else if (!isAvailableOffline && isLocallyAvailable) {
            viewHolder.setStatus(R.drawable.locally_available);
        } else {
            // reset status to not set anything
            viewHolder.setStatus(-1);
        }

        StringBuffer resultLabel = new StringBuffer();

        if (hasConflict) {
            resultLabel.append(context.getString(R.string.versions_conflict) + " ");
        } else if (latestVersionId != null && latestVersionId.equals(versionId)) {
            resultLabel.append(context.getString(R.string.versions_item_prefix_current) + " ");
        }

        // Example: with latestVersionId 7, a row with _id 7, local_version 3 and parent_id 2 gets
        // the current prefix, the default text for 3 and the parent suffix for 2. A conflict would
        // replace the prefix and colour the label.
        resultLabel.append(context.getString(R.string.versions_item_default, localVersion));

        // check parent header
        if (columnParent != -1 && !c.isNull(columnParent)) {
            long parentVersion = c.getLong(columnParent);

            // A parent of 0 adds no suffix, the same as a null or absent column.
            if (parentVersion != 0) {
                resultLabel.append(context.getString(R.string.versions_item_suffix_parent, parentVersion));
            }
        }

        viewHolder.setLabel(resultLabel, hasConflict);

        viewHolder.setDescription(DateUtils.getRelativeTimeSpanString(lastModified, systemTime,
                        DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));

        // The listener is replaced on each bind, so a reused row reports the version it now shows,
        // with 0 as the first argument. setOnItemActionListener must have been called before the
        // icon is clicked.
        viewHolder
                .viewAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemActionListener.onItemAction(0, versionId);
                    }
                });
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        View result = null;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        result = inflater.inflate(R.layout.versions_listitem, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.viewLabel = (TextView) result.findViewById(R.id.item_label);
        viewHolder.viewDescription = (TextView) result.findViewById(R.id.item_description);
        viewHolder.viewStatus = (ImageView) result.findViewById(R.id.item_status);
        viewHolder.viewAction = (ImageView) result.findViewById(R.id.item_action);

        result.setTag(viewHolder);
        // Fills the new row at once, and the base getView binds it again after newView returns.
        bindView(result, context, c);

        return result;
    }

    public void setOnItemActionListener(ListView.OnItemActionListener l) {
        this.itemActionListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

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
