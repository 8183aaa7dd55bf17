/*
 * Lists the articles of one category chosen on the previous screen, with pull-down refresh and
 * scroll-to-load paging. The category slug and title arrive through the static fields slug and
 * ca_title, which must be set before the activity starts. onCreate sets up the pull-to-refresh
 * list and loads page 1; each later refresh or load goes through loadData, which waits briefly on
 * a background thread and then calls getJwhByCategory. The callback merges the page into
 * articleList, binds or updates the adapter, and posts a Handler message that ends the refresh
 * indicators and updates the last-updated label.
 */
package com.velberex.drink.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.listen.InfomationAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.InfomationResponse;
import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JwhListActivity extends BaseActivity implements View.OnClickListener {
    ImageView user_data_return_img;
    TextView user_tv;
    private static final int REFRESH = 0;
    private static final int LOAD = 1;
    /**
     * Becomes false once a page returns fewer than psInfo items; passed to the list view so it
     * stops offering further loads.
     */
    private boolean hasMoreData = true;
    private List<InfomationResponse.ArticleItem> articleList; // 品牌文化资讯
    private ListView mListView;
    private PullToRefreshListView articleListView; // 品牌文化资讯
    private InfomationAdapter adapter;
    /**
     * 1-based page number; pull-down resets it to 1 and a load increments it before the request.
     */
    private int pInfo = 1;
    private int psInfo = 10;
    private boolean isInfoLoad = false;
    private TextView clickTxtView;
    /**
     * Written by the launching screen before this activity starts; slug is read on every request
     * and ca_title once in init.
     */
    public static String slug = null;
    public static String ca_title = null;
    String label;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_jwh_cat);
        articleListView = (PullToRefreshListView) findViewById(R.id.list_product_list);
        // More pages load by scrolling to the end rather than by pulling up, since pull-load is
        // off and scroll-load on.
        articleListView.setPullLoadEnabled(false);
        articleListView.setScrollLoadEnabled(true);
        mListView = articleListView.getRefreshableView();

        articleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page, so the callback clears the list and builds a fresh
                // adapter.
                pInfo = 1;
                loadData(REFRESH);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request so it asks for the next page; a failed request steps
                // it back.
                pInfo++;
                loadData(LOAD);
            }
        });
        label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        articleListView.setLastUpdatedLabel(label);
        user_data_return_img = (ImageView) findViewById(R.id.user_data_return_img);
        user_data_return_img.setOnClickListener(this);
        user_tv = (TextView) findViewById(R.id.user_tv);
        init();

        getJwhByCategory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.user_data_return_img:
                super.onBackPressed();
                break;
        }
    }

    private void getJwhByCategory() {
        Log.w("drinkLog", "信息显示：--setInfoData");
        isInfoLoad = false;

        RestAppClient.sharedDefault(this).executeInfomation(0, slug, pInfo, psInfo, new Callback<InfomationResponse>() {
            @Override
            public void success(InfomationResponse infomation, Response response) {

                isInfoLoad = true;
                Log.w("drinkLog", "成功获取商品列表");
                // A first-page response clears old items and turns paging back on before merging.
                if(pInfo == 1){articleList.clear(); hasMoreData = true;}
                if(infomation.data != null){
                    if (infomation.data.size() > 0) {

                        // When the list is empty the response's list is taken over directly;
                        // otherwise its items are appended in order.
                        if(0 == articleList.size()){

                            articleList = infomation.data;
                        }else {
                            for (InfomationResponse.ArticleItem item : infomation.data) {
                                articleList.add(item);
                            }
                        }
                    }
                    // With psInfo 10, a page of 7 items turns paging off, while a page of exactly
                    // 10 leaves it on and one more load is tried.
                    if (infomation.data.size() < psInfo) {
                        hasMoreData = false;
                    }
                    setArticleList();
                } else {
                    // A null data field still ends the indicators, without touching the list or
                    // adapter.
                    handler.sendMessage(handler.obtainMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {

                Log.w("drinkLog", "信息显示：--获取失败infoData:" + error.getMessage());
                // A failed load asks for the same page next time; the indicators end either way.
                if (pInfo > 1) {
                    pInfo--;
                }
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }
    /**
     * Must run before the first request because the callback clears and appends to articleList.
     */
    private void init() {

        articleList = new ArrayList<>();
        user_tv.setText(ca_title);
    }

    private void setArticleList() {
        // Only page 1 creates the adapter; later pages notify the existing one, which holds the
        // same articleList the items were appended to.
        if(pInfo == 1){
            adapter = new InfomationAdapter(JwhListActivity.this, articleList);
            mListView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        // Set again after every page; a tap sends the tapped article to ArticleView as the ARTICLE
        // extra.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(JwhListActivity.this, ArticleView.class);
                intent.putExtra("ARTICLE", articleList.get(i));
                startActivity(intent);
            }
        });
        // Sent after the adapter update so the indicators stop only once the new items are in
        // place.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there; success, null
     * data and failure each send it one message, so every request ends the indicators.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            articleListView.onPullDownRefreshComplete();
            articleListView.onPullUpRefreshComplete();
            articleListView.setHasMoreData(hasMoreData);
            label = DateUtils.formatDateTime(JwhListActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            articleListView.setLastUpdatedLabel(label);
        }
    };

    private void loadData(int what){

        // The 700 ms wait runs off the main thread so the refresh animation keeps playing; an
        // interrupt is printed and the request is still made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                getJwhByCategory();
            }
        }).start();
    }
}
