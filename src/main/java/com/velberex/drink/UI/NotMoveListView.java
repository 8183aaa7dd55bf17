package com.velberex.drink.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView measured to the height of all its rows, so it can sit inside a scroll view without
 * scrolling itself.
 */
public class NotMoveListView extends ListView {

    public NotMoveListView(Context context) {
        super(context);
    }

    public NotMoveListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
