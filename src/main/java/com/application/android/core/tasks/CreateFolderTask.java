/*
 * Creates a folder under a parent through FileService.createFolder(), passing itself as the
 * handler, and afterwards notifies the list URI so views showing it reload. Failure and timeout
 * open the error alert screen with different messages.
 */
package com.application.android.core.tasks;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.adapters.SpaceListAdapter;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

public class CreateFolderTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private Context context;
    private long parentId;
    private String folderName;
    private Uri listUri;
    
    public CreateFolderTask(Context context, Long parentId, String folderName) {
        this.context = context;
        this.parentId = parentId;
        this.folderName = folderName;
        // Reads the adapter's static listUri once, at construction; a later change to that static
        // does not affect which URI this task notifies.
        this.listUri = SpaceListAdapter.listUri;
    }
    
    @Override
    protected void onStart(Message msg) {
    }
    
    @Override
    protected void onCompleted(Message msg) {
        // Passing null as the observer means no registered observer on listUri is skipped.
        ContentResolver resolver = context.getContentResolver();
        resolver.notifyChange(listUri, null);
    }

    @Override
    protected void onFailure(Message msg) {
        Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        alertIntent.putExtra("dialogMessage", context.getString(R.string.files_create_folder_error_unknown));
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }

    @Override
    protected void onTimeout(Message msg) {
        Intent alertIntent = new Intent(context, AlertActivity.class);
        alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        // Differs from onFailure() only in the timeout message.
        alertIntent.putExtra("dialogMessage", context.getString(R.string.files_create_folder_error_timeout));
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }

    @Override
    public void run() {
        // parentId was unboxed in the constructor, so a null parent fails there rather than here.
        FileService.createFolder(this, parentId, folderName);
    }
}
