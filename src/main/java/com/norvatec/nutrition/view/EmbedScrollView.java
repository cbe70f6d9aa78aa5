/*
 * A ScrollView that claims move gestures while scrolled to the very top on newer platform levels.
 */
package com.norvatec.nutrition.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** 在API 16以上且位于顶部时拦截移动事件的ScrollView **/
public class EmbedScrollView extends ScrollView {
    public EmbedScrollView(Context context) {
        super(context);
    }

    public EmbedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The SDK string is parsed and must exceed 16 (e.g. 17). When it does and the scroll
        // offset is 0, children stop receiving the move; otherwise the default decision applies.
        if (ev.getAction() == MotionEvent.ACTION_MOVE
                && Integer.parseInt(Build.VERSION.SDK) > 16
                && getScrollY() == 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
