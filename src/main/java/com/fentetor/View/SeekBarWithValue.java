/*
 * Draws the seek bar's current value as bold white centred text on top of the normal bar, shifted
 * by an adjustable offset and followed by an optional unit suffix. Each constructor sets up one
 * shared Paint sized in density-independent pixels, and onDraw paints the text after the bar
 * itself.
 */
package com.fentetor.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class SeekBarWithValue extends SeekBar {
	private int offset = 0;
	private String units = "";
	private float scale;
	private Paint paint;
	
	
	public SeekBarWithValue(Context context)
	{
		super(context);
		initPaint();
	}

	public SeekBarWithValue(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	public SeekBarWithValue(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint()
	{
        // Density converts dp to pixels: at density 2.0 the 14 dp text becomes 28 pixels and the 4
        // dp baseline nudge in onDraw becomes 8 pixels.
        scale = getResources().getDisplayMetrics().density;
		
		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize((int) (14 * scale));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 0, 0, Color.BLACK);
	}
	
	public void setOffset(int value)
	{
		offset = value;
	}
	
	public void setUnits(String value)
	{
		// The leading space separates number and units, so units "%" with progress 40 and offset 0
		// draws "40 %".
		units = " " + value;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The baseline sits 4 dp below the vertical centre so the text looks centred on the bar;
		// until setUnits is called the suffix is empty.
		canvas.drawText(Integer.toString(this.getProgress() + offset) + units, this.getWidth() / 2.0f, this.getHeight() / 2.0f + 4.0f * scale, paint);
	}
}
