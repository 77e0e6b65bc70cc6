/*
 * Shows comments from a cursor as rows with the author, a relative creation time and the message
 * text. newView inflates the row, keeps its views in a ViewHolder on the tag and binds it.
 * bindView reads the message, author and created columns, and getView alternates even and odd row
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
import android.widget.TextView;

import com.application.android.core.R;

public class CommentsAdapter extends CursorAdapter {

    private class ViewHolder {
        private TextView viewAuthor;
        private TextView viewCreated;
        private TextView viewMessage;

        public void setAuthor(CharSequence author) {
            viewAuthor.setText(author);
        }

        public void setCreated(CharSequence created) {
            viewCreated.setText(created);
        }

        public void setMessage(CharSequence message) {
            viewMessage.setText(message);
        }
    }

    public CommentsAdapter(Context context, Cursor c) {
        // Flags 0 means no content observer is registered on the cursor.
        super(context, c, 0);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor c) {

        // The tag is the ViewHolder set in newView, so any view passed here must come from
        // newView.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // assemble data
        String currentMessage = c.getString(c.getColumnIndex("message"));
        String currentAuthor = c.getString(c.getColumnIndex("author"));
        // Read as milliseconds since the epoch, the unit DateUtils expects alongside
        // currentTimeMillis.
        long currentDate = c.getLong(c.getColumnIndex("created"));
        long systemTime = System.currentTimeMillis();

        viewHolder.setAuthor(currentAuthor);
        // Resolution is one minute, so ages under a minute show in minutes, never seconds. The
        // text is fixed at bind time and changes only when the row is bound again.
        viewHolder.setCreated(DateUtils.getRelativeTimeSpanString(currentDate, systemTime,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
        viewHolder.setMessage(currentMessage);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {

        View result = null;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        result = inflater.inflate(R.layout.comments_listitem, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.viewAuthor = (TextView) result.findViewById(R.id.author);
        viewHolder.viewCreated = (TextView) result.findViewById(R.id.created);
        viewHolder.viewMessage = (TextView) result.findViewById(R.id.message);

        result.setTag(viewHolder);
        // Fills the new row at once, and the base getView binds it again after newView returns.
        bindView(result, context, c);

        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The base getView makes or reuses and binds the row. Even positions such as 0 take
        // evenrow_selector, and odd ones such as 1 take oddrow_selector.
        View result = super.getView(position, convertView, parent);

        if (position % 2 == 0) {
            result.setBackgroundResource(R.drawable.evenrow_selector);
        } else {
            result.setBackgroundResource(R.drawable.oddrow_selector);
        }

        return result;
    }
}
