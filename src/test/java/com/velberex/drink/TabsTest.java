/*
 * Runs FragmentTab against the test server and checks each tab's screen. This covers tab switching
 * and title colours, the home headlines, specials and new-user grid, pull-down reloads, and friend
 * paging across failures and new fragments. It also covers late answers after a tab is left, the
 * product list's categories, paging and detail, and the games list's open and download paths. home
 * starts the activity and waits until headlines, specials and friends have all loaded, while
 * newUserNames and atLeastTenUsers ask the server for the expected names so grids can be compared
 * with them. The static fields DrinkWineFragment.pFriend and ScoreActivity.tabNum are set before
 * use, because static values outlive a single test.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velberex.drink.UI.BuyWineFragment;
import com.velberex.drink.UI.CircleFragment;
import com.velberex.drink.UI.DrinkWineFragment;
import com.velberex.drink.UI.DrinkWineFragment2;
import com.velberex.drink.UI.FragmentTab;
import com.velberex.drink.UI.GameFragment;
import com.velberex.drink.UI.JwhFragment;
import com.velberex.drink.UI.LoginUserActivity;
import com.velberex.drink.UI.ProductDetailActivity;
import com.velberex.drink.UI.ScoreActivity;
import com.velberex.drink.UI.SettingActivity;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.NewUserResponse;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TabsTest extends AppTest {

    /** FragmentTab opens on 首页 with its header, user and settings buttons; each tab shows its fragment, title and colour. */
    @Test
    public void tabsShowTheirFragments() {
        FragmentTab tab = home();
        assertEquals("首页", text(tab, R.id.common_title));
        assertEquals(Arrays.asList("首页", "品酒", "酒文化", "圈子", "游戏"), texts(tab.findViewById(R.id.tab_data)));
        // From here the header's search button leads to LoginUserActivity. The settings button
        // opens SettingActivity, whose return area finishes it.
        tab.findViewById(R.id.layout_main_header_search_btn).performClick();
        assertEquals(LoginUserActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
        tab.findViewById(R.id.layout_drink_setting_btn).performClick();
        Intent setting = nextStarted(tab);
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        SettingActivity settings = start(SettingActivity.class, setting);
        settings.findViewById(R.id.setting_return_layout).performClick();
        assertTrue(settings.isFinishing());
        // The order starts with buy and ends with home, so the loop visits every tab and finishes
        // back on the first screen.
        int[] ids = {R.id.tab_item_tv_buy, R.id.tab_item_tv_jwh, R.id.tab_item_tv_circle, R.id.tab_item_tv_game,
                R.id.tab_item_tv_home};
        Class<?>[] types = {BuyWineFragment.class, JwhFragment.class, CircleFragment.class, GameFragment.class,
                DrinkWineFragment.class};
        String[] titles = {"品酒", "酒文化", "圈子", "游戏", "首页"};
        // Each text appears in its fragment only after the fragment's data arrives. Waiting on it
        // proves the content loaded, not just that the fragment was swapped.
        String[] shown = {"拉菲传奇波尔多红酒", "酒史趣闻", "酒友圈", "摇骰子：酒桌必备骰子游戏", "7.6 折"};
        for (int i = 0; i < ids.length; i++) {
            tab.findViewById(ids[i]).performClick();
            final String s = shown[i];
            waitUntil(() -> texts(tab.findViewById(R.id.fraggment_tab)).contains(s));
            assertTrue(types[i].isInstance(tab.getFragmentManager().findFragmentById(R.id.fraggment_tab)));
            assertEquals(titles[i], text(tab, R.id.common_title));
            assertEquals(tab.getResources().getColor(R.color.title_bg),
                    ((TextView) tab.findViewById(ids[i])).getCurrentTextColor());
            // Checks that the neighbour in the array is back to black. The modulo wraps at the
            // end, so on home (i = 4) it checks the buy tab at index 0.
            assertEquals(tab.getResources().getColor(R.color.jyblack),
                    ((TextView) tab.findViewById(ids[(i + 1) % ids.length])).getCurrentTextColor());
        }
    }

    /** Home: three headlines with dots, a tapped title widens and shows its page, specials with their discount, new users and "more". */
    @Test
    public void homeShowsHeadlinesSpecialsAndNewUsers() {
        // Fetched before the screen starts, so the grid can be compared with the server's user
        // list in order.
        List<String> users = newUserNames();
        FragmentTab tab = home();
        TextView one = tab.findViewById(R.id.info_one_title), two = tab.findViewById(R.id.info_two_title);
        // Only the selected title shows its headline; the others keep just their number, " 02 "
        // and " 03 ".
        assertEquals(Arrays.asList(" 01 新年品酒会即将开幕", " 02 ", " 03 "), texts((View) one.getParent()));
        assertEquals(3, ((ViewGroup) tab.findViewById(R.id.head_status)).getChildCount());
        ViewPager pager = tab.findViewById(R.id.up_info_viewpager);
        // Pager items are zero-based, so the third title selects item 2.
        tab.findViewById(R.id.info_three_title).performClick();
        assertEquals(2, pager.getCurrentItem());
        two.performClick();
        assertEquals(Arrays.asList(" 01 ", " 02 夏日啤酒节火热来袭", " 03 "), texts((View) one.getParent()));
        // The selected title gets layout weight 2 and the others weight 1, which widens it.
        assertEquals(2f, ((LinearLayout.LayoutParams) two.getLayoutParams()).weight, 0f);
        assertEquals(1f, ((LinearLayout.LayoutParams) one.getLayoutParams()).weight, 0f);
        assertEquals(1, pager.getCurrentItem());
        GridView specials = tab.findViewById(R.id.list_wine_infomation_gridview);
        // Each special contributes a price followed by its discount, for example ￥128.0 and 7.6 折.
        assertEquals(Arrays.asList("￥128.0", "7.6 折", "￥68.0", "8.5 折", "￥59.0", "7.9 折", "￥108.0", "8.4 折",
                "￥7.0", "7.8 折", "￥969.0", "8.8 折", "￥428.0", "9.1 折"), texts(specials));
        // Reset first, so the value 1 checked afterwards can only come from the click.
        ScoreActivity.tabNum = 0;
        // The click listener is attached only after the section's data has loaded.
        waitUntil(() -> tab.findViewById(R.id.yh_ll).hasOnClickListeners());
        tab.findViewById(R.id.yh_ll).performClick();
        assertEquals(ScoreActivity.class.getName(), nextStarted(tab).getComponent().getClassName());
        assertEquals(1, ScoreActivity.tabNum);
        GridView friends = tab.findViewById(R.id.friend_gridview);
        // The first page holds at most nine users.
        assertEquals(users.subList(0, Math.min(9, users.size())), texts(friends));
        // Clears earlier toasts, so the toast checked below can only come from "more".
        ShadowToast.reset();
        tab.findViewById(R.id.list_wine_friend_btnmore).performClick();
        // Stops on either outcome: a second page filling 18 cells, or a toast.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || texts(friends).size() == 18);
        idle();
        assertEquals(users.subList(0, Math.min(18, users.size())), texts(friends));
        // With fewer than 18 users the grid ends short and the no-more toast is expected; with 18
        // or more, no toast appears.
        assertEquals(users.size() < 18 ? "已经没有更多了" : null, ShadowToast.getTextOfLatestToast());
    }

    /** Home: a long pull down reloads the headlines (three dots again), a short one does not. */
    @Test
    public void pullDownReloadsHome() {
        FragmentTab tab = home();
        TextView one = tab.findViewById(R.id.info_one_title), two = tab.findViewById(R.id.info_two_title);
        View pull = tab.getFragmentManager().findFragmentById(R.id.fraggment_tab).getView();
        // Selects the second headline, so a reload shows up as the selection returning to the
        // first.
        two.performClick();
        // 200 pixels is too short to refresh, so the second headline stays selected.
        drag(pull, 200);
        settle();
        assertEquals(" 02 夏日啤酒节火热来袭", two.getText().toString());
        // 400 pixels triggers a reload, after which the first title shows its headline again and
        // the second shows only its number.
        drag(pull, 400);
        waitUntil(() -> one.getText().toString().equals(" 01 新年品酒会即将开幕"));
        assertEquals(" 02 ", two.getText().toString());
        idle();
        // After the reload there are still three dots and three pages, not six, so the old ones
        // are replaced rather than added to.
        assertEquals(3, ((ViewGroup) tab.findViewById(R.id.head_status)).getChildCount());
        assertEquals(3, ((ViewPager) tab.findViewById(R.id.up_info_viewpager)).getAdapter().getCount());
    }

    /**
     * DrinkWineFragment2 in FragmentTab shows the headline, the specials' discounts and the newest
     * user; the third title shows the third page; a new one after "more" starts at the first friends.
     */
    @Test
    public void secondHomeShowsSections() {
        // Ten users guarantee a second page of friends. Entry 0 is the newest, and the first page
        // must show it.
        String newest = atLeastTenUsers().get(0);
        FragmentTab tab = home();
        // Runs twice, so the second fresh fragment follows a "more" made by the first. It must
        // still show the first friends page, newest user included.
        for (int i = 0; i < 2; i++) {
            tab.getFragmentManager().beginTransaction().replace(R.id.fraggment_tab, new DrinkWineFragment2()).commit();
            waitUntil(() -> texts(tab.findViewById(R.id.fraggment_tab))
                    .containsAll(Arrays.asList(" 01 新年品酒会即将开幕", " 02 ", "7.6 折", "9.1 折", newest)));
            tab.findViewById(R.id.list_wine_friend_btnmore).performClick();
            waitUntil(() -> ((GridView) tab.findViewById(R.id.friend_gridview)).getAdapter().getCount() > 9);
        }
        // Swapping the fragment directly leaves the tab title on 首页.
        assertEquals("首页", text(tab, R.id.common_title));
        tab.findViewById(R.id.info_three_title).performClick();
        assertEquals(2, ((ViewPager) tab.findViewById(R.id.up_info_viewpager)).getCurrentItem());
    }

    /** Home's friends: "more" after a failed first page, a pull-down refresh and a new home each show the right page. */
    @Test
    public void homeFriendPages() {
        List<String> users = atLeastTenUsers();
        // While offline, the first friend page request fails before the network returns.
        offline(true);
        FragmentTab tab = start(FragmentTab.class, null);
        offline(false);
        tab.findViewById(R.id.list_wine_friend_btnmore).performClick();
        // After the failed first page, "more" shows the users from index 9 on, up to 18.
        waitUntil(() -> texts(tab.findViewById(R.id.friend_gridview)).equals(users.subList(9, Math.min(18, users.size()))));
        // A long pull reloads from the first page of nine.
        drag(tab.getFragmentManager().findFragmentById(R.id.fraggment_tab).getView(), 400);
        waitUntil(() -> texts(tab.findViewById(R.id.friend_gridview)).equals(users.subList(0, 9)));
        tab.findViewById(R.id.list_wine_friend_btnmore).performClick();
        waitUntil(() -> ((GridView) tab.findViewById(R.id.friend_gridview)).getAdapter().getCount() > 9);
        // Leaving for the buy tab and coming back builds a new home, which starts again at page
        // one even after "more".
        tab.findViewById(R.id.tab_item_tv_buy).performClick();
        settle();
        tab.findViewById(R.id.tab_item_tv_home).performClick();
        waitUntil(() -> texts(tab.findViewById(R.id.friend_gridview)).equals(users.subList(0, 9)));
    }

    /** Answers that come after their tab was left are dropped without stopping the app. */
    @Test
    public void tabsLeftBeforeTheirAnswers() {
        FragmentTab tab = home();
        FragmentManager fragments = tab.getFragmentManager();
        fragments.beginTransaction().replace(R.id.fraggment_tab, new DrinkWineFragment2()).commit();
        // Each executePendingTransactions makes the swap happen at once, so every fragment is
        // detached while its requests are still in flight.
        fragments.executePendingTransactions();
        for (int id : new int[] {R.id.tab_item_tv_home, R.id.tab_item_tv_buy, R.id.tab_item_tv_circle}) {
            tab.findViewById(id).performClick();
            fragments.executePendingTransactions();
        }
        // Several settle rounds give the late answers time to reach the detached fragments.
        for (int i = 0; i < 3; i++) {
            settle();
        }
        assertTrue(fragments.findFragmentById(R.id.fraggment_tab) instanceof CircleFragment);
        assertTrue(texts(tab.findViewById(R.id.fraggment_tab)).contains("酒友圈"));
    }

    /** Product tab: categories, pages of a category on scroll (again after a failed one), another category, and a product's detail. */
    @Test
    public void productsByCategoryPageAndDetail() {
        FragmentTab tab = home();
        tab.findViewById(R.id.tab_item_tv_buy).performClick();
        // The list exists only once the buy tab's layout is in place, and 10 rows make up the
        // first page.
        waitUntil(() -> tab.findViewById(R.id.list_product_list) != null
                && ((PullToRefreshListView) tab.findViewById(R.id.list_product_list)).getRefreshableView().getCount() == 10);
        PullToRefreshListView products = tab.findViewById(R.id.list_product_list);
        ListView lv = products.getRefreshableView();
        GridView strip = tab.findViewById(R.id.list_product_up_grid);
        // Tapping the category header opens the strip of categories, and the header shows the
        // current one, 红酒.
        tab.findViewById(R.id.head_class_wine).performClick();
        idle();
        assertEquals(Arrays.asList("红酒", "啤酒", "白酒", "洋酒"), texts(strip));
        assertEquals("红酒", text(tab, R.id.head_class_wine));
        // The first row shows name, description, price and old price.
        assertEquals(Arrays.asList("拉菲传奇波尔多红酒", "果香浓郁,单宁柔顺", "￥ 128.0", "￥ 168.0"), texts(lv.getChildAt(0)));
        // Selecting row 9 reaches the end while offline, so loading the next page fails with the
        // toast.
        offline(true);
        lv.setSelection(9);
        waitUntil(() -> "列表获取失败".equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        // Waits for the loading footer to clear before retrying, so the retry starts from an idle
        // footer.
        waitUntil(() -> !texts(products).contains("正在加载..."));
        lv.setSelection(9);
        // The retry loads the remaining two rows, 12 in all, and the footer then reports no more
        // data.
        waitUntil(() -> lv.getCount() == 12);
        idle();
        assertTrue(texts(products).contains("没有更多数据了"));
        // Strip item 1 switches to the second category, whose two products replace the list rather
        // than being added to it.
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        waitUntil(() -> lv.getCount() == 2);
        idle();
        assertEquals(Arrays.asList("百威啤酒", "经典拉格", "￥ 7.0", "￥ 9.0"), texts(lv.getChildAt(1)));
        // Switching back to the first category restarts the list at its first 10 rows.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        waitUntil(() -> lv.getCount() == 10);
        idle();
        // Paging again after a category switch reaches 12 rows, and switching away still leaves
        // exactly 2.
        lv.setSelection(9);
        waitUntil(() -> lv.getCount() == 12);
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        waitUntil(() -> lv.getCount() == 2);
        idle();
        // Tapping a product row starts ProductDetailActivity for that product.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent detail = nextStarted(tab);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        ProductDetailActivity shown = start(ProductDetailActivity.class, detail);
        waitUntil(() -> text(shown, R.id.product_title).equals("百威啤酒"));
        assertEquals(Arrays.asList("商品详情", "百威啤酒", "啤酒", "￥ 7.0", "￥ 9.0", "经典拉格"),
                texts(shown.getWindow().getDecorView()));
        // The old price is drawn struck through.
        assertTrue((((TextView) shown.findViewById(R.id.product_item_price_old)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    /** Games tab: "title：text" rows; an uninstalled game's picture and arrow open its link, if any; an installed one starts. */
    @Test
    public void gamesOpenOrDownload() {
        // Registers a fake installed package with a launcher activity, so the dice game in row 0
        // counts as installed and can be started.
        PackageInfo dice = new PackageInfo();
        dice.packageName = "com.example.dicegame";
        shadowOf(app.getPackageManager()).installPackage(dice);
        ComponentName main = new ComponentName(dice.packageName, dice.packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        FragmentTab tab = home();
        tab.findViewById(R.id.tab_item_tv_game).performClick();
        // Waits until all three game rows are laid out.
        waitUntil(() -> tab.findViewById(R.id.game_list) != null
                && ((ListView) tab.findViewById(R.id.game_list)).getChildCount() == 3);
        ListView list = tab.findViewById(R.id.game_list);
        // Each row shows "title：text" followed by the 打开 and 下载 buttons.
        assertEquals(Arrays.asList("摇骰子：酒桌必备骰子游戏", "打开", "下载"), texts(list.getChildAt(0)));
        assertEquals("划拳大师：练好划拳不输酒", texts(list.getChildAt(2)).get(0));
        // Row 2's game is not installed, so the go button shows a toast and then opens its
        // download link as an ACTION_VIEW intent.
        list.getChildAt(2).findViewById(R.id.game_item_go).performClick();
        assertEquals("您的手机上没有安装该游戏", ShadowToast.getTextOfLatestToast());
        Intent open = nextStarted(tab);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link is built from the test server's base URL and the game's id, 3.
        assertEquals(server.baseUrl() + "/Game/Download?id=3", open.getDataString());
        list.getChildAt(2).findViewById(R.id.game_item_img).performClick();
        assertEquals(server.baseUrl() + "/Game/Download?id=3", nextStarted(tab).getDataString());
        ShadowToast.reset();
        // The installed game starts its launcher activity without a toast.
        list.getChildAt(0).findViewById(R.id.game_item_go).performClick();
        assertEquals(main, nextStarted(tab).getComponent());
        assertNull(ShadowToast.getTextOfLatestToast());
        // Row 1 has no download link, so download shows a toast and starts nothing. Go, with the
        // game not installed, also shows a toast and starts nothing.
        list.getChildAt(1).findViewById(R.id.game_item_download).performClick();
        assertEquals("该游戏暂无下载", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(tab));
        list.getChildAt(1).findViewById(R.id.game_item_go).performClick();
        assertEquals("您的手机上没有安装该游戏", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(tab));
    }

    /**
     * pFriend is static and outlives a test, so it is reset to page 1 before each start.
     */
    private FragmentTab home() {
        DrinkWineFragment.pFriend = 1;
        FragmentTab tab = start(FragmentTab.class, null);
        // " 01 " is four characters, so a longer title means its headline has arrived. Both grids
        // also need at least one laid-out child.
        waitUntil(() -> text(tab, R.id.info_one_title).length() > 4
                && ((GridView) tab.findViewById(R.id.list_wine_infomation_gridview)).getChildCount() > 0
                && ((GridView) tab.findViewById(R.id.friend_gridview)).getChildCount() > 0);
        return tab;
    }

    /**
     * Runs the main-looper tasks that are due now, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The newest users' names, after signing up enough users for a second page of nine. */
    private List<String> atLeastTenUsers() {
        // Counts from the users already present. With six users, it signs up tabstest_6 to
        // tabstest_9 to reach ten.
        for (int i = newUserNames().size(); i < 10; i++) {
            final boolean[] done = new boolean[1];
            RestAppClient.sharedDefault(app).executeSignUser("tabstest_" + i, "123456", "", 1, "tabstest",
                    new Callback<IOResponseBase>() {
                        @Override
                        public void success(IOResponseBase r, Response response) {
                            // Only code 1 counts as done; any other answer leaves the wait
                            // running.
                            done[0] = r.code == 1;
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            throw new AssertionError(error);
                        }
                    });
            waitUntil(() -> done[0]);
        }
        return newUserNames();
    }

    private List<String> newUserNames() {
        final List<String> names = new ArrayList<String>();
        final boolean[] done = new boolean[1];
        // Page 1 with a size of 1000 asks for all users in a single page, in the order the server
        // lists them.
        RestAppClient.sharedDefault(app).executeGetNewUser(1, 1000, new Callback<NewUserResponse>() {
            @Override
            public void success(NewUserResponse r, Response response) {
                for (NewUserResponse.NewUserItem item : r.data) {
                    names.add(item.nickname);
                }
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> done[0]);
        return names;
    }
}
