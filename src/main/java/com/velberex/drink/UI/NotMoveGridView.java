package com.velberex.drink.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView measured to the height of all its rows, so it can sit inside a scroll view without
 * scrolling itself.
 */
public class NotMoveGridView extends GridView {

    public NotMoveGridView(Context context) {
        super(context);
    }

    public NotMoveGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
