/*
 * Draws a vertical gradient from startColor at the top to endColor at the bottom, white to black
 * until setColors changes them. On touch down and move it maps the touch's height fraction to the
 * color at that point and reports it through onColorChanged; it never calls onColorSelected.
 * defaultWidth and defaultHeight are public and start at 0, so any dimension the parent does not
 * fix exactly measures 0 unless a caller sets them.
 */
package com.fenbelix.gongfushaonv.panel.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSlider extends View {
	private Paint paint;
	public int defaultWidth;
	public int defaultHeight;
	private int startColor = Color.WHITE;
	private int endColor = Color.BLACK;
	private ColorChangeListener listener;
	
	public ColorSlider(Context context, AttributeSet attr) {
		super(context, attr);
		
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.FILL);
	}
	
	private static int interpolate(int start, int end, float unit) {
		int diff = end - start;
		float delta = diff * unit;
		return start + Math.round(delta);
	}
	
	public final void setColors(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
		
		invalidate();
	}
	
	public final void setColorListener(ColorChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int width;
		// EXACTLY takes the parent's size, AT_MOST caps the default and any other mode uses the
		// default; a default of 40 under AT_MOST 30 gives 30.
		if (specMode != MeasureSpec.EXACTLY) {
			if (specMode == MeasureSpec.AT_MOST)
				width = Math.min(this.defaultWidth, specSize);
			else
				width = this.defaultWidth;
		} else {
			width = specSize;
		}
		
		specMode = MeasureSpec.getMode(heightMeasureSpec);
		specSize = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		
		if (specMode != MeasureSpec.EXACTLY) {
			if (specMode == MeasureSpec.AT_MOST) {
				height = Math.min(this.defaultHeight, specSize);
			} else {
				height = this.defaultHeight;
			}
		} else {
			height = specSize;
		}
		
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The gradient is rebuilt on each draw so it follows the current height and colors.
		LinearGradient gradient = new LinearGradient(0, 0, 0, 
				getHeight(), this.startColor, this.endColor, 
				Shader.TileMode.CLAMP);
		this.paint.setShader(gradient);
		canvas.drawRect(0, 0, getWidth(), getHeight(), this.paint);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Touches above the top or below the bottom clamp to the end colors. With height 200
			// and y 50, r is 0.25, so from white to black each channel becomes 255 + round(-63.75)
			// = 191.
			float r = y / getHeight();
			
			int tmp_start_color = this.startColor;
			int tmp_end_color = this.endColor;
			
			int color;
			if (r <= 0)
				color = tmp_start_color;
			else {
				if (r >= 1)
					color = tmp_end_color;
				else {
					int A = interpolate(Color.alpha(tmp_start_color),
							Color.alpha(tmp_end_color), r);
					int R = interpolate(Color.red(tmp_start_color),
							Color.red(tmp_end_color), r);
					int G = interpolate(Color.green(tmp_start_color),
							Color.green(tmp_end_color), r);
					int B = interpolate(Color.blue(tmp_start_color),
							Color.blue(tmp_end_color), r);
					
					color = Color.argb(A, R, G, B);
				}
			}
			
			if (this.listener != null)
				this.listener.onColorChanged(this, color);
			
			invalidate();
			break;
		}
			
		// Returning true keeps the move events of the gesture coming to this view.
		return true;
	}
	
}
