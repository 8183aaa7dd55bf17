/*
 * Supplies a ScrollView as the base's content and tells the base when it sits at its top or end,
 * so the base's drag handling can decide between pulling and plain scrolling.
 */
package com.velberex.drink.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pull-to-refresh around a ScrollView. Children given to this view (from XML or addView) go into
 * the ScrollView, which holds one child.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The index is dropped; the base builds its header, content and footer with super.addView,
        // so they never arrive here.
        getRefreshableView().addView(child, params);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        ScrollView scrollView = getRefreshableView();
        View child = scrollView.getChildAt(0);
        // A child 1000 tall in a 400 tall view is at its end from scrollY 600; with no child,
        // pull-up never starts.
        return child != null && scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
    }
}
