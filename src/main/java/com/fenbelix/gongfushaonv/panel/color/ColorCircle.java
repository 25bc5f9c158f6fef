/*
 * Draws a square color wheel: a sweep-gradient ring around a filled disc that shows the current
 * color. Touching outside the disc maps the touch angle to a color, paints the disc with it and
 * reports it through onColorChanged. A press that starts inside the disc draws an outline around
 * it, and lifting the finger inside the disc reports the disc color through onColorSelected. The
 * pressed and inside flags carry that press from down to up. onMeasure sets the radius that onDraw
 * and onTouchEvent both use, and before the first measure it is 0.
 */
package com.fenbelix.gongfushaonv.panel.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorCircle extends View {

	private Paint ringPaint;
	private Paint indicatorPaint;
	private float radius;
	private boolean pressed;
	private boolean inside;
	/**
	 * The first and last stops are equal so the ring has no seam at angle 0; five stops give
	 * interpolateColor four equal segments.
	 */
	private int[] colors = new int[] { 0xFFE52F98, 0xFFFDB167, 0xFF5FD72A,
			0xFF2877C1, 0xFFE52F98 };
	private ColorChangeListener listener;

	public ColorCircle(Context context, AttributeSet attr) {
		super(context, attr);

		// The gradient is centered on 0,0 because onDraw moves the canvas origin to the view
		// center before drawing.
		SweepGradient sweepGradient = new SweepGradient(0, 0, this.colors, null);
		this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.ringPaint.setShader(sweepGradient);
		this.ringPaint.setStyle(Paint.Style.STROKE);

		this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The paint keeps its default FILL style; this width sets both the pressed outline's
		// offset and the gap between the disc and the ring.
		this.indicatorPaint.setStrokeWidth(5f);
	}

	/**
	 * Rounds to the nearest step; for example start 0, end 255 and unit 0.5 give 0 + round(127.5)
	 * = 128.
	 */
	private static int interpolate(int start, int end, float unit) {
		int diff = end - start;
		float delta = diff * unit;
		return start + Math.round(delta);
	}

	public final void setIndicatorColor(int color) {
		this.indicatorPaint.setColor(color);
		invalidate();
	}

	public final void setColorListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int minSize = Math.min(widthSize, heightSize);
		// The disc radius is a fifth of the shorter side; for 300 px it is 60, and the view is
		// measured as a 300 by 300 square.
		this.radius = (0.4f * minSize) / 2;

		setMeasuredDimension(minSize, minSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int minSize = Math.min(getWidth(), getHeight());
		float outline = minSize / 2;
		// The stroke of width outline minus ring is centered halfway between them, so it fills
		// exactly from ring to outline; with 300 px and radius 60 that is 70 to 150, leaving a 10
		// px gap after the disc.
		float ring = this.radius + 2 * this.indicatorPaint.getStrokeWidth();

		canvas.translate(getWidth() / 2, getHeight() / 2);

		this.ringPaint.setStrokeWidth(outline - ring);
		canvas.drawCircle(0, 0, (outline + ring) / 2, this.ringPaint);
		canvas.drawCircle(0, 0, this.radius, this.indicatorPaint);

		// While pressed the paint briefly becomes a stroke, full alpha with the finger on the disc
		// and half alpha off it, for an outline 5 px beyond the disc. Restoring the saved color
		// also restores its alpha.
		if (this.pressed) {
			int color = this.indicatorPaint.getColor();

			this.indicatorPaint.setStyle(Paint.Style.STROKE);

			if (this.inside)
				this.indicatorPaint.setAlpha(255);
			else {
				this.indicatorPaint.setAlpha(128);
			}

			canvas.drawCircle(0, 0, this.radius
					+ this.indicatorPaint.getStrokeWidth(),
					this.indicatorPaint);
			this.indicatorPaint.setStyle(Paint.Style.FILL);
			this.indicatorPaint.setColor(color);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX() - getWidth() / 2;
		float y = ev.getY() - getHeight() / 2;

		boolean inside = PointF.length(x, y) <= this.radius;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Only a down inside the disc starts a press; any other down falls through and picks a
			// color from its angle.
			this.pressed = inside;
			if (inside) {
				this.inside = true;
				invalidate();
				break;
			}
			// a press on the ring picks its color right away

		case MotionEvent.ACTION_MOVE:
			if (this.pressed) {
				// While pressed, a move only redraws when the finger crosses the disc edge; the
				// color does not change.
				if (this.inside != inside) {
					this.inside = inside;
					invalidate();
				}

			} else {
				float angle = (float) Math.atan2(y, x);
				// atan2 gives -π to π with y pointing down, and adding 1 to negative fractions
				// makes this run 0 to 1 clockwise from the right; a touch straight below the
				// center gives π/2, so 0.25.
				float unit = angle / (2 * (float) Math.PI);
				if (unit < 0.0F) {
					unit += 1.0F;
				}
				int mColor = interpolateColor(this.colors, unit);
				this.indicatorPaint.setColor(mColor);

				if (this.listener != null) {
					this.listener.onColorChanged(this, mColor);
				}

				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			if (this.pressed) {
				// Lifting outside the disc ends the press without reporting a selection.
				if (inside && this.listener != null) {
					this.listener.onColorSelected(this.indicatorPaint
							.getColor());
				}
				this.pressed = false;
				invalidate();
			}
			break;

		}
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	private int interpolateColor(int[] colors, float unit) {
		int mColor;
		if (unit <= 0)
			mColor = colors[0];
		else {
			if (unit >= 1) {
				mColor = colors[(colors.length - 1)];
			} else {
				// For example unit 0.3 with five stops gives p 1.2, so stops 1 and 2 mixed at 0.2;
				// since unit is below 1 the index is at most 3 and the next stop stays in range.
				float p = unit * (colors.length - 1);
				int now_color_idx = (int) p;
				p -= now_color_idx;
				int pre_color = colors[now_color_idx];
				int next_color = colors[(now_color_idx + 1)];
				int A = interpolate(Color.alpha(pre_color),
						Color.alpha(next_color), p);
				int R = interpolate(Color.red(pre_color),
						Color.red(next_color), p);
				int G = interpolate(Color.green(pre_color),
						Color.green(next_color), p);
				int B = interpolate(Color.blue(pre_color),
						Color.blue(next_color), p);
				mColor = Color.argb(A, R, G, B);
			}
		}
		return mColor;
	}
}
