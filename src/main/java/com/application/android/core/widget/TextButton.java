/*
 * Shows a label from the required label attribute in an inflated child layout and makes the label
 * text editable. Click listeners go to the first child once it exists; a listener set earlier,
 * during the base constructor, is kept in a field and applied after inflation.
 */
package com.application.android.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.android.core.R;

public class TextButton extends LinearLayout implements ButtonInterface {
	
	private TextView vLabel;
	private String label;
	/** A listener set by the base constructor (android:onClick) before init inflates the child. */
	private OnClickListener declaredClick;

	public TextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public TextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	private void init(Context c, AttributeSet attrs) {
        TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.TextButton);
        label = typedArray.getString(R.styleable.TextButton_label);
        if (label == null) {
        	// A missing label attribute stops inflation with an exception, so every layout using
        	// this view must set it.
        	throw new IllegalArgumentException("missing required label attribute for TextButton");
        }
        typedArray.recycle();
        
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childLayout = layoutInflater.inflate(R.layout.textbutton, this);
        vLabel = (TextView) childLayout.findViewById(R.id.textbutton_label);
        vLabel.setText( label );
        // declaredClick has no initializer, so a value stored during the base constructor survives
        // until here.
        if (declaredClick != null)
        	setOnClickListener(declaredClick);

	}

	@Override
	public void setText(CharSequence text) {
		// The label field is kept in step, but getText reads the TextView instead.
		label = text.toString();
		vLabel.setText( text );
	}
	
	@Override
	public String getText() {
		return vLabel.getText().toString();
	}
	
	@Override
	public void setOnClickListener(OnClickListener click) {
		// Before init inflates the child there is nothing to forward to, so the listener is kept;
		// afterwards it goes to the child, not to this view.
		if (getChildAt( 0 ) == null)
			declaredClick = click;
		else
			this.getChildAt( 0 ).setOnClickListener(click);
	}

}
