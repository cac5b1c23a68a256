/*
 * Draws a grey ring with an arc that runs clockwise from twelve o'clock in proportion to progress
 * over max, plus a round thumb at the arc's end, and turns touches into progress. A press reports
 * start tracking. The press and each move then set progress from the touch angle and report it as
 * coming from the user, and a release or cancel reports stop. setProgress and setMax only store
 * the value and redraw, with no clamping and no listener call.
 */
package com.zalvoza.SleepAnalyzer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar. The progress runs clockwise from the top, 0 to max, and a touch sets it from
 * the touch's angle around the centre.
 */
public class CircularSeekBar extends View {

	public interface OnCircularSeekBarChangeListener {
		void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(CircularSeekBar seekBar);

		void onStopTrackingTouch(CircularSeekBar seekBar);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress = 0;
	private int max = 100;
	private OnCircularSeekBarChangeListener listener;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// One stroke width is taken off the half-size so the ring, and the thumb drawn with a
		// radius of one stroke width, stay inside the view.
		float radius = Math.min(cx, cy) - paint.getStrokeWidth();
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Example: progress 25 of max 100 gives a 90-degree sweep.
		float sweep = 360f * progress / max;

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
		canvas.drawArc(oval, -90, sweep, false, paint);

		// The thumb at the end of the arc.
		double end = Math.toRadians(sweep - 90);
		// The end angle is shifted by −90 degrees because canvas angles start at three o'clock, so
		// a 90-degree sweep puts the thumb at (cx + radius, cy).
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx + radius * (float) Math.cos(end), cy + radius * (float) Math.sin(end),
				paint.getStrokeWidth(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			listener.onStartTrackingTouch(this);
			// The press sets the progress too.
		case MotionEvent.ACTION_MOVE:
			// atan2 of (dx, −dy) measures the angle clockwise from straight up. A touch right of
			// the centre gives 90, one below gives 180, and one to the left gives −90, which the
			// next step turns into 270.
			double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f,
					getHeight() / 2f - event.getY()));
			if (angle < 0)
				angle += 360;
			// With max 100, 270 degrees gives 75, and an angle just under 360 rounds up to max
			// itself.
			setProgress((int) Math.round(angle * max / 360));
			listener.onProgressChanged(this, progress, true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			listener.onStopTrackingTouch(this);
			return true;
		}
		return super.onTouchEvent(event);
	}
}
