/*
 * Declares the button operations the widget code needs; the signatures match View and TextView
 * methods, so a Button subclass already supplies them.
 */
package com.application.android.core.widget;

import android.content.Context;
import android.view.View;

public interface ButtonInterface {
	Context getContext();
    CharSequence getText();
	void setEnabled(boolean enabled);
		void setText (CharSequence text);
        void setOnClickListener(View.OnClickListener onClickListener);
        boolean requestFocus ();
        void setVisibility (int visibility);

    
}
