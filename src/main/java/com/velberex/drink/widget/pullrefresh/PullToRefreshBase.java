package com.velberex.drink.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical LinearLayout holding a header, the refreshable view and a footer. Pulling the content
 * down while it is at its top grows the header; letting go past the threshold starts a refresh.
 * Loading more starts from the subclass (scroll-load) or, with pull-load on, from pulling up at
 * the end. Both stay shown until the matching ...RefreshComplete call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Called when a refresh (pull down) or a load of more data (pull up / scroll) starts. */
    public static interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_DOWN = 1;
    private static final int MODE_UP = 2;
    /** The header grows by the finger's travel divided by this. */
    private static final float RESISTANCE = 2f;

    private static final String HINT_NORMAL = "下拉可以刷新";
    private static final String HINT_READY = "松开刷新";
    private static final String HINT_REFRESHING = "正在刷新...";

    private final LinearLayout mHeader;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final TextView mFooter;
    private final T mRefreshableView;
    private final int mTouchSlop;
    /** Header height (60dp) past which letting go refreshes or loads. */
    private final int mThreshold;

    private OnRefreshListener<T> mListener;
    private boolean mPullLoadEnabled = false;
    protected boolean mScrollLoadEnabled = false;
    protected boolean mHasMoreData = true;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private int mMode = MODE_NONE;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (60 * getResources().getDisplayMetrics().density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(VERTICAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderHint = new TextView(context);
        mHeaderHint.setText(HINT_NORMAL);
        mHeaderTime = new TextView(context);
        mHeader.addView(mHeaderHint);
        mHeader.addView(mHeaderTime);

        mRefreshableView = createRefreshableView(context);

        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setPadding(0, mThreshold / 4, 0, mThreshold / 4);
        mFooter.setVisibility(GONE);

        // super.addView, because PullToRefreshScrollView forwards its own addView to the ScrollView.
        super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Builds the view that scrolls the content. Runs inside the constructor. */
    protected abstract T createRefreshableView(Context context);

    /** True when the content shows its top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPullDown();

    /** True when the content shows its end, so an upward drag pulls to load. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mListener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        mPullLoadEnabled = enabled;
    }

    public void setScrollLoadEnabled(boolean enabled) {
        mScrollLoadEnabled = enabled;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mHeaderTime.setText("最后更新: " + label);
    }

    public void onPullDownRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
        mHeaderHint.setText(HINT_NORMAL);
    }

    public void onPullUpRefreshComplete() {
        mLoading = false;
        updateFooter();
    }

    /** Starts loading more unless a refresh or load runs or no more data is expected. */
    protected void startLoading() {
        if (mRefreshing || mLoading || !mHasMoreData) {
            return;
        }
        mLoading = true;
        updateFooter();
        if (mListener != null) {
            mListener.onPullUpToRefresh(this);
        }
    }

    /** The footer shows while loading, and "no more data" once the data has ended. */
    protected void updateFooter() {
        if (mLoading) {
            mFooter.setText("正在加载...");
            mFooter.setVisibility(VISIBLE);
        } else if (!mHasMoreData) {
            mFooter.setText("没有更多数据了");
            mFooter.setVisibility(VISIBLE);
        } else {
            mFooter.setVisibility(GONE);
        }
    }

    /** Takes the gesture from the child once it drags past the slop in a direction that pulls. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            onTouchEvent(ev);
        }
        return mMode != MODE_NONE;
    }

    /** Gets the gesture once intercepted, or when no child took the ACTION_DOWN. */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mMode = MODE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                pull(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_UP:
                release(ev.getY() - mDownY);
                break;
            case MotionEvent.ACTION_CANCEL:
                release(0);
                break;
            default:
                break;
        }
        return true;
    }

    /** dy is the travel since ACTION_DOWN, positive downwards. */
    private void pull(float dy) {
        if (mMode == MODE_NONE && !mRefreshing && !mLoading && Math.abs(dy) > mTouchSlop) {
            if (dy > 0 && isReadyForPullDown()) {
                mMode = MODE_DOWN;
            } else if (dy < 0 && mPullLoadEnabled && mHasMoreData && isReadyForPullUp()) {
                mMode = MODE_UP;
            }
        }
        if (mMode == MODE_DOWN) {
            setHeaderHeight((int) (Math.max(dy, 0) / RESISTANCE));
            mHeaderHint.setText(dy / RESISTANCE >= mThreshold ? HINT_READY : HINT_NORMAL);
        } else if (mMode == MODE_UP) {
            mFooter.setText(-dy / RESISTANCE >= mThreshold ? "松开加载更多" : "上拉加载更多");
            mFooter.setVisibility(VISIBLE);
        }
    }

    private void release(float dy) {
        int mode = mMode;
        mMode = MODE_NONE;
        if (mode == MODE_DOWN) {
            if (dy / RESISTANCE >= mThreshold) {
                mRefreshing = true;
                setHeaderHeight(mThreshold);
                mHeaderHint.setText(HINT_REFRESHING);
                if (mListener != null) {
                    mListener.onPullDownToRefresh(this);
                }
            } else {
                onPullDownRefreshComplete();
            }
        } else if (mode == MODE_UP) {
            if (-dy / RESISTANCE >= mThreshold) {
                startLoading();
            } else {
                updateFooter();
            }
        }
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}
