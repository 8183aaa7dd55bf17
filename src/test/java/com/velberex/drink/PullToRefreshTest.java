/*
 * Drives a PullToRefreshListView with synthetic touch drags and list selections at a fixed 480×800
 * layout, and counts the refresh callbacks it fires. widget builds each list and hooks its
 * listener to the downs and ups counters. drag and toEnd feed the input, and each test then checks
 * those counters and the header and footer labels. Pull-down refresh, scroll-to-end loading and
 * pull-up loading are tested separately, and each test also asserts that the other direction never
 * fired.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshTest extends AppTest {

    /**
     * One-element arrays let the anonymous listener increment them. JUnit makes a new test
     * instance for each method, so both start at zero in every test.
     */
    private final int[] downs = new int[1];
    private final int[] ups = new int[1];

    /** A short pull does nothing; a long one refreshes once and shows it until complete. */
    @Test
    public void pullDownRefreshes() {
        PullToRefreshListView view = widget(40);
        view.setLastUpdatedLabel("今天 10:00");
        assertTrue(String.join("|", texts(view)).contains("今天 10:00"));
        // 60 dp stays under the refresh threshold and 300 dp passes it. Both go through dp, so the
        // distances scale with screen density.
        drag(view, 100, 100 + dp(60));
        assertEquals(0, downs[0]);
        // The header is child 0. It keeps zero height while idle and grows only while a refresh is
        // shown.
        assertEquals(0, view.getChildAt(0).getHeight());
        assertFalse(texts(view).contains("正在刷新..."));
        drag(view, 100, 100 + dp(300));
        assertEquals(1, downs[0]);
        assertTrue(texts(view).contains("正在刷新..."));
        assertTrue(view.getChildAt(0).getHeight() > 0);
        // A second long pull while the first refresh is still running must not call the listener
        // again.
        drag(view, 100, 100 + dp(300));
        assertEquals(1, downs[0]);
        view.onPullDownRefreshComplete();
        // Laying out again makes the header's collapsed height after completion measurable.
        layout(view);
        assertFalse(texts(view).contains("正在刷新..."));
        assertEquals(0, view.getChildAt(0).getHeight());
        drag(view, 100, 100 + dp(300));
        assertEquals(2, downs[0]);
        assertEquals(0, ups[0]);
    }

    /** Reaching the end loads once until complete; with no more data it shows so and loads no more. */
    @Test
    public void scrollToEndLoadsMore() {
        PullToRefreshListView view = widget(50);
        view.setScrollLoadEnabled(true);
        toEnd(view);
        assertEquals(1, ups[0]);
        assertTrue(texts(view).contains("正在加载..."));
        // Reaching the end again while a load is still in progress must not start a second load.
        toEnd(view);
        assertEquals(1, ups[0]);
        view.onPullUpRefreshComplete();
        assertFalse(texts(view).contains("正在加载..."));
        toEnd(view);
        assertEquals(2, ups[0]);
        view.onPullUpRefreshComplete();
        // Once setHasMoreData(false) is set, the footer shows its no-more label and later scrolls
        // to the end are ignored.
        view.setHasMoreData(false);
        assertTrue(texts(view).contains("没有更多数据了"));
        toEnd(view);
        assertEquals(2, ups[0]);
        assertEquals(0, downs[0]);
    }

    /** Pulling up at the end loads only with pull-load on and past the threshold. */
    @Test
    public void pullUpLoadsWhenEnabled() {
        // Three rows fit on the 800-pixel screen, so the list already sits at its end and an
        // upward drag from y=600 counts as a pull up.
        PullToRefreshListView view = widget(3);
        // Pull-load is still off here, so even a 300 dp pull loads nothing.
        drag(view, 600, 600 - dp(300));
        assertEquals(0, ups[0]);
        view.setPullLoadEnabled(true);
        drag(view, 600, 600 - dp(60));
        assertEquals(0, ups[0]);
        drag(view, 600, 600 - dp(300));
        assertEquals(1, ups[0]);
        assertTrue(texts(view).contains("正在加载..."));
        assertEquals(0, downs[0]);
    }

    private PullToRefreshListView widget(int rows) {
        PullToRefreshListView view = new PullToRefreshListView(app, null);
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < rows; i++) {
            items.add("row " + i);
        }
        view.getRefreshableView().setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, items));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
                downs[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
                ups[0]++;
            }
        });
        layout(view);
        return view;
    }

    /**
     * Jumping to row 0 first, with a layout, makes every call move the list from its top to the
     * last row. The end is then reached afresh even when the list was already there.
     */
    private void toEnd(PullToRefreshListView view) {
        ListView lv = view.getRefreshableView();
        lv.setSelection(0);
        layout(view);
        lv.setSelection(lv.getCount() - 1);
        layout(view);
        settle();
    }

    /**
     * The cast truncates toward zero. At density 1.5, dp(60) gives 90 pixels and dp(300) gives
     * 450.
     */
    private int dp(int dp) {
        return (int) (dp * app.getResources().getDisplayMetrics().density);
    }

    /**
     * Exact 480×800 specs stand in for a screen, so child heights and positions become real
     * numbers the tests can compare.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /**
     * Sends DOWN at fromY, MOVE to toY and UP at toY along x=240, the centre of the 480-pixel
     * width, with event times 50 ms apart. The layout after each event lets the widget apply its
     * header or footer change before the next event.
     */
    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] ys = {fromY, toY, toY};
        for (int i = 0; i < 3; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 240, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
            layout(view);
        }
        settle();
    }
}
