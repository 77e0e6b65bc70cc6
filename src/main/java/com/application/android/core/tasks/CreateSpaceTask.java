/*
 * Creates a space through SpaceService.createSpace() in run(), with its name, device-invitation
 * flag, version count, offline flag and server id, while an optional progress bar tracks the
 * handler callbacks. onStart() shows the bar, and onCompleted(), onFailure() and onTimeout() hide
 * it; the last two also open the error alert screen with their own messages.
 */
package com.application.android.core.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.application.android.core.R;
import com.application.android.core.activities.AlertActivity;
import com.application.android.core.services.SpaceService;
import com.application.android.core.support.AsyncHandler;

// task que crea el espacio en el proveedor
public class CreateSpaceTask extends AsyncHandler {
	private final String LOG_TAG = getClass().getSimpleName();
	private Context context;
	private String spaceName;
	private boolean inviteDevices;
	private long versionCount;
	private boolean offlineAvailable;
	private ProgressBar progress;
	private int serverId;
	
	/**
	 * Shorthand for the full constructor with no progress bar; each callback checks progress for
	 * null before touching it.
	 */
	public CreateSpaceTask(Context context, String spaceName, boolean inviteDevices,
			long versionCount, boolean offlineAvailable, int serverId) {
		this(context, spaceName, inviteDevices, versionCount, offlineAvailable, serverId, null);
	}
	
	public CreateSpaceTask(Context context, String spaceName, boolean inviteDevices,
			long versionCount, boolean offlineAvailable, int serverId, ProgressBar progress) {
		this.context = context;
		this.spaceName = spaceName;
		this.inviteDevices = inviteDevices;
		this.versionCount = versionCount;
		this.offlineAvailable = offlineAvailable;
		this.progress = progress;
		this.serverId = serverId;
	}

	@Override
	protected void onStart(Message msg) {
		// VISIBLE on start and GONE in each ending callback, so whichever ending callback runs
		// takes the bar down.
		if (progress!=null)
			progress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCompleted(Message msg) {
		if (progress!=null)
			progress.setVisibility(View.GONE);
	}

	@Override
	protected void onFailure(Message msg) {
		if (progress!=null)
			progress.setVisibility(View.GONE);
		// The bar is hidden before the alert activity starts; FLAG_ACTIVITY_NEW_TASK allows
		// starting it from a non-Activity context.
		Intent alertIntent = new Intent(context, AlertActivity.class);
		alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		alertIntent.putExtra("dialogMessage", context.getString(R.string.space_create_error_unknown));
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alertIntent);
	}

	@Override
	protected void onTimeout(Message msg) {
		if (progress!=null)
			progress.setVisibility(View.GONE);
		Intent alertIntent = new Intent(context, AlertActivity.class);
		alertIntent.putExtra("dialogTitle", context.getString(R.string.dialog_error));
		alertIntent.putExtra("dialogIcon", android.R.drawable.ic_dialog_alert);
		// Timeout uses its own message string; otherwise this is the same alert as onFailure().
		alertIntent.putExtra("dialogMessage", context.getString(R.string.space_create_error_timeout));
		alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alertIntent);
	}

	@Override
	public void run() {
		// Unlike the other AsyncHandler tasks here, no handler is passed to the service.
		SpaceService.createSpace(spaceName, inviteDevices, versionCount, offlineAvailable, serverId);
	}
}
