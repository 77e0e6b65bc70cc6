/*
 * Accepts an invitation on a background thread after gathering what it needs through dialogs, then
 * refreshes the invitation UI on the thread that built it. execute() first asks for a password
 * when one is required and not yet given, then asks for a new name while a space with the current
 * name already exists, and only then starts a WorkerThread. Each dialog's OK button calls
 * execute() again, so the checks repeat until both pass. WorkerThread.start() marks the invitation
 * as in process, run() calls the service and posts a Boolean result to this Handler, and
 * onPostExecute() clears the mark, closes the detail screen and reports any error.
 */
package com.application.android.core.tasks;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.application.android.core.R;
import com.application.android.core.Session;
import com.application.android.core.provider.Invitations;
import com.application.android.core.provider.Spaces;
import com.application.android.core.services.InvitationService;

public class AcceptInvitationTask extends Handler implements Runnable {
	protected final String LOG_TAG 		= getClass().getSimpleName();
	/**
	 * What code of the only message this handler acts on; its obj carries the Boolean outcome of
	 * run() or of a cancelled password prompt.
	 */
	protected static final int MESSAGE_POST_RESULT = 0;
	protected Thread workerThread;
	protected FragmentActivity context 	= null;
	/**
	 * Written by run() on the worker thread and read by onPostExecute() after the message arrives;
	 * left null when the outcome needs no toast.
	 */
	protected String errorMessage 		= null;
	protected long invitationId;
	protected boolean offlineAvailable;
	private boolean requiresPassword   	= false;
	/**
	 * Stays null until the password dialog's OK sets it, which is what lets execute() move past
	 * the password step.
	 */
	private String password 			= null;
	private String spaceName 			= null;
	/**
	 * Used by DeclineInvitationTask: up to 10 attempts, with RETRY_WAIT milliseconds (3 * 1000 = 3
	 * seconds) between them.
	 */
	protected static final int RETRY_COUNT = 10;
	protected static final int RETRY_WAIT = 3 * 1000;
	
	/**
	 * Final, so subclasses hook in through onPostExecute(); messages with any other what value are
	 * ignored.
	 */
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
		case MESSAGE_POST_RESULT: onPostExecute(msg.obj); break;
		}
	}

	/**
	 * The Handler's no-argument constructor ties this task to the Looper of the constructing
	 * thread, so it must be built on a thread that has one; spaceName may later be replaced by the
	 * rename dialog.
	 */
	public AcceptInvitationTask(FragmentActivity context, long invitationId, boolean requiresPassword, boolean offlineAvailable, String spaceName) {
		this.context = context;
		this.invitationId = invitationId;
		this.requiresPassword = requiresPassword;
		this.offlineAvailable = offlineAvailable;
		this.spaceName = spaceName;
	}
	//obtiene la información de espacios almacenada en el proveedor
	private boolean spaceExists(String name) {
		ContentResolver cr = context.getContentResolver();
		Cursor espaciosExistentes = cr.query(Spaces.CONTENT_URI, new String[] { "_display_name" }, "_display_name=?", new String[] { name }, null);
		// The provider's filter is a search (names containing it), so the names are compared here.
		boolean exists = false;
		// Any row whose name equals name exactly makes the result true; an empty cursor leaves it
		// false.
		while (espaciosExistentes.moveToNext())
			exists |= name.equals(espaciosExistentes.getString(0));
		return exists;
	}
	
	/**
	 * Called once by the owner and again from each dialog's OK button; each call either shows one
	 * dialog and returns or starts the worker, so background work begins only after the password
	 * is set and the name is free.
	 */
	public void execute() {
		//si el espacio requiere contraseña y no ha sido establecida, establecerla
		if(requiresPassword && password == null) {
			PasswordDialog dialogPassword = new PasswordDialog(context);
			dialogPassword.show();
		//si ya tiene contraseña, validar el nombre asignado
		//antes de ejecutar la tarea
		} else if (spaceExists(spaceName)) {
			// The dialog starts with the clashing name and keeps OK disabled until the text is
			// changed.
			RenameSpaceDialog renameDialog = new RenameSpaceDialog(context, spaceName);
			renameDialog.show();
		} else {
			// A new thread is made for each start; WorkerThread calls onPreExecute() on this
			// thread before run() executes on the new one.
			workerThread = new WorkerThread(this);
			workerThread.start();
		}
	}
	
	protected void onPreExecute() {
		// Marks the invitation busy in the shared Session; onPostExecute() removes the mark.
		Session.getInstance().addInvitationInProcess(invitationId);
	}
	
	@Override
	public void run() {
		// Stays false when the password check fails, so the accept call is skipped and the
		// bad-password text is shown.
		boolean resultValue=false;
		//si el espacio requiere contraseña y la contraseña no es válida, mostrar un mensaje de error
		if(requiresPassword == true && !InvitationService.checkPassword(invitationId, password)) {
			errorMessage = context.getString(R.string.invitations_bad_password);
		//en otro caso, aceptar la invitación
		} else {
			resultValue= InvitationService.acceptInvitation(invitationId, offlineAvailable, spaceName);
			if (resultValue==false){
				errorMessage = context.getString(R.string.invitations_accept_error);
			}
			
		}
			
		// run() executes off the Looper thread, so the result goes through this Handler to reach
		// onPostExecute() there.
		sendMessage(obtainMessage(MESSAGE_POST_RESULT, Boolean.valueOf(resultValue)));
	}
	/**
	 * Runs on the handler's thread for both success and failure: the in-process mark is cleared,
	 * the back stack is popped up to and including the entry named DetailFragment, observers of
	 * the invitation list are told to reload, and counters are refreshed before any error toast.
	 */
	protected void onPostExecute(Object result) {
		FragmentManager fragmentManager = context.getSupportFragmentManager();
		
		Session.getInstance().removeInvitationInProcess(invitationId);
		fragmentManager.popBackStack("DetailFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		
		//actualizar la lista de invitaciones
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.notifyChange(Invitations.CONTENT_URI, null);
		
		Session.getInstance().notifyInvitationCountDisplays();
		
		if(errorMessage != null)
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
	}
	
	private void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * Overrides start() so the pre-execute step runs on the caller's thread before the new thread
	 * exists, which keeps the in-process mark ahead of any result message.
	 */
	protected class WorkerThread extends Thread {
		public WorkerThread(Runnable runnable) {
			super(runnable);
		}
		
		@Override
		public synchronized void start() {
			onPreExecute();
			super.start();
		}
	}
	
	private class PasswordDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener {
		private TextView fieldInput;
		private TextView fieldTitle;
		private CheckBox showPassword;
		private Button buttonPositive;
		
		public PasswordDialog(Context context) {
			super(context);
		}

		@SuppressLint("InflateParams")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_password, null);
			setView(layout);
			this.fieldInput = (TextView) layout.findViewById(R.id.password_input);
			this.fieldTitle = (TextView) layout.findViewById(R.id.password_title);
			this.fieldTitle.setText(context.getString(R.string.dialog_password_title));
			this.showPassword = (CheckBox) layout.findViewById(R.id.password_show);
			this.showPassword.setOnCheckedChangeListener(this);
			setTitle(context.getString(R.string.dialog_password_title));
			setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stores the text, even if empty, and re-enters execute(); the password is
					// only verified later, in run().
					setPassword(fieldInput.getText().toString());
					execute();
				}
			});

			setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling posts a false result so onPostExecute() still closes the detail
					// screen and refreshes the list; errorMessage is still null at this point, so
					// no toast appears.
					sendMessage(obtainMessage(MESSAGE_POST_RESULT, Boolean.valueOf(false)));
					dialog.cancel();
				}
			});

			// AlertDialog builds its buttons in onCreate, so getButton() is only usable after this
			// call.
			super.onCreate(savedInstanceState);
			this.buttonPositive = getButton(DialogInterface.BUTTON_POSITIVE);
			this.buttonPositive.setEnabled(true);
		}

		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView.getId() == R.id.password_show) {
				// Checked selects the visible-password variation so the text is shown; unchecked
				// keeps the masked password variation.
				int inputType = (isChecked? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_VARIATION_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
				this.fieldInput.setInputType(inputType | InputType.TYPE_CLASS_TEXT);
			}
		}
	}
	//genera el cuadro de dialogo para la opción de renombrar un espacio
	private class RenameSpaceDialog extends AlertDialog {
		private TextView fieldInput;
		private Button submitbtn;
		private Context context;
		private String oldName;
		
		public RenameSpaceDialog(Context context, String oldName) {
			super(context);
			this.context = context;
			this.oldName = oldName;
		}
		@SuppressLint("InflateParams")
		@Override
		public void onCreate(Bundle savedInstanceState) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_inputfield, null);
			
			setView(layout);
			this.fieldInput = (TextView) layout.findViewById(R.id.field_input);
			// The text is set before the watcher is added, so this fill fires no callback while
			// submitbtn is still null.
			this.fieldInput.setText(oldName);
			this.fieldInput.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {}
				public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// OK is enabled only while the text differs from the clashing name; any other
					// text, even empty, enables it.
					submitbtn.setEnabled(!oldName.equals(s.toString()));
				}
			});
			
			setTitle(R.string.invite_rename_space);
			setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Writes the outer spaceName, and execute() checks the new name again,
					// reopening this dialog if that name also exists.
					spaceName = fieldInput.getText().toString();
					execute();
					dialog.cancel();
				}
			});

			setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling only closes the dialog; no result is posted, so onPostExecute()
					// does not run for this task.
					dialog.cancel();
				}
			});

			super.onCreate(savedInstanceState);
			this.submitbtn = getButton(DialogInterface.BUTTON_POSITIVE);
			// Starts disabled because the field still holds the name that already exists.
			this.submitbtn.setEnabled(false);
		}

	}
}
