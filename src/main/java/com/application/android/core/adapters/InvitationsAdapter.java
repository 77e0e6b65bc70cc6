/*
 * Binds each row of an invitations cursor to a list item that shows the space name, a read or new
 * status with an optional password note, and a progress bar while the session reports that
 * invitation as in process. newView inflates the item, caches its child views in a ViewHolder
 * stored as the view's tag, then binds it; getView alternates row backgrounds. Tapping the action
 * icon of an idle row marks it read, notifies the invitations URI and opens a details fragment in
 * the detail pane, pushed onto the back stack.
 */
package com.application.android.core.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.Session;
import com.application.android.core.fragments.InvitationDetailsFragment;
import com.application.android.core.provider.Invitations;
import com.application.android.core.services.InvitationService;

public class InvitationsAdapter extends CursorAdapter {
	
    /**
     * Kept as a FragmentActivity because showInvitationDetails needs its support fragment manager;
     * bindView's Context parameter shadows this field inside that method.
     */
    private FragmentActivity context = null;

    public InvitationsAdapter(FragmentActivity context, Cursor c) {
        // This flag makes the adapter observe its cursor, so onContentChanged runs when the
        // cursor's data changes.
        super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
        this.context = context;
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();
        // Forces the list to rebind after the base handling, so progress and read states shown in
        // rows are refreshed.
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        final long invitationId = cursor.getLong(cursor.getColumnIndex("_id"));
        final String spaceName = cursor.getString(cursor.getColumnIndex("name"));
        // A snapshot taken at bind time; the click listener reads this captured value, so it
        // changes only when the row is bound again.
        final boolean inProgress = Session.getInstance().isInvitationInProcess(invitationId) ;
        // Only a stored value of exactly 1 counts as true; 0 or any other integer reads as false.
        final boolean needsPassword = 
            (cursor.getInt(cursor.getColumnIndex("needs_password")) == 1);
        final boolean spaceExists = 
            (cursor.getInt(cursor.getColumnIndex("space_exists")) == 1) ;
        final boolean wasRead = 
            (cursor.getInt(cursor.getColumnIndex("was_read")) == 1) ;
        
        // For example, an unread invitation that needs a password shows the new-status string, a
        // space, then the password suffix.
        String status = (wasRead) 
            ? context.getString(R.string.invitations_status_default)
            : context.getString(R.string.invitations_status_new);
        if(needsPassword)
            status = status + " " + context.getString(R.string.invitations_status_suffix_password);

        holder.setLabel(spaceName);
        holder.showProgress(inProgress);
        holder.setIcon(R.drawable.space_invitation);
        holder.setDescription(status);

        // Each bind installs a fresh listener, replacing the one captured for whatever row this
        // recycled view showed before.
        holder.viewAction.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(!inProgress) {
            		InvitationService.markRead(invitationId) ;
            		ContentResolver resolver = context.getContentResolver();
            		// Tells observers of the invitations URI that data changed, so lists built on
            		// it can reload and show the row as read.
            		resolver.notifyChange(Invitations.CONTENT_URI, null);
    	            showInvitationDetails(invitationId, spaceName, needsPassword, spaceExists);
            	}
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.invitations_listitem, parent, false);
        ViewHolder holder = new ViewHolder() ;
        holder.viewIcon = (ImageView) view.findViewById(R.id.item_icon) ;
        holder.viewLabel = (TextView) view.findViewById(R.id.item_label);
        holder.viewDescription = (TextView) view.findViewById(R.id.item_description);
        holder.viewProgress = (ProgressBar) view.findViewById(R.id.item_progress);
        holder.viewAction = (ImageView) view.findViewById(R.id.item_action);
        view.setTag(holder);
        bindView(view, context, cursor) ;
        return view;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Position 0, 2, 4 gets the even selector and 1, 3, 5 the odd one; it is set on every call
        // because a recycled view keeps its old background.
        if(position % 2 == 0)
        	v.setBackgroundResource(R.drawable.evenrow_selector) ;
        else
        	v.setBackgroundResource(R.drawable.oddrow_selector) ;
    	return v ;
    }
    
    /**
     * Holds the item's child views so bindView avoids repeated findViewById lookups; created once
     * per inflated view.
     */
    private class ViewHolder {
        private ImageView viewIcon ;
        private ImageView viewAction ;
        private TextView viewLabel ;
        private TextView viewDescription ;
        private ProgressBar viewProgress ;
        
        public void setIcon(int resource) {
        	viewIcon.setImageResource(resource) ;
        }
        
        public void setLabel(CharSequence text) {
        	viewLabel.setText(text) ;
        	viewLabel.setSelected(true) ;
        }
        
        public void setDescription(CharSequence text) {
        	// A null description hides the view entirely instead of leaving an empty line.
        	if(text != null) {
        		viewDescription.setVisibility(View.VISIBLE) ;
        		viewDescription.setText(text) ;
        		viewDescription.setSelected(true) ;
        	}else
        		viewDescription.setVisibility(View.GONE) ;
        }
        
        public void showProgress(boolean show) {
        	viewProgress.setVisibility(show ? View.VISIBLE : View.GONE) ;
        }
    }
    
    public void showInvitationDetails(Long invitationId, String spaceName, boolean requiresPassword, boolean spaceExists) {
    	FragmentManager manager = context.getSupportFragmentManager();
    	int layoutId = R.id.detail_pane;
    	InvitationDetailsFragment fragment = new InvitationDetailsFragment();
        fragment.init(invitationId, requiresPassword, spaceExists, spaceName);
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever fragment is in the detail pane; adding to the back stack lets Back
        // bring the previous pane content back.
        transaction.replace(layoutId, fragment, InvitationDetailsFragment.FRAGMENT_TAG);
        transaction.addToBackStack("DetailFragment");
        transaction.commit();
    }
}
