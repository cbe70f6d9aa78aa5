/*
 * A GridView that, while hasScrollBar is true, measures to its full content height so it can sit
 * inside a scrolling list.
 */
package com.norvatec.nutrition.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView 嵌套在ListView 中
 */
public class GridViewInListView extends GridView {

    /**
     * This flag is read on every measure pass, and setting it false restores the parent's height
     * constraint.
     */
    public boolean hasScrollBar = true;

    public GridViewInListView(Context context) {
        this(context, null);
    }

    public GridViewInListView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public GridViewInListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (hasScrollBar) {
            // 展开高度以显示全部内容
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
