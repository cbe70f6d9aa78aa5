package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A dial for an adult's BMI: a half ring from 10 to 40 in the four Chinese adult bands (偏瘦
 * below 18.5, 正常 to 24, 超重 to 28, 肥胖 from 28), a needle at the BMI, and the BMI with its
 * band written below.
 */
public class AdultBMIDialChartView extends BaseChartView {

	private static final double[] BOUNDS = { 10, 18.5, 24, 28, 40 };
	private static final String[] NAMES = { "偏瘦", "正常", "超重", "肥胖" };
	private static final int[] COLORS = { 0xFF3F8FD2, 0xFF4CAF50, 0xFFF0A030, 0xFFE5534B };

	private final double bmi;

	public AdultBMIDialChartView(Context context, double bmi) {
		super(context);
		this.bmi = bmi;
		setMinimumHeight((int) dp(180));
	}

	/** The angle in degrees (clockwise from the right) of a value on the half ring. */
	private static float angle(double value) {
		double v = Math.max(BOUNDS[0], Math.min(BOUNDS[4], value));
		return (float) (180 + (v - BOUNDS[0]) / (BOUNDS[4] - BOUNDS[0]) * 180);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = dp(8), cx = getWidth() / 2f;
		float r = Math.min(cx - pad, getHeight() - pad - dp(44));
		if (r <= 0) {
			return;
		}
		float cy = Math.max(pad, (getHeight() - r - dp(44)) / 2) + r, ring = r * 0.22f, ra = r - ring / 2;
		RectF oval = new RectF(cx - ra, cy - ra, cx + ra, cy + ra);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		textPaint.setTextSize(Math.min(dp(12), ring * 0.5f));
		textPaint.setTextAlign(Paint.Align.CENTER);
		int band = 0;
		for (int b = 0; b < NAMES.length; b++) {
			float start = angle(BOUNDS[b]), sweep = angle(BOUNDS[b + 1]) - start;
			paint.setColor(COLORS[b]);
			canvas.drawArc(oval, start, sweep, false, paint);
			double middle = Math.toRadians(start + sweep / 2);
			textPaint.setColor(Color.WHITE);
			drawTextMiddle(canvas, NAMES[b], cx + (float) Math.cos(middle) * ra, cy + (float) Math.sin(middle) * ra);
			if (b > 0) {
				// the band's lower bound, inside the ring
				double a = Math.toRadians(start);
				float rb = r - ring - dp(10);
				textPaint.setColor(TEXT_COLOR);
				drawTextMiddle(canvas, String.valueOf(BOUNDS[b]).replace(".0", ""), cx + (float) Math.cos(a) * rb,
						cy + (float) Math.sin(a) * rb);
			}
			if (bmi >= BOUNDS[b]) {
				band = b;
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(TEXT_COLOR);
		paint.setStrokeWidth(dp(3));
		double a = Math.toRadians(angle(bmi));
		float length = r - ring - dp(4);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * length, cy + (float) Math.sin(a) * length, paint);
		canvas.drawCircle(cx, cy, dp(6), paint);
		textPaint.setColor(TEXT_COLOR);
		textPaint.setTextSize(dp(15));
		canvas.drawText(String.format("BMI %.1f  %s", bmi, NAMES[band]), cx, cy + dp(30), textPaint);
	}
}
