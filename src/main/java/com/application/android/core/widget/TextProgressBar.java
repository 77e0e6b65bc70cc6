/*
 * Draws a black label centered over a standard progress bar. setText and setProgress ask for a
 * redraw, and onDraw measures the text each time to center it.
 */
package com.application.android.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** ProgressBar with a text label drawn centered over it */
public class TextProgressBar extends ProgressBar {
  /**
   * Starts as an empty string so getTextBounds has text to measure before setText is called.
   */
  private String label = "";
  /**
   * Size in pixels, as Paint.setTextSize expects.
   */
  private float textSize = 25;
  private Paint textPaint =  new Paint();
  private Rect bounds = new Rect();

  public TextProgressBar(Context context) {
    super(context);
  }
  
  public TextProgressBar(Context context, AttributeSet attr) {
	super(context, attr);
  }
  
  public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
  }

  public void setText(String text) {
    this.label = text;
    postInvalidate();
  }
  
  /**
   * Does not redraw; the new size shows at the next draw.
   */
  public void setTextSize(float size) {
	  this.textSize = size;
  }

  @Override
  public void setProgress(int progress) {
    super.setProgress(progress);
    postInvalidate();
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
		 
    textPaint.setAntiAlias(true);
    textPaint.setColor(Color.BLACK);
    textPaint.setTextSize(textSize);
    textPaint.getTextBounds(label, 0, label.length(), bounds);
    // Shifts the text so its bounds center sits on the view center. Example: width 200 and bounds
    // 0 to 60 give x 70; bounds top -20 and bottom 0 with height 40 give a baseline of 30,
    // centering the text at 20.
    int x = getWidth() / 2 - bounds.centerX();
    int y = getHeight() / 2 - bounds.centerY();
	canvas.drawText(label, x, y, textPaint);
  }
}
