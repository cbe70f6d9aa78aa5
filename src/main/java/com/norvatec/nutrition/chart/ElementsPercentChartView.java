package com.norvatec.nutrition.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Each dish's share of each nutrient. recipeMap holds, per dish name, the shares in % as texts,
 * lined up with elementNames. Each nutrient is one bar split into a coloured part per dish, with
 * the share written in it where it fits; the bar's full length is 100 %, or the sum of the
 * shares where that is larger. The dishes' colours are named above the bars, in name order.
 */
public class ElementsPercentChartView extends BaseChartView {

	private static final int[] COLORS = { 0xFFF0A030, 0xFF3F8FD2, 0xFF4CAF50, 0xFFE5534B, 0xFF9C5FC4,
			0xFF2BA6A0, 0xFFC9A227, 0xFF8D6E63 };

	private final Map<String, String[]> recipeMap;
	private final List<String> recipes;
	private final String[] names;

	public ElementsPercentChartView(Context context, Map<String, String[]> recipeMap, String[] elementNames) {
		super(context);
		this.recipeMap = recipeMap;
		this.names = elementNames;
		recipes = new ArrayList<String>(recipeMap.keySet());
		Collections.sort(recipes, (a, b) -> String.valueOf(a).compareTo(String.valueOf(b)));
		setMinimumHeight((int) dp(28 * elementNames.length + 18 * (recipes.size() / 3 + 1) + 24));
	}

	private double share(String recipe, int element) {
		String[] values = recipeMap.get(recipe);
		return values == null || element >= values.length ? 0 : Math.max(0, parse(values[element]));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = dp(8), width = getWidth(), x = pad, y = pad, line = dp(18);
		textPaint.setTextSize(dp(11));
		textPaint.setTextAlign(Paint.Align.LEFT);
		// the legend: a square in the dish's colour and its name, wrapping onto new lines
		for (int r = 0; r < recipes.size(); r++) {
			String name = String.valueOf(recipes.get(r));
			float itemWidth = dp(14) + textPaint.measureText(name) + dp(10);
			if (x + itemWidth > width - pad && x > pad) {
				x = pad;
				y += line;
			}
			paint.setColor(COLORS[r % COLORS.length]);
			canvas.drawRect(x, y + dp(3), x + dp(10), y + dp(13), paint);
			textPaint.setColor(TEXT_COLOR);
			drawTextMiddle(canvas, name, x + dp(14), y + dp(8));
			x += itemWidth;
		}
		if (names.length == 0) {
			return;
		}
		float top = y + line + dp(6), row = (getHeight() - pad - top) / names.length;
		float labelWidth = 0;
		for (String name : names) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(name));
		}
		float left = pad + labelWidth + dp(6), right = width - pad;
		for (int i = 0; i < names.length; i++) {
			float middle = top + row * i + row / 2, half = Math.min(row * 0.35f, dp(12));
			double total = 0;
			for (String recipe : recipes) {
				total += share(recipe, i);
			}
			total = Math.max(100, total);
			float bx = left;
			for (int r = 0; r < recipes.size(); r++) {
				double value = share(recipes.get(r), i);
				float part = (float) (value / total) * (right - left);
				paint.setColor(COLORS[r % COLORS.length]);
				canvas.drawRect(bx, middle - half, bx + part, middle + half, paint);
				String text = String.format("%.0f%%", value);
				if (part > textPaint.measureText(text) + dp(4)) {
					textPaint.setColor(Color.WHITE);
					textPaint.setTextAlign(Paint.Align.CENTER);
					drawTextMiddle(canvas, text, bx + part / 2, middle);
				}
				bx += part;
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(1));
			paint.setColor(AXIS_COLOR);
			canvas.drawRect(left, middle - half, right, middle + half, paint);
			paint.setStyle(Paint.Style.FILL);
			textPaint.setColor(TEXT_COLOR);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			drawTextMiddle(canvas, names[i], left - dp(6), middle);
		}
	}
}
