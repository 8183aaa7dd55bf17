/*
 * Checks rules that need no screen, or only one: text conversions and digests, the object cache
 * keyed by strings, the profile's place label and the place.json copy it stores, the discount
 * shown by the specials adapter, and the product service's filters and paging. The service tests
 * call RestAppClient with a Callback and store the answer in a one-element array. They then poll
 * with waitUntil until it is set, so each check runs on the finished response.
 */
package com.velberex.drink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.velberex.drink.UI.UserDataActivity;
import com.velberex.drink.listen.MD5Util;
import com.velberex.drink.listen.TehAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.JyqTehResponse;
import com.velberex.drink.struct.ProductResponse;
import com.velberex.drink.struct.UserResponse;
import com.velberex.drink.util.CacheUtil;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.Util;

import org.junit.Test;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RulesTest extends AppTest {

    /** Half-width conversion, e-mail check, blank removal and MD5 digests. */
    @Test
    public void textRules() {
        assertEquals("ABCxyz019!~ , 中文￥\uFF5F", ConfigFile.ToDBC("ＡＢＣｘｙｚ０１９！～\u3000，\u0020中文￥\uFF5F"));
        assertNull(ConfigFile.ToDBC(null));
        for (String good : new String[] {"alice@example.com", "a.b+c_1@mail.qq.com.cn"}) {
            assertTrue(good, Util.isEmail(good));
        }
        for (String bad : new String[] {"", "alice", "alice@", "@example.com", "a b@example.com", "alice@@example.com"}) {
            assertFalse(bad, Util.isEmail(bad));
        }
        // Spaces, tabs, carriage returns and line feeds are all removed, and the Chinese
        // characters stay in place.
        assertEquals("ab小艾cd", Util.replaceBlank(" a b\t小艾\r\nc d \n"));
        // The digests are lowercase 32-digit hex. The non-ASCII input also pins down which
        // character encoding the digest is taken over.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.string2MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.string2MD5(""));
        assertEquals("bb8eafd914c8853a4b8622343c51484a", MD5Util.string2MD5("小艾"));
    }

    /** Objects read back under their token; other keys give null; any characters work as key. */
    @Test
    public void cacheKeepsObjectsByKey() {
        UserResponse.UserData user = new UserResponse.UserData();
        user.token = "tok-rules-1";
        user.user_id = 7;
        user.nickname = "规则";
        // The key "a/b:c" holds a slash and a colon, so storage must work even with path-like
        // characters in a key.
        CacheUtil.saveObject(user, user.token, app);
        CacheUtil.saveObject("odd", "a/b:c", app);
        UserResponse.UserData back = (UserResponse.UserData) CacheUtil.readObject("tok-rules-1", app);
        // Comparing the three fields as one list shows every field of both objects in a single
        // failure message.
        assertEquals(Arrays.asList("tok-rules-1", 7, "规则"), Arrays.asList(back.token, back.user_id, back.nickname));
        assertNull(CacheUtil.readObject("tok-rules-2", app));
        assertEquals("odd", CacheUtil.readObject("a/b:c", app));
    }

    /** The profile loads place.json into key_place and shows alice's district as "北京  东城区". */
    @Test
    public void profileShowsParentAndChildPlace() throws Exception {
        signIn("alice", "123456");
        UserDataActivity screen = start(UserDataActivity.class, null);
        TextView place = (TextView) screen.findViewById(R.id.user_data_weizhi);
        // The label is filled only once the place data has loaded, so the test waits for any text
        // before comparing.
        waitUntil(() -> place.getText().length() > 0);
        // Province and district are joined by two spaces, and trim drops any padding around them.
        assertEquals("北京  东城区", place.getText().toString().trim());
        InputStream in = app.getAssets().open("place.json");
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string.
        String asset = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The stored key_place value must equal the asset's full text.
        assertEquals(asset, PreferenceManager.getDefaultSharedPreferences(app).getString("key_place", ""));
    }

    /** A special offer shows its price and its discount in tenths. */
    @Test
    public void specialShowsPriceAndDiscount() {
        JyqTehResponse.TehItem item = new JyqTehResponse.TehItem();
        item.ar_thumb = "";
        item.price = 68;
        item.price1 = 80;
        View row = new TehAdapter(app, Collections.singletonList(item)).getView(0, null, null);
        assertEquals("￥68.0", ((TextView) row.findViewById(R.id.list_wine_infomation_item_txt_title)).getText().toString());
        // The discount is price over price1 in tenths: 68 / 80 = 0.85, shown as 8.5 折.
        assertEquals("8.5 折", ((TextView) row.findViewById(R.id.list_wine_infomation_item_article)).getText().toString());
    }

    /** The product list filters by category, price bounds and origin, and pages; specials are discounted ones. */
    @Test
    public void productPagesFiltersAndSpecials() {
        // The arguments are slug, max, min, place, page and page size. The calls pass -1 for a
        // price bound they leave open and "" for no category or origin.
        assertEquals(Arrays.asList(13, 14), products("pijiu", -1, -1, "", 1, 10));
        // Here max is 100 and min is 60, so only hongjiu products priced between those bounds come
        // back.
        assertEquals(Arrays.asList(2, 3, 4, 6, 8), products("hongjiu", 100, 60, "", 1, 10));
        // With only a maximum of 8 and no category, only the two cheapest products remain.
        assertEquals(Arrays.asList(13, 14), products("", 8, -1, "", 1, 10));
        assertEquals(Arrays.asList(15, 17, 18), products("", -1, 398, "", 1, 10));
        assertEquals(Arrays.asList(1, 8), products("hongjiu", -1, -1, "法国", 1, 10));
        // Page 2 of size 10 holds only the last two hongjiu products, so page 3 is an empty list
        // rather than a failure.
        assertEquals(Arrays.asList(11, 12), products("hongjiu", -1, -1, "", 2, 10));
        assertEquals(Collections.emptyList(), products("hongjiu", -1, -1, "", 3, 10));
        final JyqTehResponse[] teh = new JyqTehResponse[1];
        RestAppClient.sharedDefault(app).executeJyqTeh(new Callback<JyqTehResponse>() {
            @Override
            public void success(JyqTehResponse r, Response response) {
                teh[0] = r;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> teh[0] != null);
        List<Integer> ids = new ArrayList<Integer>();
        for (JyqTehResponse.TehItem t : teh[0].data) {
            // Every special must sell below its old price.
            assertTrue(t.price < t.price1);
            ids.add(t.ar_id);
        }
        // The ids must come back in exactly this order.
        assertEquals(Arrays.asList(1, 2, 5, 9, 14, 15, 18), ids);
    }

    /**
     * Collects the product ids of one page in response order. A failure throws AssertionError from
     * the callback instead of leaving the wait to run on.
     */
    private List<Integer> products(String slug, int max, int min, String place, int p, int ps) {
        final ProductResponse[] answer = new ProductResponse[1];
        RestAppClient.sharedDefault(app).executeGetProductList(slug, max, min, place, p, ps, new Callback<ProductResponse>() {
            @Override
            public void success(ProductResponse r, Response response) {
                answer[0] = r;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        waitUntil(() -> answer[0] != null);
        List<Integer> ids = new ArrayList<Integer>();
        for (ProductResponse.ProductItem item : answer[0].data) {
            ids.add(item.ar_id);
        }
        return ids;
    }
}
