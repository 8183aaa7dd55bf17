/*
 * Robolectric tests, run against the test server, for the wine culture tab's articles and texts,
 * the drinking diary's record and totals, the score and activities web pages, and the headers that
 * requests and image loads carry. Several screens pass choices through static fields
 * (JwhListActivity.slug, MessageArticleFragment.slug, ScoreActivity.tabNum,
 * WineCapacityListActivity.typeId), which the clicks set and the tests then read. The generic call
 * turns a Retrofit callback into a returned value and fails the test on a transport error. Probe
 * exposes DrinkDownload's protected openConnection so its request headers can be checked.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velberex.drink.UI.ArticleView;
import com.velberex.drink.UI.FragmentTab;
import com.velberex.drink.UI.JwhListActivity;
import com.velberex.drink.UI.MessageArticleFragment;
import com.velberex.drink.UI.ScoreActivity;
import com.velberex.drink.UI.WineCapacityActivity;
import com.velberex.drink.UI.WineCapacityListActivity;
import com.velberex.drink.UI.WineCapacityRecordActivity;
import com.velberex.drink.network.DrinkDownload;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.FriendNewsResponse;
import com.velberex.drink.struct.InfomationResponse;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.struct.WineCapacityResponse;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CultureDiaryTest extends AppTest {

    /** Wine culture tab: article kinds, their articles (a refresh that fails ends), pages, the three texts, the activities page. */
    @Test
    public void wineCultureTabOpensKindsArticlesTextsAndActivities() {
        FragmentTab tab = start(FragmentTab.class, null);
        tab.findViewById(R.id.tab_item_tv_jwh).performClick();
        // The category list exists only after the tab is shown and its kinds have loaded, so the
        // wait checks both.
        waitUntil(() -> tab.findViewById(R.id.category_list) != null
                && texts(tab.findViewById(R.id.category_list)).equals(Arrays.asList("酒史趣闻", "饮酒养生")));
        ListView kinds = (ListView) tab.findViewById(R.id.category_list);
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        Intent list = nextStarted(tab);
        assertEquals(JwhListActivity.class.getName(), list.getComponent().getClassName());
        // The click passes the chosen kind through the static slug; kind 1 here is "yangsheng".
        assertEquals("yangsheng", JwhListActivity.slug);
        JwhListActivity articles = start(JwhListActivity.class, list);
        waitUntil(() -> texts(articles.getWindow().getDecorView()).contains("酒后不宜做的五件事"));
        List<String> shown = texts(articles.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("饮酒养生", "适量饮酒有益健康", "小酌怡情", "酒后养生常识")));
        // An article of the other kind must not be listed.
        assertFalse(shown.contains("杜康造酒的传说"));
        assertEquals("饮酒养生", ((TextView) articles.findViewById(R.id.user_tv)).getText().toString());
        View pull = articles.findViewById(R.id.list_product_list);
        offline(true);
        // With the server away, the refresh shows its refreshing state and then returns to the
        // pull hint, which shows a failed refresh ends.
        drag(pull, 400);
        assertTrue(texts(pull).contains("正在刷新..."));
        waitUntil(() -> texts(pull).contains("下拉可以刷新"));
        offline(false);
        ListView articleList = ((PullToRefreshListView) articles.findViewById(R.id.list_product_list)).getRefreshableView();
        articleList.performItemClick(articleList.getChildAt(1), 1, 1);
        Intent page = nextStarted(articles);
        // The article travels as the serializable "ARTICLE" extra. The article view then loads its
        // page by the article's id from the server.
        InfomationResponse.ArticleItem item = (InfomationResponse.ArticleItem) page.getSerializableExtra("ARTICLE");
        assertEquals("酒后不宜做的五件事", item.title);
        ArticleView view = start(ArticleView.class, page);
        assertEquals("酒后不宜做的五件事", ((TextView) view.findViewById(R.id.article_text_title)).getText().toString());
        assertEquals(server.baseUrl() + "/Article/Page?id=9",
                shadowOf((WebView) view.findViewById(R.id.article_web_view)).getLastLoadedUrl());

        String[][] entries = {{"jingjiuci", "敬酒词", "感谢领导的栽培，我先干为敬！"},
                {"quanjiuci", "劝酒词", "感情深，一口闷；感情浅，舔一舔。"}, {"huaquan", "划拳", "哥俩好啊，三星照啊！"}};
        int[] ids = {R.id.jj_ll, R.id.qj_ll, R.id.hqdz_ll};
        for (int i = 0; i < ids.length; i++) {
            // slug is cleared first, so the check below proves this click set it.
            MessageArticleFragment.slug = null;
            tab.findViewById(ids[i]).performClick();
            Intent intent = nextStarted(tab);
            assertEquals(MessageArticleFragment.class.getName(), intent.getComponent().getClassName());
            assertEquals(entries[i][0], MessageArticleFragment.slug);
            MessageArticleFragment texts = start(MessageArticleFragment.class, intent);
            String line = entries[i][2];
            ListView lines = (ListView) texts.findViewById(R.id.message_article_list);
            waitUntil(() -> rows(lines).contains(line));
            List<String> all = rows(lines);
            assertEquals(entries[i][1], ((TextView) texts.findViewById(R.id.user_tv)).getText().toString());
            // Only the first text, the toasts, has headings that start with "----". The two checks
            // hold both ways: for i == 0 they must be present, and for the others none may be.
            boolean targets = i == 0;
            assertEquals(all.toString(), targets, all.containsAll(Arrays.asList("----给长辈敬酒", "----给领导敬酒", "----给朋友敬酒")));
            assertEquals(all.toString(), targets, all.stream().anyMatch(s -> s.startsWith("----")));
        }

        // The activities entry must change tabNum from 0 to 1.
        ScoreActivity.tabNum = 0;
        tab.findViewById(R.id.hd_ll).performClick();
        assertEquals(ScoreActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
        assertEquals(1, ScoreActivity.tabNum);
    }

    /** Drinking diary: a fresh user's summary, a record with its refusals and its title, the new totals and the week list. */
    @Test
    public void drinkingDiaryRecordsAndSums() throws Exception {
        signUp("culturediary_diary");
        signIn("culturediary_diary", "pw1234");
        FragmentTab home = start(FragmentTab.class, null);
        home.findViewById(R.id.jiul_img).performClick();
        Intent summaryIntent = nextStarted(home);
        assertEquals(WineCapacityActivity.class.getName(), summaryIntent.getComponent().getClassName());
        // Built with a controller so that the summary can be paused and resumed later to reload
        // it.
        ActivityController<WineCapacityActivity> controller =
                Robolectric.buildActivity(WineCapacityActivity.class, summaryIntent).setup();
        WineCapacityActivity summary = controller.get();
        waitUntil(() -> "已喝:0".equals(text(summary, R.id.tv_week_capacity)));
        assertEquals("0杯", text(summary, R.id.tv_hj));
        assertEquals("0", text(summary, R.id.tv_week_time));

        summary.findViewById(R.id.jyb_ll).performClick();
        Intent recordIntent = nextStarted(summary);
        assertEquals(WineCapacityRecordActivity.class.getName(), recordIntent.getComponent().getClassName());
        WineCapacityRecordActivity record = start(WineCapacityRecordActivity.class, recordIntent);
        // Clicks run in order. Red wine goes up, up, down, giving 1, and beer up twice, giving 2.
        // The baijiu subtract at 0 leaves 0, so three adds give 3. The last click picks a state.
        click(record, R.id.hongj_add_bt, R.id.hongj_add_bt, R.id.hongj_sub_bt, R.id.baij_sub_bt, R.id.pij_add_bt,
                R.id.pij_add_bt, R.id.baij_add_bt, R.id.baij_add_bt, R.id.baij_add_bt, R.id.state_shiy_tv);
        assertEquals("1", text(record, R.id.hongj_et));
        assertEquals("2", text(record, R.id.pij_et));
        assertEquals("3", text(record, R.id.baij_et));
        ((EditText) record.findViewById(R.id.title_et)).setText("周末");
        ShadowToast.reset();
        click(record, R.id.save_jyb);
        settle();
        // Saving with a title but no note writes a prompt into the note's hint instead of sending.
        assertEquals("请输入备注!", ((EditText) record.findViewById(R.id.jyb_note_et)).getHint().toString());
        ((EditText) record.findViewById(R.id.title_et)).setText("");
        ((EditText) record.findViewById(R.id.jyb_note_et)).setText("老友小聚");
        click(record, R.id.save_jyb);
        settle();
        // With the title blank and a note set, saving sends nothing and shows no toast; the screen
        // stays open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());

        WineCapacityRecordActivity zero = start(WineCapacityRecordActivity.class, recordIntent);
        ((EditText) zero.findViewById(R.id.title_et)).setText("周末");
        ((EditText) zero.findViewById(R.id.jyb_note_et)).setText("只看不喝");
        // Beer up then down leaves every kind at 0, which is refused with its own toast.
        click(zero, R.id.pij_add_bt, R.id.pij_sub_bt, R.id.save_jyb);
        settle();
        assertEquals("类别不能全为0", ShadowToast.getTextOfLatestToast());
        assertFalse(zero.isFinishing());

        ((EditText) record.findViewById(R.id.title_et)).setText("周末");
        click(record, R.id.save_jyb);
        waitUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(record.isFinishing());
        // The record is checked on the server directly: its list is fetched with the stored token
        // in the X-Token-Val header.
        HttpURLConnection records = (HttpURLConnection) new URL(server.baseUrl() + "/Drink/List?type=0").openConnection();
        records.setRequestProperty("X-Token-Val", PreferenceManager.getDefaultSharedPreferences(app).getString("key_token", ""));
        try (Scanner in = new Scanner(records.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole body.
            assertTrue(in.useDelimiter("\\A").next().contains("\"title\":\"周末\""));
        }

        controller.pause().resume();
        // Resuming reloads the summary. The week total 6 is 1 red + 2 beer + 3 baijiu, and one
        // record gives 1 in the count field.
        waitUntil(() -> "已喝:6".equals(text(summary, R.id.tv_week_capacity)));
        assertEquals("1杯", text(summary, R.id.tv_hj));
        assertEquals("2瓶", text(summary, R.id.tv_pj));
        assertEquals("3两", text(summary, R.id.tv_bj));
        assertEquals("1次", text(summary, R.id.tv_sy));
        assertEquals("1", text(summary, R.id.tv_week_time));

        // typeId starts at 2, so the check below shows the week row sets it to 0.
        WineCapacityListActivity.typeId = 2;
        summary.findViewById(R.id.week_rl).performClick();
        Intent listIntent = nextStarted(summary);
        assertEquals(WineCapacityListActivity.class.getName(), listIntent.getComponent().getClassName());
        assertEquals(0, WineCapacityListActivity.typeId);
        WineCapacityListActivity week = start(WineCapacityListActivity.class, listIntent);
        ListView rows = (ListView) week.findViewById(R.id.list_product_list);
        waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        LocalDate today = LocalDate.now();
        assertEquals(1, rows.getAdapter().getCount());
        // The row's date has no zero padding, as it is built from getMonthValue and getDayOfMonth.
        // The row shows the note rather than the title.
        assertEquals(Arrays.asList(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), "失忆",
                "老友小聚", "红酒1杯 啤酒2瓶 白酒3两"), texts(rows.getChildAt(0)));
    }

    /** Score and activities pages: the address by tabNum, the title, and the session cookie in the WebView. */
    @Test
    public void scorePagesCarryTheSessionCookie() {
        CookieManager cookies = CookieManager.getInstance();
        String[][] pages = {{server.baseUrl() + "/Jifen/Index", "积分"}, {server.baseUrl() + "/Activity/Index", "活动"}};
        for (int tabNum = 0; tabNum < 2; tabNum++) {
            // Cookies are cleared before each sign-in, so the cookie found afterwards comes from
            // this round.
            cookies.removeAllCookies(null);
            signIn("alice", "123456");
            String sid = PreferenceManager.getDefaultSharedPreferences(app).getString("key_cookie", "");
            // signIn stores the session cookie under "key_cookie" as "sid=" followed by 32 hex
            // digits.
            assertTrue(sid, sid.matches("sid=[0-9a-f]{32}"));
            ScoreActivity.tabNum = tabNum;
            ScoreActivity score = start(ScoreActivity.class, null);
            assertEquals(pages[tabNum][1], text(score, R.id.article_text_title));
            assertEquals(pages[tabNum][0], shadowOf((WebView) score.findViewById(R.id.article_web_view)).getLastLoadedUrl());
            // Starting the screen must place the session cookie in the WebView's cookie store for
            // the page it loads.
            String sent = cookies.getCookie(pages[tabNum][0]);
            assertTrue(sent, sent != null && sent.contains(sid));
        }
        cookies.removeAllCookies(null);
        // With no stored cookie, starting the screen puts none in the store.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("key_cookie").commit();
        start(ScoreActivity.class, null);
        assertNull(cookies.getCookie(pages[1][0]));
    }

    /** Requests carry the session cookie, token and device name; images load through DrinkDownload with them. */
    @Test
    public void requestsCarrySessionTokenAndDeviceHeaders() throws Exception {
        signUp("culturediary_net");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The user is registered but not yet signed in, so the summary has no data.
        assertNull(this.<WineCapacityResponse>call(c -> client().executeGetWineCapacity(c)).data);
        UserResponse.UserData me = signIn("culturediary_net", "pw1234");
        assertTrue(prefs.getString("key_cookie", ""), prefs.getString("key_cookie", "").matches("sid=[0-9a-f]{32}"));
        WineCapacityResponse summary = call(c -> client().executeGetWineCapacity(c));
        assertEquals(LocalDate.now().getYear(), summary.data.y);

        assertEquals(1, this.<IOResponseBase>call(c -> client().executeSendNews("CultureDiary 干杯", c)).code);
        // The arguments are the own-feed uid -1, page 1 and page size 10. The one post carries
        // this user's id and the device tag "Android " plus the release.
        FriendNewsResponse mine = call(c -> client().executeGetFriendNews(-1, 1, 10, c));
        assertEquals(1, mine.data.size());
        assertEquals(me.user_id, mine.data.get(0).post_uid);
        assertEquals("Android " + Build.VERSION.RELEASE, mine.data.get(0).phoneFlag);

        String url = server.baseUrl() + "/Statics/img/wine.png";
        ExecutorService background = Executors.newSingleThreadExecutor();
        // get() blocks until the image arrives, so it runs on a single background thread while the
        // test thread waits for it to finish.
        Future<Bitmap> load = background.submit(() -> DrinkPicasso.with(app).load(url).get());
        waitUntil(load::isDone);
        background.shutdown();
        Bitmap wine = load.get();
        // The pixel must be the wine image's colour, the same value that CircleTest names WINE.
        assertEquals(0xff800020, wine.getPixel(16, 16));

        // The connection opened for an image must carry the stored cookie, the user's token and a
        // device name starting with "Android ", the release and "; ".
        HttpURLConnection connection = new Probe(app).open(Uri.parse(url));
        assertEquals(prefs.getString("key_cookie", null), connection.getRequestProperty("Cookie"));
        assertEquals(me.token, connection.getRequestProperty("X-Token-Val"));
        assertTrue(connection.getRequestProperty("X-Device-Name").startsWith("Android " + Build.VERSION.RELEASE + "; "));
    }

    private static class Probe extends DrinkDownload {
        Probe(Context context) {
            super(context);
        }

        HttpURLConnection open(Uri uri) throws java.io.IOException {
            return openConnection(uri);
        }
    }

    /**
     * The shared client that all of this test's requests use.
     */
    private RestAppClient client() {
        return RestAppClient.sharedDefault(app);
    }

    private void signUp(String name) {
        // The email is derived from the name, so each user gets its own. The call must be answered
        // with code 1.
        assertEquals(1, this.<IOResponseBase>call(c -> client().executeSignUser(name, "pw1234", name + "@t4.example", 1,
                "5a1e0c7d9b3f2e41", c)).code);
    }

    @SuppressWarnings("unchecked")
    private <T> T call(Consumer<Callback<T>> request) {
        // box stays null until an answer comes. A failure stores the error itself, so the wait
        // ends on either. The error is then rethrown as an AssertionError, and a success returns
        // the body cast to the caller's type.
        Object[] box = new Object[1];
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                box[0] = t;
            }

            @Override
            public void failure(RetrofitError error) {
                box[0] = error;
            }
        });
        waitUntil(() -> box[0] != null);
        if (box[0] instanceof RetrofitError) {
            throw new AssertionError((RetrofitError) box[0]);
        }
        return (T) box[0];
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<String>();
        // Builds each item's view fresh with getView, so the texts of rows that are off screen are
        // included; a null adapter gives an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(android.app.Activity activity, int... ids) {
        // Clicks the views in the order given; the diary test's counts depend on that order.
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }
}
