/*
 * Shows friend news in a pull-to-refresh list, fetched in pages through RestAppClient. A pull-down
 * resets p to 1 and a pull-up increments it, and both then call loadData. loadData waits 700 ms on
 * a new thread and then calls setNetData. On success, a code-300 response from a user who is not
 * logged in opens the login screen. Otherwise the items are merged into friendItemList and the
 * adapter is rebuilt or notified. The handler then ends both refresh indicators and updates the
 * last-updated label. p, hasMoreData and friendItemList are state shared by the callbacks and the
 * handler.
 */
package com.velberex.drink.UI;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.MyCircleAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.FriendNewsResponse;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.DensityUtil;
import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CircleFriendActivity extends BaseActivity implements View.OnClickListener {

    private MyCircleAdapter adapter;
    private List<FriendNewsResponse.FriendNewsItem> friendItemList;
    String label;

    private Button writeBtn;

    private ImageView returnImg;

    private PullToRefreshListView friendList;

    private ListView mListView;

    /**
     * Starts true and is set true again when page 1 arrives. It becomes false once a response
     * holds fewer than ps items, and the handler passes it to the list.
     */
    private boolean hasMoreData = true;

    private int uid = -2;
    /**
     * Sent with each request. When it is 1, the success path clears the list and a new adapter is
     * built.
     */
    private int p = 1;
    /**
     * A response shorter than this ends paging. For example, 4 items against 10 sets hasMoreData
     * false. A final page of exactly 10 keeps it true until the next request returns 0 items.
     */
    private int ps = 10;

    private static final int REFRESH = 6;   //下拉
    private static final int LOAD = 7;      //上拉

    /**
     * Messaged after every rebuilt or notified list and after every failure, so neither refresh
     * indicator stays open on those paths.
     */
    private Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            friendList.onPullDownRefreshComplete();
            friendList.onPullUpRefreshComplete();
            friendList.setHasMoreData(hasMoreData);
            label = DateUtils.formatDateTime(CircleFriendActivity.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            friendList.setLastUpdatedLabel(label);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_wine_circle);
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_data_return_img:
                returnBack();
                break;
            case R.id.list_circle_btn_write:
                Intent intent = new Intent(CircleFriendActivity.this, WriteNewsActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }

    private void init() {
        friendList = (PullToRefreshListView) findViewById(R.id.circle_friend_list);
        //控制下拉上拉
        friendList.setPullLoadEnabled(false);
        friendList.setScrollLoadEnabled(true);
        mListView = friendList.getRefreshableView();
        // Converts 1 dp to pixels so the divider looks the same at any screen density.
        mListView.setDividerHeight(DensityUtil.dip2px(this, 1f));
        friendList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the success path clear the old items and rebind the
                // adapter.
                p = 1;
                loadData(REFRESH);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request goes out. The failure callback steps it back.
                p++;
                loadData(LOAD);
            }
        });

        label = DateUtils.formatDateTime(CircleFriendActivity.this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        friendList.setLastUpdatedLabel(label);

        returnImg = (ImageView) findViewById(R.id.user_data_return_img);
        writeBtn = (Button) findViewById(R.id.list_circle_btn_write);
        friendItemList = new ArrayList<>();
        returnImg.setOnClickListener(this);
        writeBtn.setOnClickListener(this);

        // First load, with p still at its initial value of 1.
        loadData(REFRESH);
    }

    private void setNetData() {
        RestAppClient.sharedDefault(getApplicationContext()).executeGetFriendNews(uid, p, ps, new Callback<FriendNewsResponse>() {
            @Override
            public void success(FriendNewsResponse friendNewsResponse, Response response) {
                Log.w("drinkLog", "circleNet OK");
                // In this case the list and the indicators are left untouched, and only the login
                // screen opens.
                if (friendNewsResponse.code == 300 && !ConfigFile.isLoginUser) {
                    Toast.makeText(getApplicationContext(), "请登录", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CircleFriendActivity.this, LoginUserActivity.class);
                    startActivity(intent);
                }else if (friendNewsResponse.data != null) {
                    if (p == 1) {
                        friendItemList.clear();
                        hasMoreData = true;
                    }
                    //填充数据
                    if (friendNewsResponse.data.size() > 0) {
                        // An empty list takes the response's own list object, so later pages are
                        // appended to that object.
                        if(friendItemList.size() == 0){
                            friendItemList = friendNewsResponse.data;
                        }else {
                            for (FriendNewsResponse.FriendNewsItem item : friendNewsResponse.data) {
                                friendItemList.add(item);
                            }
                        }
                    }
                    // Checked on every non-null response, including empty ones: 0 items is also
                    // fewer than ps.
                    if(friendNewsResponse.data.size() < ps){
                        hasMoreData = false;
                    }
                    setListView(friendNewsResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog", "circleNet Error " + error.getMessage());
                Toast.makeText(CircleFriendActivity.this, "动态获取失败", Toast.LENGTH_SHORT).show();
                // A failed pull-up asks for the same page next time; the indicators end either way.
                if (p > 1) {
                    // Only pull-ups are rolled back, because p is already at its minimum of 1
                    // after a pull-down.
                    p--;
                }
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }

    //点击返回来的时候  把状态还原成初始值
    private void returnBack() {
        // Clearing the flag means a later code-300 response sends the user to login again.
        ConfigFile.isLoginUser = false;
        super.onBackPressed();
    }
    //设置listView 填充列表
    private void setListView(FriendNewsResponse friendNewsResponse) {
        setListInfo(friendNewsResponse);
    }

    private void setListInfo(FriendNewsResponse friendNewsResponse) {
        // A new adapter is built for page 1, or when none exists yet, over the list chosen above.
        // Later pages only notify the existing adapter.
        if(p == 1 || adapter == null){
            adapter = new MyCircleAdapter(CircleFriendActivity.this, friendItemList,friendNewsResponse);
            mListView.setAdapter(adapter);
        }

        // Needed for appended pages, where the same list grew but no new adapter was set.
        adapter.notifyDataSetChanged();
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    private void loadData(final int what) {
        // Each call starts its own thread. If the sleep is interrupted, the stack trace is printed
        // and the request still goes out.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setNetData();
            }
        }).start();
    }



}
