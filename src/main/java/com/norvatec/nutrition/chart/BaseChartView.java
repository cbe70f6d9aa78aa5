package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.List;

/**
 * Base of the chart views. Each chart draws the data given to its constructor with plain Canvas
 * code, scaled to the view's size; this class holds the paints and the drawing shared by them:
 * rows of percentage bars and a line over dates.
 */
public abstract class BaseChartView extends View {

	protected static final int AXIS_COLOR = 0xFF999999;
	protected static final int TEXT_COLOR = 0xFF444444;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final float density;

	public BaseChartView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(dp(12));
	}

	protected float dp(float value) {
		return value * density;
	}

	/** NaN and infinity (a zero divisor in the caller's sums) count as 0. */
	protected static double finite(double value) {
		return Double.isNaN(value) || Double.isInfinite(value) ? 0 : value;
	}

	protected static double parse(String value) {
		try {
			return finite(Double.parseDouble(value));
		} catch (Exception e) {
			return 0;
		}
	}

	/** Draws text with its vertical middle at y. */
	protected void drawTextMiddle(Canvas canvas, String text, float x, float y) {
		canvas.drawText(text, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}

	/**
	 * One row per label: the label, a bar as long as its percentage and the percentage after it.
	 * The scale runs from 0 to the largest value, at least 100; a red line marks 100 %.
	 */
	protected void drawPercentBars(Canvas canvas, List<String> labels, double[] values, int color) {
		int n = Math.min(labels.size(), values.length);
		if (n == 0) {
			return;
		}
		float pad = dp(8), top = pad, bottom = getHeight() - pad - dp(16);
		float row = (bottom - top) / n;
		textPaint.setTextSize(Math.min(dp(12), row * 0.7f));
		float labelWidth = 0;
		double max = 100;
		for (int i = 0; i < n; i++) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(labels.get(i)));
			max = Math.max(max, finite(values[i]));
		}
		float left = pad + labelWidth + dp(6);
		float right = getWidth() - pad - textPaint.measureText(String.format("%.0f%%", max)) - dp(4);
		for (int i = 0; i < n; i++) {
			float middle = top + row * i + row / 2;
			double value = Math.max(0, finite(values[i]));
			float x = left + (float) (value / max) * (right - left);
			paint.setColor(color);
			canvas.drawRect(left, middle - row * 0.3f, x, middle + row * 0.3f, paint);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			drawTextMiddle(canvas, labels.get(i), left - dp(6), middle);
			textPaint.setTextAlign(Paint.Align.LEFT);
			drawTextMiddle(canvas, String.format("%.0f%%", value), x + dp(4), middle);
		}
		paint.setStrokeWidth(dp(1));
		paint.setColor(AXIS_COLOR);
		canvas.drawLine(left, top, left, bottom, paint);
		float x100 = left + (float) (100 / max) * (right - left);
		paint.setColor(Color.RED);
		canvas.drawLine(x100, top, x100, bottom, paint);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText("0", left, bottom + dp(14), textPaint);
		canvas.drawText("100%", x100, bottom + dp(14), textPaint);
	}

	/**
	 * A line through the values over their dates (yyyy-MM-dd, shown as MM-dd), with the value
	 * axis running a little below the smallest to a little above the largest value.
	 */
	protected void drawDateLine(Canvas canvas, String[] dates, double[] values, String unit, int color) {
		int n = Math.min(dates.length, values.length);
		if (n == 0) {
			return;
		}
		textPaint.setTextSize(dp(11));
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			min = Math.min(min, finite(values[i]));
			max = Math.max(max, finite(values[i]));
		}
		double margin = Math.max(1, (max - min) * 0.1);
		min -= margin;
		max += margin;
		float pad = dp(8), left = pad + textPaint.measureText("000.0") + dp(4), right = getWidth() - pad;
		float top = pad + dp(20), bottom = getHeight() - pad - dp(18);
		// grid with the values at its left, the unit above
		paint.setStrokeWidth(dp(1));
		textPaint.setTextAlign(Paint.Align.RIGHT);
		for (int g = 0; g <= 4; g++) {
			float y = bottom - g * (bottom - top) / 4;
			paint.setColor(g == 0 ? AXIS_COLOR : 0xFFE0E0E0);
			canvas.drawLine(left, y, right, y, paint);
			drawTextMiddle(canvas, String.format("%.1f", min + g * (max - min) / 4), left - dp(4), y);
		}
		paint.setColor(AXIS_COLOR);
		canvas.drawLine(left, top, left, bottom, paint);
		textPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(unit, left, top - dp(8), textPaint);
		// points, every few labelled so that the dates do not overlap
		float inset = dp(16), step = n > 1 ? (right - left - 2 * inset) / (n - 1) : 0;
		int every = Math.max(1, (int) Math.ceil(n * (textPaint.measureText("00-00") + dp(8)) / (right - left)));
		Path path = new Path();
		float[] xs = new float[n], ys = new float[n];
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			xs[i] = n > 1 ? left + inset + step * i : (left + right) / 2;
			ys[i] = bottom - (float) ((finite(values[i]) - min) / (max - min)) * (bottom - top);
			if (i == 0) {
				path.moveTo(xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
			if (i % every == 0) {
				String date = String.valueOf(dates[i]);
				canvas.drawText(date.length() >= 10 ? date.substring(5, 10) : date, xs[i], bottom + dp(14), textPaint);
				canvas.drawText(String.format("%.1f", values[i]), xs[i], ys[i] - dp(6), textPaint);
			}
		}
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(dp(2));
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < n; i++) {
			canvas.drawCircle(xs[i], ys[i], dp(3), paint);
		}
	}
}
