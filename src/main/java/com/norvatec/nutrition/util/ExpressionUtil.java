package com.norvatec.nutrition.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a topic or reply body with its emoticon tokens (Expressions.expressionImgNameList) as their
 * pictures, scaled to 0.45 as the editors insert them. Other text, and a bracketed word that is no
 * token, stays as it is; null gives an empty text.
 */
public class ExpressionUtil {
	private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

	public static SpannableString getExpressionString(Context context, String text) {
		SpannableString spannableString = new SpannableString(text == null ? "" : text);
		Matcher matcher = TOKEN.matcher(spannableString);
		while (matcher.find()) {
			int index = Expressions.expressionImgNameList.indexOf(matcher.group());
			if (index < 0) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					Expressions.expressionImgList.get(index));
			Matrix matrix = new Matrix();
			matrix.postScale(0.45f, 0.45f);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			spannableString.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
}
