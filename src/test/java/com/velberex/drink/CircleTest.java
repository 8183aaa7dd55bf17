/*
 * Robolectric tests that drive the circle screens against the test server: the circle tab's rows
 * and scan result, one's own and another user's circle, the friends' feed with paging and failure
 * recovery, and likes, replies and photo viewing on a post. The tests share static fields on the
 * screens (MyCircleActivity.uid, ScoreActivity.tabNum, ConfigFile.isLoginUser), so each test sets
 * them before starting the screen that reads them. Private helpers read the ListView inside each
 * PullToRefreshListView. In MyCircleActivity's list, position 0 is a header, so every adapter
 * index or child index there is shifted by one. call sends a request and requires the server to
 * answer with code 1.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velberex.drink.UI.CircleFriendActivity;
import com.velberex.drink.UI.FragmentTab;
import com.velberex.drink.UI.LoginUserActivity;
import com.velberex.drink.UI.MyCircleActivity;
import com.velberex.drink.UI.PhotoActivity;
import com.velberex.drink.UI.ScoreActivity;
import com.velberex.drink.UI.WriteNewsActivity;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.util.CacheUtil;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * start, settle, waitUntil, nextStarted, texts, signIn, offline, drag and waitForImage, and the
 * fields app and server, come from AppTest.
 */
public class CircleTest extends AppTest {

    /** The colours of the server's wine.png and baijiu.png. */
    private static final int WINE = 0xff800020, BAIJIU = 0xff286ec8;

    /** The circle tab's five rows open their screens; a scan shows the product, an unknown code nothing. */
    @Test
    public void circleTabRows() {
        FragmentTab tab = start(FragmentTab.class, null);
        // Switching to the circle tab, then settling, lets its list be built before it is read.
        tab.findViewById(R.id.tab_item_tv_circle).performClick();
        settle();
        ListView rows = (ListView) tab.findViewById(R.id.drink_circle_one_list);
        assertEquals(Arrays.asList("我的圈子", "酒友圈", "扫一扫", "积分", "活动"), texts(rows));
        // Both fields get values that no row sets, so the checks below show that row 0 resets uid
        // to -1 and that rows 3 and 4 set tabNum to 0 and 1.
        MyCircleActivity.uid = 3;
        ScoreActivity.tabNum = 7;
        Class<?>[] screens = {MyCircleActivity.class, CircleFriendActivity.class, CaptureActivity.class,
                ScoreActivity.class, ScoreActivity.class};
        Intent scan = null;
        for (int i = 0; i < 5; i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
            // Only the scan row starts its screen for a result. Its intent is kept in scan so that
            // a result can be delivered to it later; the other rows are read with nextStarted.
            Intent started = i == 2 ? (scan = shadowOf(tab).getNextStartedActivityForResult().intent) : nextStarted(tab);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) {
                // Rows 3 and 4 both open ScoreActivity and differ only in tabNum: i - 3 gives 0
                // for the first and 1 for the second.
                assertEquals(-1, MyCircleActivity.uid);
            } else if (i > 2) {
                assertEquals(i - 3, ScoreActivity.tabNum);
            }
        }
        // The code is returned in the "result" extra. The dialog comes only after the server
        // answers, hence the wait.
        shadowOf(tab).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商品信息", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("五粮液52度"));
        // Clearing the shadow's record means the null check at the end sees only a dialog from the
        // second scan.
        ShadowAlertDialog.reset();
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        scan = shadowOf(tab).getNextStartedActivityForResult().intent;
        shadowOf(tab).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "1234"));
        // The two settles give the lookup for the unknown code time to answer before the check
        // that no dialog appeared.
        settle();
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** My circle asks for a login without a token, shows the header and posts with one; adding a friend answers 1 then 601. */
    @Test
    public void myAndFriendsCircle() {
        // A uid of -1 asks for the signed-in user's own circle. With no login, the screen shows a
        // toast and opens the login screen.
        MyCircleActivity.uid = -1;
        ActivityController<MyCircleActivity> none = Robolectric.buildActivity(MyCircleActivity.class).setup();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginUserActivity.class.getName(), nextStarted(none.get()).getComponent().getClassName());
        // Resuming while still signed out makes the screen finish.
        none.pause().resume();
        assertTrue(none.get().isFinishing());

        signIn("alice", "123456");
        MyCircleActivity mine = start(MyCircleActivity.class, null);
        waitUntil(() -> rows(mine).contains("今晚的红酒不错,推荐给大家"));
        assertEquals("小艾", text(mine, R.id.my_circle_user_name));
        assertEquals("今朝有酒今朝醉", text(mine, R.id.my_circle_user_write));
        assertTrue(rows(mine).contains("周末和朋友小酌一杯,惬意!"));
        // This post shows in alice's friends' feed but belongs to another user, so it must not
        // show in her own circle.
        assertFalse(rows(mine).contains("新入手两瓶好酒,晒一晒"));

        // A fresh user has no friends yet, so the first add-friend click can succeed.
        signUp("circletest_friend");
        MyCircleActivity.uid = 3;
        // uid 3 shows another user's circle, which changes the title and makes the title image an
        // add-friend button.
        MyCircleActivity carol = start(MyCircleActivity.class, null);
        waitUntil(() -> rows(carol).contains("今天品鉴了一款智利赤霞珠"));
        assertEquals("好友的圈子", text(carol, R.id.my_circle_title));
        assertEquals("品酒师小陈", text(carol, R.id.my_circle_user_name));
        carol.findViewById(R.id.my_circle_title_img).performClick();
        waitUntil(() -> "成功添加该好友".equals(ShadowToast.getTextOfLatestToast()));
        carol.findViewById(R.id.my_circle_title_img).performClick();
        waitUntil(() -> "该好友已存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The friends' feed: login on code 300, friends' posts with photos, write a post, and a second
     * page, loaded again after a failed try. My circle: an empty second page ends paging; a failed
     * page loads on the next try; paging again after a pull-down refresh; a return shows page 1 once.
     */
    @Test
    public void friendsFeed() {
        // With no login flag, the feed's request is answered with a login demand, which opens the
        // login screen.
        ConfigFile.isLoginUser = false;
        CircleFriendActivity anonymous = start(CircleFriendActivity.class, null);
        waitUntil(() -> shadowOf(anonymous).peekNextStartedActivity() != null);
        assertEquals(LoginUserActivity.class.getName(), nextStarted(anonymous).getComponent().getClassName());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        // Leaving the login screen by its return button must not make a new feed open it again.
        // The four settles give any request time to answer before nextStarted is checked to be
        // empty.
        start(LoginUserActivity.class, null).findViewById(R.id.user_data_return_img).performClick();
        CircleFriendActivity again = start(CircleFriendActivity.class, null);
        for (int i = 0; i < 4; i++) {
            settle();
        }
        assertNull(nextStarted(again));

        signIn("alice", "123456");
        CircleFriendActivity alice = start(CircleFriendActivity.class, null);
        waitUntil(() -> rows(alice).contains("新入手两瓶好酒,晒一晒"));
        assertTrue(rows(alice).contains("今晚的红酒不错,推荐给大家"));
        GridView photos = (GridView) row(alice, "新入手两瓶好酒,晒一晒").findViewById(R.id.photoGirdview);
        assertEquals(2, photos.getAdapter().getCount());

        // A fresh user owns every post in the counts below: 11 here plus one written through the
        // screen makes 12.
        signUp("circletest_pages");
        for (int i = 1; i <= 11; i++) {
            String msg = "circletest " + i;
            call(cb -> RestAppClient.sharedDefault(app).executeSendNews(msg, cb));
            // After exactly 10 posts, page 1 is full and page 2 is empty. Scrolling to position
            // 10, the last post after the header, loads the empty page, which ends paging with the
            // no-more-data footer.
            if (i == 10) {
                MyCircleActivity.uid = -1;
                MyCircleActivity ten = start(MyCircleActivity.class, null);
                waitUntil(() -> rows(ten).size() == 10);
                list(ten).setSelection(10);
                waitUntil(() -> texts(ten.findViewById(R.id.my_circle_list)).contains("没有更多数据了"));
            }
        }
        CircleFriendActivity feed = start(CircleFriendActivity.class, null);
        feed.findViewById(R.id.list_circle_btn_write).performClick();
        Intent write = nextStarted(feed);
        assertEquals(WriteNewsActivity.class.getName(), write.getComponent().getClassName());
        WriteNewsActivity writer = start(WriteNewsActivity.class, write);
        // Sending an empty post is refused with a toast and keeps the screen open; with text, it
        // finishes once the server accepts.
        writer.findViewById(R.id.write_send).performClick();
        settle();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(writer.isFinishing());
        ((EditText) writer.findViewById(R.id.write_edit)).setText("circletest 12");
        writer.findViewById(R.id.write_send).performClick();
        waitUntil(() -> writer.isFinishing());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        CircleFriendActivity pages = start(CircleFriendActivity.class, null);
        ListView list = list(pages);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Newest first: page 1 holds posts 12 down to 3, so "circletest 12" is the top child.
        assertEquals("circletest 12", ((TextView) list.getChildAt(0).findViewById(R.id.my_circle_title)).getText().toString());
        // Scrolling to the last of the 10 rows, position 9 with no header here, loads page 2. The
        // first try fails offline; the second succeeds.
        failOnce(pages, () -> list.setSelection(9));
        list.setSelection(9);
        waitUntil(() -> list.getAdapter().getCount() == 12);
        // Page 2 holds the remaining 2 of 12 posts, oldest last. Because it is shorter than 10
        // rows, the no-more-data footer appears.
        assertEquals(Arrays.asList("circletest 2", "circletest 1"), rows(pages).subList(10, 12));
        assertTrue(texts(pages.findViewById(R.id.circle_friend_list)).contains("没有更多数据了"));

        MyCircleActivity.uid = -1;
        ActivityController<MyCircleActivity> shown = Robolectric.buildActivity(MyCircleActivity.class).setup();
        MyCircleActivity mine = shown.get();
        ListView own = list(mine);
        waitUntil(() -> rows(mine).size() == 10);
        // In my circle, the header shifts the last row to position 10.
        failOnce(mine, () -> own.setSelection(10));
        own.setSelection(10);
        waitUntil(() -> rows(mine).size() == 12);
        own.setSelection(0);
        settle();
        // Pulling down from the top refreshes, which replaces the 12 rows with page 1 alone.
        drag(mine.findViewById(R.id.my_circle_list), 400);
        waitUntil(() -> rows(mine).size() == 10);
        own.setSelection(10);
        waitUntil(() -> rows(mine).size() == 12);
        own.setSelection(0);
        // A resume reloads page 1. The extra settle and the exact count of 10 show that page 1 is
        // not appended a second time.
        shown.pause().resume();
        waitUntil(() -> rows(mine).size() == 10);
        settle();
        assertEquals(10, rows(mine).size());
    }

    /** A scroll-load while the server is away: the failure shows and the loading footer goes. */
    private void failOnce(Activity a, Runnable scroll) {
        // Resetting the toast means the wait below matches a failure from this scroll, not an
        // older one.
        ShadowToast.reset();
        offline(true);
        scroll.run();
        waitUntil(() -> "动态获取失败".equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        // Paging can be tried again only after the loading footer has gone, so the caller's next
        // scroll loads the page again.
        View pull = a.findViewById(a instanceof CircleFriendActivity ? R.id.circle_friend_list : R.id.my_circle_list);
        waitUntil(() -> !texts(pull).contains("正在加载..."));
    }

    /** Likes toggle after the server takes them, replies are refused empty and appear; the photos show and open at their index. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the grid's resized photos keep their pixels only in native graphics
    public void postInteractions() {
        UserResponse.UserData me = signUp("circletest_reply");
        // The user data is stored in CacheUtil under its own token.
        CacheUtil.saveObject(me, me.token, app);
        call(cb -> RestAppClient.sharedDefault(app).executeSendNews("circletest 干杯", cb));
        MyCircleActivity.uid = -1;
        MyCircleActivity first = start(MyCircleActivity.class, null);
        waitUntil(() -> rows(first).contains("circletest 干杯"));
        assertEquals("0", button(first, R.id.my_circle_btn_great).getText().toString());
        // The count changes only after the server takes the like: 0 becomes 1.
        button(first, R.id.my_circle_btn_great).performClick();
        waitUntil(() -> "1".equals(button(first, R.id.my_circle_btn_great).getText().toString()));
        // Without a token, the unlike is refused; the toast shows, and the count stays 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("key_token").commit();
        button(first, R.id.my_circle_btn_great).performClick();
        waitUntil(() -> "喜欢失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", button(first, R.id.my_circle_btn_great).getText().toString());
        // The token is restored, so the reply and the later unlike are accepted.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_token", me.token).commit();

        button(first, R.id.my_circle_btn_say).performClick();
        PopupWindow say = shadowOf(app).getLatestPopupWindow();
        assertTrue(say.isShowing());
        // An empty reply is refused with a toast. A reply with text closes the popup and appears
        // in the row after the writer's name and a colon.
        say.getContentView().findViewById(R.id.say_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) say.getContentView().findViewById(R.id.say_edit)).setText("circletest同饮");
        say.getContentView().findViewById(R.id.say_send).performClick();
        waitUntil(() -> shown(first).contains("circletest同饮"));
        assertFalse(say.isShowing());
        assertTrue(shown(first).contains("circletest_reply:"));

        // A fresh screen shows the reply and the like as the server keeps them. Clicking again
        // unlikes, so 1 becomes 0.
        MyCircleActivity again = start(MyCircleActivity.class, null);
        waitUntil(() -> shown(again).contains("circletest同饮"));
        assertEquals("1", button(again, R.id.my_circle_btn_great).getText().toString());
        button(again, R.id.my_circle_btn_great).performClick();
        waitUntil(() -> "0".equals(button(again, R.id.my_circle_btn_great).getText().toString()));

        // uid 2 shows the circle of the user who posted two photos, in the order wine then baijiu.
        MyCircleActivity.uid = 2;
        MyCircleActivity bob = start(MyCircleActivity.class, null);
        waitUntil(() -> rows(bob).contains("新入手两瓶好酒,晒一晒"));
        GridView photos = (GridView) row(bob, "新入手两瓶好酒,晒一晒").findViewById(R.id.photoGirdview);
        waitForImage(() -> (ImageView) photos.getChildAt(0).findViewById(R.id.item_grida_image), WINE);
        waitForImage(() -> (ImageView) photos.getChildAt(1).findViewById(R.id.item_grida_image), BAIJIU);
        // Clicking the second photo passes its index 1 and the list of both photo paths to
        // PhotoActivity.
        photos.performItemClick(photos.getChildAt(1), 1, 0);
        Intent photo = nextStarted(bob);
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(1, photo.getIntExtra("ID", -1));
        assertEquals(Arrays.asList("Statics/img/wine.png", "Statics/img/baijiu.png"),
                photo.getStringArrayListExtra("IMGURLS"));
        PhotoActivity viewer = start(PhotoActivity.class, photo);
        ViewPager pages = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(1, pages.getCurrentItem());
        // The counter is the page index plus one over the count: index 1 of 2 reads "2/2", and
        // index 0 reads "1/2".
        assertEquals("2/2", text(viewer, R.id.user_tv));
        waitForImage(() -> (ImageView) pages.getChildAt(1), BAIJIU);
        pages.setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.user_tv));
        waitForImage(() -> (ImageView) pages.getChildAt(0), WINE);
    }

    /**
     * Registers the name with password "123456", then signs in with the same password and returns
     * signIn's user data.
     */
    private UserResponse.UserData signUp(String name) {
        call(cb -> RestAppClient.sharedDefault(app).executeSignUser(name, "123456", "", 1, "circletest", cb));
        return signIn(name, "123456");
    }

    /**
     * A request that reports its answer to the given callback.
     */
    private interface Call {
        void send(Callback<IOResponseBase> cb);
    }

    private static void call(Call call) {
        // -1 means no answer yet; a transport failure sets -2. The wait ends on either, and only a
        // success with code 1 passes the check.
        final int[] code = {-1};
        call.send(new Callback<IOResponseBase>() {
            @Override
            public void success(IOResponseBase r, Response response) {
                code[0] = r.code;
            }

            @Override
            public void failure(RetrofitError error) {
                code[0] = -2;
            }
        });
        waitUntil(() -> code[0] != -1);
        assertEquals(1, code[0]);
    }

    /**
     * Chooses the list's id by screen type and returns the ListView wrapped by the pull-to-refresh
     * view.
     */
    private static ListView list(Activity a) {
        int id = a instanceof CircleFriendActivity ? R.id.circle_friend_list : R.id.my_circle_list;
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static List<String> rows(Activity a) {
        ListView list = list(a);
        List<String> out = new ArrayList<String>();
        // Each item's view is built fresh with getView, so posts that are off screen are read too.
        // Items with no post text, such as MyCircleActivity's header, are skipped. A null adapter
        // gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView post = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.my_circle_title);
            if (post != null) {
                out.add(post.getText().toString());
            }
        }
        return out;
    }

    private static View row(Activity a, String post) {
        ListView list = list(a);
        // rows drops the header, so in MyCircleActivity one is added back: a post at rows index 2
        // is adapter position 3. After the scroll, the child is found relative to the first
        // visible position; with position 3 and first visible 1, that is child 2.
        int i = rows(a).indexOf(post) + (a instanceof MyCircleActivity ? 1 : 0);
        list.setSelection(i);
        settle();
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /**
     * The first post's row, taken as child 1 in MyCircleActivity (child 0 is the header) and child
     * 0 elsewhere. It assumes the list is at the top.
     */
    private static View row(Activity a) {
        return list(a).getChildAt(a instanceof MyCircleActivity ? 1 : 0);
    }

    private static List<String> shown(Activity a) {
        // An empty list while the row does not yet exist lets waitUntil keep polling instead of
        // failing.
        return row(a) == null ? new ArrayList<String>() : texts(row(a));
    }

    private static TextView button(Activity a, int id) {
        return (TextView) row(a).findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
