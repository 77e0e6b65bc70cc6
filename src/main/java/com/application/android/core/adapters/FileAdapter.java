/*
 * Lists SelectableFile items from a file browser with a checkbox, icon, name, modification date
 * and size per row, and keeps each item's selected flag in step with its checkbox. The items are
 * sorted once at construction, directories before files and then by name ignoring case. getView
 * inflates or reuses a row, stores the row's position in the checkbox tag and renders the item at
 * that position. The checkbox listener uses the tag to write the new state back to the item, and
 * getSelectedFiles collects the checked regular files.
 */
package com.application.android.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.activities.FileBrowserActivity;
import com.application.android.core.utils.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileAdapter extends ArrayAdapter<FileBrowserActivity.SelectableFile> {

    protected int layoutResource;
    private final List<FileBrowserActivity.SelectableFile> list;

    protected FileComparator fileComparator = new FileComparator();

    /**
     * Medium date and short time in the device's default locale, used by ViewHolder.setDate.
     */
    protected DateFormat dateFormat =
            DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

    public FileAdapter(Context context, int layoutResource, List<FileBrowserActivity.SelectableFile> objects) {
        super(context, layoutResource, objects);
        this.layoutResource = layoutResource;
        this.list = objects;

        // Sorting happens only here, so items added later are not reordered by this class.
        sort(fileComparator);
    }

    private class FileComparator implements Comparator<FileBrowserActivity.SelectableFile> {
        @Override
        public int compare(FileBrowserActivity.SelectableFile o1, FileBrowserActivity.SelectableFile o2) {
            File f1 = o1.getFile();
            File f2 = o2.getFile();

            // Example: a directory named zeta sorts before a file named Alpha, while the files
            // alpha.txt and Beta.txt keep that order because case is ignored.
            if (f1.isDirectory() && !f2.isDirectory()) {
                return -1;
            } else if (!f1.isDirectory() && f2.isDirectory()) {
                return 1;
            } else {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }
        }
    }

    public List<File> getSelectedFiles() {
        ArrayList<File> resultList = new ArrayList<File>();

        // Directories never count, even if their flag is set. An empty or all-unchecked list gives
        // an empty result.
        for (FileBrowserActivity.SelectableFile item : list) {
            if (item.getFile().isFile()) {
                if (item.getSelected()) {
                    resultList.add(item.getFile());
                }
            }
        }

        return resultList;
    }

    public List<FileBrowserActivity.SelectableFile> getList() {
        return list;
    }

    /**
     * Assumes rowView was produced by getView, whose tag holds a ViewHolder. Checking the box also
     * fires its listener.
     */
    public void setListViewSelected(View rowView, boolean selected) {
        ViewHolder viewHolder = (ViewHolder) rowView.getTag();
        viewHolder.viewSelected.setChecked(selected);
    }

    public class ViewHolder {
        protected CheckBox viewSelected;
        protected ImageView viewIcon;
        protected TextView viewName;
        protected TextView viewDate;
        protected TextView viewSize;

        public void setName(CharSequence name) {
            viewName.setText(name);
        }

        public void setDate(long date) {
            Date resultDate = new Date(date);
            viewDate.setText(dateFormat.format(resultDate));
        }

        public void setSize(File file) {
            if (file.isDirectory()) {
                // INVISIBLE, unlike GONE, keeps the view's space in the row.
                viewSize.setVisibility(View.INVISIBLE);
            } else {
                String resultSize = FileUtils.humanReadableByteCount(file.length(), false);
                viewSize.setVisibility(View.VISIBLE);
                viewSize.setText(resultSize);
            }
        }

        public void setIcon(File file) {
            if (!file.isDirectory()) {
                viewIcon.setImageResource(R.drawable.unknownfile);
            } else {
                viewIcon.setImageResource(R.drawable.folder);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View result = null;

        if (convertView == null) {
            LayoutInflater li =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            result = li.inflate(layoutResource, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.viewSelected = (CheckBox) result.findViewById(R.id.files_selected);
            viewHolder.viewIcon = (ImageView) result.findViewById(R.id.files_icon);
            viewHolder.viewName = (TextView) result.findViewById(R.id.files_name);
            viewHolder.viewDate = (TextView) result.findViewById(R.id.files_date);
            viewHolder.viewSize = (TextView) result.findViewById(R.id.files_size);

            // Attached once per inflated row. Because rows are reused for other positions, the
            // listener reads the position from the checkbox tag each time rather than capturing
            // it.
            viewHolder.viewSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int position = (Integer) buttonView.getTag();

                    if (buttonView.isChecked() != isChecked) { }
                    // update the model
                    list.get(position).setSelected(buttonView.isChecked());
                }
            });

            result.setTag(viewHolder);
        } else {
            result = convertView;
            viewHolder = (ViewHolder) result.getTag();
        }

        // store position information
        viewHolder.viewSelected.setTag(Integer.valueOf(position));

        // The tag is set before setListViewSelected below, because setChecked fires the listener,
        // which must then update this item and not the row's previous one.
        FileBrowserActivity.SelectableFile currentItem = list.get(position);
        File currentFile = currentItem.getFile();

        if (currentFile.isFile()) {
            viewHolder.viewSelected.setVisibility(View.VISIBLE);
            // Writing the item's own flag back through the listener leaves the model unchanged.
            setListViewSelected(result, currentItem.getSelected());
        } else {
            // Directories hide the checkbox but keep its space, and getSelectedFiles ignores them
            // anyway.
            viewHolder.viewSelected.setVisibility(View.INVISIBLE);
        }

        viewHolder.setName(currentFile.getName());
        viewHolder.setDate(currentFile.lastModified());
        viewHolder.setSize(currentFile);
        viewHolder.setIcon(currentFile);

        return result;
    }

}
