package com.application.android.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.application.android.core.services.KernelService;

import java.util.Calendar;
import java.util.Date;

public class SecureOfficeTrial {
	
	protected static final String LOG_TAG = SecureOfficeTrial.class.getSimpleName();
	
	/**
	 * 30 days is 2,592,000,000 ms, which exceeds the int range, hence the long literals.
	 */
	private final static long TRIAL_LENGTH = 30L*24L*3600L*1000L; //30 days in millis
	private static final String TRIAL_START = "trial_start";
	/**
	 * Fixed when the class is loaded, using the user name at that moment. Later user changes do
	 * not alter the preferences file name.
	 */
	private static final String TRIAL_INFO = "trial_info_" + KernelService.getUserName();
	private static final String TRIAL_MESSAGE_DISPLAY_DATE = "trial_message_display_date";
	
	public static void initialize(Context context){
		SharedPreferences sp = context.getSharedPreferences(TRIAL_INFO, 0);
		//Start the trial unless it is already initialized
		if(sp.getLong(TRIAL_START, 0)==0){
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putLong(TRIAL_START, new Date().getTime());
			sp_editor.commit();
		}
	}
	
	/**
	 * Checks if the trial period is over.
	 * @param context The context used to read the trial preferences
	 * @return Whether the trial period has expired.
	 */
	public static boolean hasExpired(Context context){
		SharedPreferences sp = context.getSharedPreferences(TRIAL_INFO, 0);
		Date d = new Date();
		long activationTimestamp = sp.getLong(SecureOfficeTrial.TRIAL_START, 0);
		// If the trial was never initialized, the start is 0 and the trial counts as expired.
		return (d.getTime() - activationTimestamp) > SecureOfficeTrial.TRIAL_LENGTH;
	}

	public static void displayInfoMessage(final Context context){
		SharedPreferences sp = context.getSharedPreferences(TRIAL_INFO, 0);	
		//Get the last displayed date (count from the beginning of the year);
		int lastDisplayDay = sp.getInt(TRIAL_MESSAGE_DISPLAY_DATE, 0);
		// The message shows at most once per day number. The same day number in a later year is
		// skipped if nothing was shown in between.
		int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		if(lastDisplayDay != currentDay){
			//If the trial has not expired yet
			if(!hasExpired(context)){
				Date d = new Date();
				long activationTimestamp = sp.getLong(SecureOfficeTrial.TRIAL_START, 0);
				long timeRemaining = SecureOfficeTrial.TRIAL_LENGTH - (d.getTime() - activationTimestamp);
				long dayInMillis = 24L*3600L*1000L;
				// Rounds down to whole days: 2.5 days left shows as 2.
				long daysRemaining = (timeRemaining - (timeRemaining%dayInMillis))/dayInMillis;
				//Display the message letting the user know how much time they have left
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.so_trial)
					.setMessage(context.getString(R.string.so_trial_expiry_message, daysRemaining))
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
			else{	
				//Display the message letting the user know how the trial is over
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setTitle(R.string.so_trial)
					.setMessage(R.string.so_trial_upgrade_required_long)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			}
			//Register the fact that we've displayed the message today.
			SharedPreferences.Editor sp_editor = sp.edit();
			sp_editor.putInt(TRIAL_MESSAGE_DISPLAY_DATE, currentDay);
			sp_editor.commit();
		}
		
	}
	
	public static void promptUpgrade(Context context) {
		Toast.makeText(context, R.string.so_trial_upgrade_required_short, Toast.LENGTH_LONG).show();
	}
}
