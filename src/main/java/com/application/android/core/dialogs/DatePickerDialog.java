/*
 * Shows a date picker and, when the OK button is tapped, passes the chosen date in milliseconds to
 * an OnDateDialogResultListener, then dismisses itself. The caller sets the listener and an
 * optional initial date before showing the dialog. If the listener is missing, for example after
 * recreation, onCreateDialog falls back to the target fragment. The API-level check is made again
 * in onClick, so the picker that was inflated is the one that gets read.
 */
package com.application.android.core.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.application.android.core.R;
import com.application.android.core.utils.GeneralUtils;

import java.util.Calendar;

/**
 * Modal dialog that allows the user to select a date. Uses a CalendarView on API level 11 and
 * above and a DatePicker on older devices.
 */
public class DatePickerDialog extends DialogFragment implements View.OnClickListener 
{
	/**
	 * Whatever is used here as the target fragment must implement this interface, or the cast in
	 * onCreateDialog throws ClassCastException.
	 */
	private OnDateDialogResultListener resultListener;
	private DatePicker mSimpleDatePicker = null;
	private CalendarView mDatePicker = null;
	private Button mOkBtn;
	/**
	 * Optional; it is only applied on the CalendarView path.
	 */
	private Calendar mInitialDate;
	
	public void setOnDateDialogResultListener(OnDateDialogResultListener resultListener) 
	{
		this.resultListener = resultListener;
	}

	public void setInitialDate(Calendar date)
	{
		mInitialDate = date;
	}
	
	@SuppressLint("InlinedApi")
	private int getDialogTheme()
	{
		int dialogTheme;
		
		// Holo Light is chosen on Honeycomb and later, and the plain dialog theme is used on older
		// releases.
		if (GeneralUtils.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB)
		{
			dialogTheme = android.R.style.Theme_Holo_Light_Dialog_NoActionBar;
		}
		else
		{
			dialogTheme = android.R.style.Theme_Dialog;
		}

		return dialogTheme;
	}
	
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final Context context = getActivity();
		if (resultListener == null) resultListener = (OnDateDialogResultListener) getTargetFragment();	// recreated: the fragment that showed it
		context.setTheme(getDialogTheme());
		
		LinearLayout view = (LinearLayout)View.inflate(context, R.layout.datepicker_dialog, null);	
		
		if (GeneralUtils.getApiLevel() >= Build.VERSION_CODES.HONEYCOMB)
		{
			mDatePicker = (CalendarView)view.findViewById(R.id.date_picker);  
			mDatePicker.setMaxDate(Calendar.getInstance().getTimeInMillis());	// no future dates selectable
			
			if (mInitialDate != null)
			{
				mDatePicker.setDate(mInitialDate.getTimeInMillis());	// set initial view to desired date
			}
		}
		else
		{
		    // On older devices neither mInitialDate nor the max-date limit is applied, so the
		    // DatePicker starts at its own default.
		    mSimpleDatePicker = (DatePicker)view.findViewById(R.id.date_picker);
		}

		mOkBtn = (Button)view.findViewById(R.id.set_date);
		mOkBtn.setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);		
		
		return builder.create();
	}

	/**
	 * Fires the calling class' OnDateDialogResultListener and returns the selected
	 * date in millis.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v)
	{
		// This uses the same test as onCreateDialog, so the picker read here is the one that was
		// set up there.
		if (GeneralUtils.getApiLevel() < Build.VERSION_CODES.HONEYCOMB)
		{
			int year = mSimpleDatePicker.getYear();
			int month = mSimpleDatePicker.getMonth();
	    	int day = mSimpleDatePicker.getDayOfMonth();
	    	
	    	// getInstance starts from the current moment and only the date fields are replaced, so
	    	// the result keeps the current time of day. DatePicker months are 0-based like
	    	// Calendar.MONTH, so no conversion is needed.
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.YEAR, year);
	    	cal.set(Calendar.MONTH, month);
	    	cal.set(Calendar.DAY_OF_MONTH, day);
	    	
	    	resultListener.onDateDialogResult(cal.getTimeInMillis());
	    }
		else
		{
			// CalendarView.getDate returns the selected date in milliseconds.
			resultListener.onDateDialogResult(mDatePicker.getDate());
		}
		
	    // The dialog is dismissed only after the listener has returned.
	    this.dismiss();
	}
	
	/**
	 * Interface for the implementor of the DatePickerDialog.
	 */
	public interface OnDateDialogResultListener {
	    void onDateDialogResult(long dateInMillis);
	}
}
