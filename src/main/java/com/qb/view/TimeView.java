package com.qb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.yh.app.R;

/**
 * 以图片数字显示 hh:mm:ss 的计时控件; 子类在构造后自行调用 loadResource 加载数字图片
 */
public abstract class TimeView extends View {

	public interface OnTimeoutListener {
		void onTimeOut();
	}

	Bitmap img_sepa;
	Bitmap[] img_numbers;

	private boolean showHour = true;
	private boolean showMinute = true;
	private boolean showSecond = true;
	private long elapsed = 0;
	private long startedAt = -1;
	private boolean flickerHidden = false;
	private boolean flickering = false;
	private long timeout = -1;
	private OnTimeoutListener timeoutListener;
	private final Handler handler = new Handler();

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (timeoutListener != null && timeout >= 0 && getElapsed() >= timeout) {
				OnTimeoutListener listener = timeoutListener;
				timeoutListener = null;
				listener.onTimeOut();
			}
			if (flickering) flickerHidden = !flickerHidden;
			invalidate();
			if (startedAt >= 0 || flickering) handler.postDelayed(this, 500);
		}
	};

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.time);
		showHour = a.getBoolean(R.styleable.time_visibility_hour, true);
		showMinute = a.getBoolean(R.styleable.time_visibility_minute, true);
		showSecond = a.getBoolean(R.styleable.time_visibility_second, true);
		a.recycle();
	}

	protected abstract void loadResource();

	private long getElapsed() {
		return elapsed + (startedAt >= 0 ? SystemClock.elapsedRealtime() - startedAt : 0);
	}

	private void schedule() {
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, 500);
		invalidate();
	}

	public void startTiming() {
		if (startedAt < 0) startedAt = SystemClock.elapsedRealtime();
		schedule();
	}

	public void pauseTiming() {
		elapsed = getElapsed();
		startedAt = -1;
		schedule();
	}

	public void stopTiming() {
		elapsed = 0;
		startedAt = -1;
		schedule();
	}

	public void startFlicker() {
		flickering = true;
		schedule();
	}

	public void stopFlicker() {
		flickering = false;
		flickerHidden = false;
		schedule();
	}

	public void setOnTimeout(long millis, OnTimeoutListener listener) {
		timeout = millis;
		timeoutListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (img_numbers == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int parts = (showHour ? 1 : 0) + (showMinute ? 1 : 0) + (showSecond ? 1 : 0);
		int width = parts * 2 * img_numbers[0].getWidth() + Math.max(parts - 1, 0) * img_sepa.getWidth();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(img_numbers[0].getHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (img_numbers == null || flickerHidden) return;
		long seconds = getElapsed() / 1000;
		int[] values = { (int) (seconds / 3600 % 100), (int) (seconds / 60 % 60), (int) (seconds % 60) };
		boolean[] shown = { showHour, showMinute, showSecond };
		float x = 0;
		boolean first = true;
		for (int i = 0; i < 3; i++) {
			if (!shown[i]) continue;
			if (!first) {
				canvas.drawBitmap(img_sepa, x, 0, null);
				x += img_sepa.getWidth();
			}
			first = false;
			canvas.drawBitmap(img_numbers[values[i] / 10], x, 0, null);
			x += img_numbers[0].getWidth();
			canvas.drawBitmap(img_numbers[values[i] % 10], x, 0, null);
			x += img_numbers[0].getWidth();
		}
	}
}
