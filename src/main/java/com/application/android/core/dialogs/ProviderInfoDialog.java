/*
 * Shows HTML-formatted text about provider accounts, with a button that opens the provider list
 * URL from KernelService in an external viewer via ACTION_VIEW. On extra-large screens,
 * onCreateView moves the dialog window to the top centre and places it using parentTopOffset,
 * which the caller sets before showing the dialog.
 */
package com.application.android.core.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.application.android.core.R;
import com.application.android.core.services.KernelService;
import com.application.android.core.widget.TextButton;

/**
 * Modal dialog that displays information about Provider accounts, then opens the list of
 * providers when the user taps the confirmation button.
 */
public class ProviderInfoDialog extends DialogFragment implements View.OnClickListener
{
	/**
	 * This is read only on extra-large screens; the window's y becomes this value minus 20.
	 */
	public int parentTopOffset; // offset from top of parent

	@Override
	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{		
		// Makes the fragment's dialog frameless with a translucent theme, while the inflated
		// content gets the Holo theme set below.
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
		
		final Context context = getActivity();
		context.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar);  // inflate a regular looking child
		
		View view = View.inflate(context, R.layout.provider_info_dialog, null);	
		
		TextView info = (TextView)view.findViewById(R.id.prov_provider_info);
		// Html.fromHtml turns the markup in the string resource into styled text.
		info.setText(Html.fromHtml(context.getString(R.string.prov_provider_info)));
		
		TextButton confirmBtn = (TextButton)view.findViewById(R.id.prov_show_providers);	
		confirmBtn.setOnClickListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setView(view);
		
	    return builder.create();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// screenLayout packs several configuration fields; the size bits are tested against the
		// extra-large flag.
		int screenLayout = getResources().getConfiguration().screenLayout;
	    
		// Position dialog on extra-large screens.		
	    if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) != 0) 
	    {
	    	// Relocate dialog window to top-center.
	    	Window window = getDialog().getWindow();
	    	WindowManager.LayoutParams params = window.getAttributes();
	    	// With TOP gravity, y is measured from the top edge, e.g. a parentTopOffset of 120
	    	// places the window at y 100.
	    	params.y = parentTopOffset - 20;
	    	params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
	    	window.setAttributes(params);	    		
	    }
	    
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		intent.setData(Uri.parse(KernelService.getProviderListUrl()));
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task rather than on top of this one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

}
