/*
 * Asks FileService to unpublish one file version in the background and tells the user how it went.
 * run() passes the version id and this task to FileService.unpublishVersion. On completion the
 * FileVersions content URI is notified so observers of version lists can reload, and a short toast
 * confirms. Failure and timeout each start an AlertActivity dialog with their own message.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.provider.FileVersions;
import com.application.android.core.services.FileService;
import com.application.android.core.support.AsyncHandler;

public class UnpublishVersionTask extends AsyncHandler {
    private final String LOG_TAG = getClass().getSimpleName();
    private Context context = null;
    private long versionId = -1;

    public UnpublishVersionTask(Context context, long versionId) {
        this.context = context;
        this.versionId = versionId;
    }

    /**
     * Nothing is shown when the request starts.
     */
    @Override
    protected void onStart(Message m) {

    }

    @Override
    protected void onCompleted(Message m) {
        context.getContentResolver().notifyChange(FileVersions.CONTENT_URI, null);
        Toast.makeText(context, R.string.files_version_unpublished, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onFailure(Message m) {
        // The dialog content travels as extras: a title, a platform alert icon and a message
        // string. NEW_TASK allows the start from a context that is not an Activity.
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_unpublish_error));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialogIntent);
    }

    @Override
    protected void onTimeout(Message m) {
        Intent dialogIntent = new Intent(context, AlertActivity.class);
        dialogIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
        dialogIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
        dialogIntent.putExtra("dialogMessage", context.getString(R.string.versions_unpublish_timeout));
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(dialogIntent);
    }

    @Override
    public void run() {
        FileService.unpublishVersion(versionId, this);
    }
}
