/*
 * Lists the drinking texts for the category named by the static slug. It titles the screen from
 * slug, fetches the texts of that slug from the server and, when the answer carries data, shows
 * them through MessageListViewAdapter. Because slug is static, it is read as whatever value was
 * written last, so the caller must set it before each start.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.listen.MessageListViewAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.ArticleResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity, despite its name: the drinking texts of the category in slug.
 */
public class MessageArticleFragment extends BaseActivity implements View.OnClickListener {
    /** Written by the caller before every start: "jingjiuci", "quanjiuci" or "huaquan". */
    public static String slug;

    /**
     * Filled only from the success callback, so it stays empty until the server answers.
     */
    private ListView articleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_article);
        findViewById(R.id.user_data_return_img).setOnClickListener(this);
        articleList = (ListView) findViewById(R.id.message_article_list);

        TextView title = (TextView) findViewById(R.id.user_tv);
        // Any other slug leaves the title the layout gives.
        if ("jingjiuci".equals(slug)) {
            title.setText("敬酒词");
        } else if ("quanjiuci".equals(slug)) {
            title.setText("劝酒词");
        } else if ("huaquan".equals(slug)) {
            title.setText("划拳");
        }

        // Only toasts have a target (elders, leaders, friends); index 0 hides that line.
        final int index = "jingjiuci".equals(slug) ? 1 : 0;
        RestAppClient.sharedDefault(this).executeGetArticle(slug, new Callback<ArticleResponse>() {
            @Override
            public void success(ArticleResponse articleResponse, Response response) {
                // A null data list leaves the list empty, and failure only logs, so either way the
                // screen shows no rows.
                if (articleResponse.data != null) {
                    // Uses the index fixed before the request, so a slug of "quanjiuci" gives 0
                    // for every row.
                    articleList.setAdapter(new MessageListViewAdapter(MessageArticleFragment.this,
                            articleResponse.data, index));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog", "executeGetArticle Error " + error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_data_return_img:
                super.onBackPressed();
                break;
        }
    }
}
