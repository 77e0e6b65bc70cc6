/*
 * Builds a labelled text input from custom XML attributes by inflating a layout with an optional
 * label image and an EditText into itself. All attributes are read in the constructor, and the
 * input is then set up from them. The required fieldTag ends up in two places. The EditText is
 * tagged with fieldTag itself, and the container is tagged with fieldTag plus "_associate", so
 * callers can find either view with findViewWithTag.
 */
package com.application.android.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.application.android.core.R;

public class FancyTextField extends LinearLayout {
	private int labelImage;
	private String hintText;
	private EditText inputField;
	private boolean isPassword;
	private String fieldTag;
	private boolean isEmail;

	public FancyTextField(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	@SuppressLint("NewApi")
	public FancyTextField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
	    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FancyTextField);
	    // -1 is the fallback when no labelimage attribute is set; the check further down then
	    // hides the label view instead of loading an image.
	    labelImage = typedArray.getResourceId(R.styleable.FancyTextField_labelimage, -1);
	    hintText = typedArray.getString(R.styleable.FancyTextField_hinttext);
	    fieldTag = typedArray.getString(R.styleable.FancyTextField_fieldtag);
	    isPassword = typedArray.getBoolean(R.styleable.FancyTextField_ispassword, false);
	    isEmail = typedArray.getBoolean(R.styleable.FancyTextField_isemail, false);

	    // A missing fieldTag stops construction, so every instance is guaranteed to carry both
	    // tags.
	    if (fieldTag == null) {
	    	throw new IllegalArgumentException("missing required fieldTag attribute for FancyTextField");
	    }

	    typedArray.recycle();

	    setTag(fieldTag + "_associate");

	    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this as the root attaches the layout's children directly to this
	    // LinearLayout, and the returned view is this container.
	    View childLayout = inflater.inflate(R.layout.fancytextfield, this);
	    ImageView vLabel = (ImageView)childLayout.findViewById(R.id.fancytextfield_labelimage);
	    inputField = (EditText)childLayout.findViewById(R.id.fancytextfield_textfield);

	    if (labelImage != -1) {
	    	vLabel.setImageResource(labelImage);
	    } else {
	    	vLabel.setVisibility(View.GONE);
	    }

	    inputField.setTag(fieldTag);

	    if (hintText != null) {
	    	inputField.setHint(hintText);
	    }

	    // Password handling runs after this block and also calls setInputType, so when both
	    // isemail and ispassword are true, only the password type remains.
	    if (isEmail) {
	    	inputField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
	    }

	    if (isPassword) {
	    	inputField.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
	    	// Sets the typeface back to Typeface.DEFAULT after the input type change, so the
	    	// password field shows the regular font.
	    	inputField.setTypeface(Typeface.DEFAULT);
	    }
	}
}
