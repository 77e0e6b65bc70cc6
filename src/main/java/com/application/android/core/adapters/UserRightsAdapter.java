/*
 * Shows invitees from a cursor, each with a button labelled by a rights value, and keeps a
 * parallel list of {user id, rights value} pairs whose index matches the cursor position. newView
 * seeds an entry for each newly built row from a matching space member's rights, or 3. getView
 * labels the button from that entry and wires it to a radio dialog that overwrites it.
 * getRightsCursor exports the pairs, and getState and setState carry the list and the open-dialog
 * row across a rebuilt adapter; setState must run before rows are built for restored entries to be
 * kept.
 */
package com.application.android.core.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.widget.CursorAdapter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.application.android.core.DataProvider;
import com.application.android.core.R;
import com.application.android.core.provider.Spaces;
import com.application.android.core.provider.Users;
import com.application.android.core.utils.QuickCursor;

import java.util.ArrayList;

public class UserRightsAdapter extends CursorAdapter {

    /**
     * Each element is {user id, rights value}; getView and the dialog read and write it by cursor
     * position, so element i belongs to row i.
     */
    private ArrayList<long[]> rights;
    /**
     * Highest rights value the dialog offers.
     */
    private int inviterRights = 0;

    /**
     * Dialog currently shown for a row, or null; its cancel listener clears it.
     */
    private Dialog openDialog = null;
    /**
     * Row whose dialog is open, or -1; getState saves it so a rebuilt adapter can reopen that
     * dialog in getView.
     */
    private int openDialogUserPosition = -1;

    /**
     * Members already in the space, searched by newView to carry over their current rights.
     */
    private QuickCursor existingUsers = null;

    /**
     * The member list for id_space is loaded once, into a MatrixCursor with the Users columns, and
     * wrapped so newView can search it by column name.
     */
    public UserRightsAdapter(Context context, Cursor c, int access_rights, long id_space) {
        super(context, c, 0);
        inviterRights = access_rights;
        rights = new ArrayList<>();
        MatrixCursor users = new MatrixCursor(Users.COLUMNS);
        DataProvider.fillSpaceUserList(users, id_space);
        existingUsers = new QuickCursor(users);
    }

    /**
     * Copies every pair, in list order, into a new two-column cursor; with no entries the result
     * has no rows. Example: entries {12, 3} and {15, 5} give rows (12, 3) and (15, 5).
     */
    public MatrixCursor getRightsCursor() {
        MatrixCursor result = new MatrixCursor(new String[] {
                "_id",
                "rights_mask"
        });
        for (int i = 0; i < rights.size(); i++) {
            result.addRow(new Object[] {
                    rights.get(i)[0],
                    rights.get(i)[1]
            });
        }
        return result;
    }

    /**
     * Class that encapsulates the state of the adapter.
     */
    public class State {
        /**
         * The adapter's own list object is held, so dialog changes made after getState still show
         * in it.
         */
        public ArrayList<long[]> rightsList;
        public int currentOpenDialogPosition;

        public State(ArrayList<long[]> rights, int openDialogPosition) {
            rightsList = rights;
            currentOpenDialogPosition = openDialogPosition;
        }
    }

    /**
     * dismiss does not fire the cancel listener, so openDialogUserPosition keeps the row and the
     * returned State records that a dialog was open.
     */
    public State getState() {
        if (openDialog != null)
            openDialog.dismiss();
        return new State(rights, openDialogUserPosition);
    }

    /**
     * A null state leaves the adapter unchanged; otherwise newView skips seeding for positions the
     * restored list already covers.
     */
    public void setState(State state) {
        if(state != null) {
            rights = state.rightsList;
            openDialogUserPosition = state.currentOpenDialogPosition;
        }
    }

    /**
     * Class that encapsulates all elements/widgets that will be used to not
     * waste time in findViewById function.
     */
    private class ViewHolder {
        private TextView viewName;
        private ImageView viewIcon;
        private Button viewRights;

        public void setName(CharSequence str) {
            viewName.setText(str);
        }

        public void setIcon(boolean isOwner) {
            if (isOwner) {
                viewIcon.setImageResource(R.drawable.blueman);
            } else {
                viewIcon.setImageResource(R.drawable.greyman);
            }
        }
    }

    /**
     * Only the name is bound here; the rights label and its click handling are set per position in
     * getView.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    	/* Gets our holder */
        ViewHolder viewHolder = (ViewHolder) view.getTag();

    	/* Obtains the current values */
        String name = cursor.getString(cursor.getColumnIndex("name"));

    	/* Assign new values to the view elements */
        viewHolder.setName(name);
        // Every row gets the blue icon, whoever the user is.
        viewHolder.setIcon(true);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        QuickCursor entry = new QuickCursor(cursor);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.invite_user_listitem, parent, false);

		/* Create our ViewHolder object and assign pointers for widgets */
        ViewHolder viewHolder = new ViewHolder();

        viewHolder.viewName = (TextView) view.findViewById(R.id.item_name);
        viewHolder.viewIcon = (ImageView) view.findViewById(R.id.item_icon);
        viewHolder.viewRights = (Button) view.findViewById(R.id.user_rights);

        // Provisional label for value 3; getView replaces it with the row's stored value.
        viewHolder.viewRights.setText(context.getString(Spaces.getTdRightsString(3)));

		/* Set our ViewHolder tag */
        view.setTag(viewHolder);

        // A position below the list size already has an entry, restored by setState; otherwise one
        // is appended, which lands at this position when rows are built in order. A space member
        // found by email, or failing that by name, keeps its "rights"; anyone else starts at 3.
        // Example: with an empty list, row 0 whose email and name are not in the space appends
        // {id, 3}.
        long userId = entry.getLong("_id");
        // Check if current entry already exists
        if (cursor.getPosition() < rights.size()) {
            // Restored by setState: the row keeps that entry.
        } else if (existingUsers.findRow("email", entry.getString("email")) || existingUsers.findRow("name", entry.getString("name"))) {
            rights.add(new long[] {userId, existingUsers.getInt("rights")});
        } else {
            rights.add(new long[] {userId, 3L});
        }

		/* Binds the view */
        bindView(view, context, cursor);

        return view;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if ((position % 2) == 0) {
            view.setBackgroundResource(R.drawable.evenrow_selector);
        } else {
            view.setBackgroundResource(R.drawable.oddrow_selector);
        }
		/* Obtains our ViewHolder and assigns events */
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // The label comes from the stored value, so a recycled view shows this row's rights and
        // not its earlier row's.
        viewHolder.viewRights.setText(parent.getContext().getString(Spaces.getTdRightsString((int) rights.get(position)[1])));
        // Replaced on every call because a recycled button would otherwise still target the
        // position it was bound to before.
        viewHolder.viewRights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeRightsDialog(position, (Button) v);
            }
        });

        // After a restore the saved position is set but this adapter has shown no dialog, so the
        // dialog reopens when that row is laid out; the null check stops repeat openings.
        if (position == openDialogUserPosition && openDialog == null) {
            showChangeRightsDialog(position, viewHolder.viewRights);
        }

        return view;
    }
    
    /**
     * Offers the values 1, 3, 4 and 5 that do not exceed inviterRights and uses each value as its
     * button id, so the checked id is the rights value itself. Example: inviterRights 4 gives
     * buttons 1, 3 and 4; inviterRights 0 gives an empty group.
     */
    private void showChangeRightsDialog(final int position, final Button rightsButton) {
        ContextThemeWrapper theme = new ContextThemeWrapper(rightsButton.getContext(),
                R.style.CustomDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        
        // Create rights as radio buttons to choose
        RadioGroup radioGroup = new RadioGroup(theme);
        int[] allRights = new int[] {
        		1,
        		3,
        		4,
        		5
        };
        for (int i = 0; i < allRights.length; i++) {
        	if (allRights[i] <= inviterRights) {
	        	RadioButton button = new RadioButton(theme);
	        	button.setText(theme.getString(Spaces.getTdRightsString(allRights[i])));
	        	button.setId(allRights[i]);
	        	radioGroup.addView(button);
        	}
        }
        
        // The choice goes straight into the row's entry and button, so it is kept without pressing
        // OK.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton b = (RadioButton) group.findViewById(checkedId);
                // A stored value above the inviter's rights has no button and stays.
                if (b == null)
                    return;
                String text = b.getText().toString();
                
                // Change the rights of this user
                rights.get(position)[1] = checkedId;

                // Update the button label
                rightsButton.setText(text);
            }
        });
        // Preselecting fires the listener above, which writes the same value back.
        radioGroup.check((int)rights.get(position)[1]);
        
        // OK calls cancel rather than dismiss, so the cancel listener, also reached by a back
        // press, is the one place that clears the open-dialog state.
        builder.setView(radioGroup)
                .setTitle(R.string.invite_user_rights)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        openDialog = null;
                        openDialogUserPosition = -1;
                    }
                });
        // Recorded before show so a getState while the dialog is up saves this row.
        openDialogUserPosition = position;
        openDialog = builder.create();
        openDialog.show();
    }

}
