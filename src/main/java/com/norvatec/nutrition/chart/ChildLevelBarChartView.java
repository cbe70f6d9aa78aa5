package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

/**
 * The child's value against the growth levels of its age and sex. Each value is a bar labelled
 * with yLabels[i] ("身高" or "体重") and the value; each level is a mark across the bars with
 * levelNames[i] above it and levels[i] below. The scale runs a little beyond the smallest and the
 * largest of all of them.
 */
public class ChildLevelBarChartView extends BaseChartView {

	private final List<String> yLabels;
	private final double[] values;
	private final double[] levels;
	private final String[] levelNames;

	public ChildLevelBarChartView(Context context, List<String> yLabels, double[] values, double[] levels,
			String[] levelNames) {
		super(context);
		this.yLabels = yLabels;
		this.values = values;
		this.levels = levels;
		this.levelNames = levelNames;
		setMinimumHeight((int) dp(40 * yLabels.size() + 80));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = Math.min(yLabels.size(), values.length), m = Math.min(levels.length, levelNames.length);
		if (n + m == 0) {
			return;
		}
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			min = Math.min(min, finite(values[i]));
			max = Math.max(max, finite(values[i]));
		}
		for (int i = 0; i < m; i++) {
			min = Math.min(min, finite(levels[i]));
			max = Math.max(max, finite(levels[i]));
		}
		double margin = Math.max(1, (max - min) * 0.1);
		min -= margin;
		max += margin;
		textPaint.setTextSize(dp(11));
		float labelWidth = 0;
		for (int i = 0; i < n; i++) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(yLabels.get(i)));
		}
		float pad = dp(8), left = pad + labelWidth + dp(6), right = getWidth() - pad - dp(16);
		float top = pad + dp(30), bottom = getHeight() - pad - dp(28);
		float row = (bottom - top) / Math.max(1, n);
		for (int i = 0; i < n; i++) {
			float middle = top + row * i + row / 2;
			float x = left + (float) ((finite(values[i]) - min) / (max - min)) * (right - left);
			paint.setColor(0xFF4CAF50);
			canvas.drawRect(left, middle - Math.min(row * 0.3f, dp(16)), x, middle + Math.min(row * 0.3f, dp(16)), paint);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			drawTextMiddle(canvas, yLabels.get(i), left - dp(6), middle);
			textPaint.setTextAlign(Paint.Align.LEFT);
			drawTextMiddle(canvas, String.format("%.1f", values[i]), x + dp(4), middle - dp(10));
		}
		paint.setStrokeWidth(dp(1));
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < m; i++) {
			float x = left + (float) ((finite(levels[i]) - min) / (max - min)) * (right - left);
			paint.setColor(AXIS_COLOR);
			canvas.drawLine(x, top, x, bottom, paint);
			// names and values take two lines by turns, so that close levels do not overlap
			canvas.drawText(levelNames[i], x, top - (i % 2 == 0 ? dp(18) : dp(4)), textPaint);
			canvas.drawText(String.format("%.1f", levels[i]), x, bottom + (i % 2 == 0 ? dp(12) : dp(24)), textPaint);
		}
		paint.setColor(AXIS_COLOR);
		canvas.drawLine(left, top, left, bottom, paint);
	}
}
