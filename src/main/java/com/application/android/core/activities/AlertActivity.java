/*
 * Shows an alert dialog built from the launching intent's extras (message, title and icon resource
 * id) with one OK button, and closes the activity once the dialog goes away. onCreate hides the
 * window title, lets onPrepareDialogBuilder fill the builder, then registers the activity as
 * cancel and dismiss listener before showing the dialog. Subclasses can override
 * onPrepareDialogBuilder to change what the dialog holds.
 */
package com.application.android.core.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.application.android.core.R;

/**
 * Implements a generic alert dialog with these parameters: Title, Message and icon
 */
public class AlertActivity extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener{

    /**
     * The title
     */
    public static final String EXTRA_TITLE = "dialogTitle";

    /**
     * The message of the dialog
     */
    public static final String EXTRA_MESSAGE = "dialogMessage";
    
    /**
     * The icon of the dialog
     */
    public static final String EXTRA_ICON = "dialogIcon";

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The default hook reads the intent extras, so the launching intent must carry extras.
        onPrepareDialogBuilder(dialogBuilder);
        final AlertDialog resultDialog = dialogBuilder.create();
        resultDialog.setOnCancelListener(this);
        resultDialog.setOnDismissListener(this);
        resultDialog.show();
    }
    
    public void onCancel(DialogInterface dialog) {
        finish();    
    }
    
    public void onDismiss(DialogInterface dialog) {
        // A cancelled dialog is also dismissed, so both callbacks can run; this check keeps finish
        // from running a second time.
        if (!isFinishing())
            finish();
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder dialogBuilder) {
        Bundle intentBundle = getIntent().getExtras();
        dialogBuilder.setMessage(intentBundle.getString(EXTRA_MESSAGE));
        dialogBuilder.setTitle(intentBundle.getString(EXTRA_TITLE));
        // A missing icon extra gives 0 from getInt.
        dialogBuilder.setIcon(intentBundle.getInt(EXTRA_ICON));
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing reaches onDismiss, which finishes the activity.
                dialog.dismiss();
            }
        });
    }
}
