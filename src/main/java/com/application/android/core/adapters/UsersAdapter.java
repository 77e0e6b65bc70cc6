/*
 * Lists a space's users with a name, a rights description and an icon marking the local user, on
 * alternating row backgrounds. newView inflates a row, keeps its widgets in a holder on the view's
 * tag and binds it at once; bindView refreshes the holder from the current cursor row, and getView
 * sets the background after CursorAdapter has built or reused the view.
 */
package com.application.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.KernelService;

/*
 * Custom class that extends CursorAdapter for displaying users
 */
public class UsersAdapter extends CursorAdapter {

    /**
     * Flags 0 means the adapter neither requeries nor watches the cursor for content changes by
     * itself.
     */
    public UsersAdapter(Context context, Cursor c) {
        super(context, c, 0);
    }
    
    /*
     * Our ViewHolder pattern class
     * It helps to reduce the time of findViewById() calls
     */
	private class ViewHolder {
		/**
		 * Looked up once in newView and reused for every later bind of the same view.
		 */
		private TextView viewLabel;
    	private TextView viewDescription;
    	private ImageView viewIcon;
	
		public void setLabel(CharSequence str) {
			viewLabel.setText(str);
		}

		public void setDescription(CharSequence str) {
			viewDescription.setText(str);
		}

		/**
		 * True shows the blue figure, false the grey one.
		 */
		public void setIcon(boolean isOwner) {
			if(isOwner) {
				viewIcon.setImageResource(R.drawable.blueman);
			}
			else {
				viewIcon.setImageResource(R.drawable.greyman);
			}
		}
	}
        
    /*
     * Binds cursors data to our user items
     */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
	    /* Gets our holder */
		ViewHolder viewHolder = (ViewHolder) view.getTag();

	    /* Obtains the current values */
        String currentLabel = cursor.getString(cursor.getColumnIndex("name"));

        // Below API version 9 the raw "rights" column is shown as text; from 9 on it is read as an
        // int and mapped to a string resource. Example: version 9 and rights 3 show the text of
        // getTdRightsString(3).
        String currentDescription;

        if(KernelService.getApiVersion() < 9) {
            currentDescription = cursor.getString(cursor.getColumnIndex("rights"));
        }
        else {
            currentDescription = context.getString(Spaces.getTdRightsString(
                    cursor.getInt(cursor.getColumnIndex("rights"))));
        }

        viewHolder.setDescription(currentDescription);

        int isLocalUser = cursor.getInt(cursor.getColumnIndex("is_local_user"));
        
        // Only exactly 1 marks the local user; any other value, 0 included, gets the grey icon.
        final boolean isOwner = (isLocalUser == 1);
	    
	    /* Assign the icon and name to our item */
        viewHolder.setIcon(isOwner);
		viewHolder.setLabel(currentLabel);
        
	}

	/**
	 * Binding here means CursorAdapter's own bindView call after newView fills the same holder a
	 * second time.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		
		LayoutInflater inflater = 
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = inflater.inflate(R.layout.users_listitem, parent, false);
		
		 /* Create our ViewHolder object and assign pointers for widgets */
		ViewHolder viewHolder = new ViewHolder();
		
	    viewHolder.viewLabel = (TextView) view.findViewById(R.id.item_label);
	    viewHolder.viewDescription = (TextView) view.findViewById(R.id.item_description);
	    viewHolder.viewIcon = (ImageView) view.findViewById(R.id.item_icon);
	    
	    /* Set our ViewHolder tag */
	    view.setTag(viewHolder);

		 /* Binds the view */
		bindView(view, context, cursor);
		
		return view;
	}
	
	/**
	 * The position's parity picks the background, so reused views are recoloured for their new
	 * row.
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if((position % 2) == 0) {
			view.setBackgroundResource(R.drawable.evenrow_selector);
		}
		else {
			view.setBackgroundResource(R.drawable.oddrow_selector);
        }
		
		return view;
	}

}
