/*
 * Declines an invitation with retries, reusing AcceptInvitationTask's worker thread, in-process
 * mark and result handling but skipping its dialogs.
 */
package com.application.android.core.tasks;

import android.support.v4.app.FragmentActivity;

import com.application.android.core.R;
import com.application.android.core.services.InvitationService;

public class DeclineInvitationTask extends AcceptInvitationTask {

	public DeclineInvitationTask(FragmentActivity context, long invitationId) {
		super(context, invitationId, false, false, null);
	}
	
	@Override
	public void execute() {
		workerThread = new WorkerThread(this);
		workerThread.start();
	}
	
	@Override
	public void run() {
		boolean resultValue = false;
		// Up to RETRY_COUNT tries with RETRY_WAIT after each failure; even the tenth failure is
		// followed by a sleep, so a full failure waits about 30 seconds in total.
		for (int i = 0; (i<RETRY_COUNT) && (resultValue==false); i++) {
			resultValue = InvitationService.declineInvitation(invitationId);
			if (resultValue==false)
				try {
					Thread.sleep(RETRY_WAIT);
				} catch (InterruptedException e) {
					// An interrupt only prints the trace, and the loop keeps retrying.
					e.printStackTrace();
				}
		}
		if (resultValue==false) {
			errorMessage = context.getString(R.string.invitations_decline_error);
		}
		sendMessage(obtainMessage(MESSAGE_POST_RESULT, Boolean.valueOf(resultValue)));
	}
}
