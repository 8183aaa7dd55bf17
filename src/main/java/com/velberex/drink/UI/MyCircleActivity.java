/*
 * Shows a user's circle: a profile header (head image, nickname, status) above a paged,
 * pull-to-refresh list of news items, for either the signed-in user or a friend chosen through the
 * static uid. Each onResume checks for a stored token and either opens the login screen or fetches
 * the user info, which resets to page 1 and starts a list load. loadData waits on a worker thread,
 * then getData requests page p of ps items and merges the result into myData. setData and the
 * failure path both post to handler, which stops the refresh indicators and stamps the update
 * time. The page counter p, hasMoreData and myData are shared across all of these steps.
 */
package com.velberex.drink.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.MyCircleAdapter;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.FriendNewsResponse;
import com.velberex.drink.struct.PlaceJson;
import com.velberex.drink.struct.UserInfoResponse;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.DensityUtil;
import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCircleActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Static, so the value is shared by every instance and outlives this one; -1 selects the
     * signed-in user's own circle, any other value a friend's, and it is read by init,
     * clickTitleImg, getUserInfo and getData.
     */
    public static int uid = -1;// 表示默认是用户自己uid
    // 顶部布局
    LinearLayout header_ll;
    private ImageView titleImg;
    private TextView titleText;
    private ImageView returnImg;
    // 头部图片
    private ImageView userImg;
    private TextView userNameEdit;
    private TextView userWriteEdit;
    private Bitmap bitmap;
    private MyCircleAdapter adapter;
    private ListView mListView;
    // listview列表数据
    private List<FriendNewsResponse.FriendNewsItem> myData;
    private PullToRefreshListView mPullToRefreshListView;
    private List<PlaceJson> placeJsonList = new ArrayList<PlaceJson>();

    private static final int REFRESH = 6;
    private static final int LOAD = 7;
    private static final int UPLOAD_FAILD = 5;
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    private static final String PHOTO_FILE_NAME = "newFile.jpg";
    private File tempFile;

    String label;

    private boolean hasMoreData = true;

    /**
     * Stays false until the first resume without a token sends the user to the login screen; a
     * second tokenless resume then closes this screen instead of opening login again.
     */
    private boolean isLoginState = false;// 判断是否是从登陆页面进来的

    /**
     * Page number, starting at 1; pull-down resets it, pull-up increments it, and a failed request
     * steps it back.
     */
    private int p = 1;
    // 每页请求多少圈子数据
    private int ps = 10;

    /**
     * Built on the main thread when the activity is constructed, so handleMessage runs there;
     * message contents are ignored, and every message ends both refresh animations and pushes the
     * current hasMoreData to the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mPullToRefreshListView.onPullDownRefreshComplete();
            mPullToRefreshListView.onPullUpRefreshComplete();
            mPullToRefreshListView.setHasMoreData(hasMoreData);

            label = DateUtils.formatDateTime(MyCircleActivity.this,
                    System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                            | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);

            // 更新最后刷新时间
            mPullToRefreshListView.setLastUpdatedLabel(label);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_my_circle);

        titleImg = (ImageView) findViewById(R.id.my_circle_title_img);
        titleText = (TextView) findViewById(R.id.my_circle_title);

        // 下面是初始化头部控件
        header_ll = (LinearLayout) getLayoutInflater().inflate(
                R.layout.layout_my_circle_header, null);
        userImg = (ImageView) header_ll.findViewById(R.id.my_circle_img);
        userNameEdit = (TextView) header_ll
                .findViewById(R.id.my_circle_user_name);
        userWriteEdit = (TextView) header_ll
                .findViewById(R.id.my_circle_user_write);

        titleImg.setOnClickListener(this);

        returnImg = (ImageView) findViewById(R.id.my_circle_return_img);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.my_circle_list);
        mPullToRefreshListView.setPullLoadEnabled(false);
        mPullToRefreshListView.setScrollLoadEnabled(true);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Converts 1dp to pixels so the divider keeps the same physical thickness on every screen
        // density.
        mListView.setDividerHeight(DensityUtil.dip2px(this, 1.0F));
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down always restarts from the first page; getData clears myData
                        // when it sees p == 1.
                        p = 1;
                        loadData(REFRESH);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Advances before the request so getData fetches the next page; on failure
                        // it is decremented again, e.g. 3 drops back to 2 and the next pull-up
                        // asks for 3 again.
                        p++;
                        loadData(LOAD);

                    }
                });

        // Label for LastUpdateTime
        label = DateUtils.formatDateTime(MyCircleActivity.this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);

        mPullToRefreshListView.setLastUpdatedLabel(label);

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mListView.addHeaderView(header_ll);

        // Starts empty with a blank response so the list can be shown before any network data
        // arrives.
        myData = new ArrayList<FriendNewsResponse.FriendNewsItem>();

        FriendNewsResponse friendNewsResponse = new FriendNewsResponse();

        // adapter 赋值
        adapter = new MyCircleAdapter(MyCircleActivity.this, myData,
                friendNewsResponse);

        // listview 显示
        mListView.setAdapter(adapter);

        returnImg.setOnClickListener(this);

        init();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the login screen, so the header and the
        // first page are reloaded each time the screen comes back.
        checkUserState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_circle_return_img:
                returnBack();
                break;
            case R.id.my_circle_title_img:
                clickTitleImg();
                break;
        }
    }

    private void clickTitleImg() {
        // Own circle: the title image opens the news editor; a friend's circle: it sends an
        // add-friend request for that uid.
        if (-1 == uid) {
            Intent mIntent = new Intent(MyCircleActivity.this,
                    WriteNewsActivity.class);
            startActivity(mIntent);
        } else {
            RestAppClient.sharedDefault(MyCircleActivity.this)
                    .executeAddFriend(uid,
                            new Callback<IOResponseBase>() {

                                @Override
                                public void success(IOResponseBase result,
                                        Response response) {
                                    // Code 1 means added, 601 already a friend, 600 missing uid,
                                    // as the toasts state; other codes show nothing.
                                    if (result.code == 1) {
                                        Toast.makeText(MyCircleActivity.this,
                                                "成功添加该好友", Toast.LENGTH_SHORT)
                                                .show();
                                    } else if (result.code == 601) {
                                        Toast.makeText(MyCircleActivity.this,
                                                "该好友已存在", Toast.LENGTH_SHORT)
                                                .show();
                                    } else if (result.code == 600) {
                                        Toast.makeText(MyCircleActivity.this,
                                                "需要好友UID", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Toast.makeText(MyCircleActivity.this,
                                            "添加好友失败", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            });
        }

    }

    private void init() {
        if (uid == -1) {
            titleText.setText("我的圈子");
            titleImg.setImageResource(R.drawable.pic_103);
        } else {
            titleText.setText("好友的圈子");
            titleImg.setImageResource(R.drawable.pic_105);
        }

    }

    private void checkUserState() {

        // A missing or empty token counts as logged out.
        String key_token = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("key_token", null);

        if (TextUtils.isEmpty(key_token)) {
            // Example: first resume with no token sets the flag and opens login; if the user comes
            // back still without a token, the next resume leaves this screen.
            if (isLoginState) {
                returnBack();
            } else {
                isLoginState = true;
                Toast.makeText(this, "请登录", Toast.LENGTH_SHORT).show();
                Intent mIntent = new Intent(this, LoginUserActivity.class);
                startActivity(mIntent);
            }
        } else {
            getUserInfo();
        }
    }

    // 获取用户信息
    private void getUserInfo() {

        RestAppClient.sharedDefault(this).executeGetUserInfo(uid,
                new Callback<UserInfoResponse>() {

                    @Override
                    public void success(UserInfoResponse userInfoResponse, Response response) {
                        if (userInfoResponse.data != null) {
                            // The head image URL carries ConfigFile.headTime, so the request URL
                            // changes whenever that value changes.
                            DrinkPicasso
                                    .with(MyCircleActivity.this)
                                    .load(RestAppClient.serverUrl()
                                            + "/Statics/UserHead?uid="
                                            + userInfoResponse.data.user_id
                                            + "&headtime="
                                            + ConfigFile.headTime)

                                    .into(userImg);
                            userNameEdit.setText(userInfoResponse.data.nickname + "");
                            userWriteEdit.setText(userInfoResponse.data.status);
                            // A successful profile load resets paging and loads the first page;
                            // when data is null neither the header nor the list is updated.
                            p = 1;
                            loadData(1);// 请求网络数据
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MyCircleActivity.this, "用户信息获取失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // 获取listview的数据,显示
    private void getData() {

        // The application context is passed, so the client does not hold on to this activity.
        RestAppClient.sharedDefault(getApplicationContext()).executeGetFriendNews(
                uid, p, ps, new Callback<FriendNewsResponse>() {

                    @Override
                    public void success(FriendNewsResponse friendNewsResponse, Response response) {

                        Log.w("drinkLog", "circleNet OK");

                        // A first-page response replaces the list and re-enables loading more.
                        if (p == 1) {
                            myData.clear();
                            hasMoreData = true;
                        }

                        if (friendNewsResponse.data != null) {
                            if (friendNewsResponse.data.size() > 0) {
                                // When the list is empty the response list itself becomes myData
                                // rather than being copied; setData then builds a new adapter on
                                // this list for page 1.
                                if (myData.size() == 0) {
                                    myData = friendNewsResponse.data;
                                } else {
                                    for (int i = 0; i < friendNewsResponse.data.size(); i++) {
                                        myData.add(friendNewsResponse.data.get(i));
                                    }
                                }

                            }

                            // A short page ends paging: with ps = 10, a response of 7 items sets
                            // hasMoreData to false, which the handler passes to the list.
                            if (friendNewsResponse.data.size() < ps) {
                                // 已经无更多数据
                                hasMoreData = false;
                            }
                            setData(friendNewsResponse);

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w("drinkLog", "circleNet Error " + error.getMessage());
                        Toast.makeText(MyCircleActivity.this, "动态获取失败",
                                Toast.LENGTH_SHORT).show();
                        // Page 1 is never decremented, so p stays at least 1.
                        if (p > 1) {
                            p--;
                        }
                        // Still signals the handler so the refresh indicators stop even though no
                        // data arrived.
                        handler.sendMessage(handler.obtainMessage());
                    }
                });
    }

    // 给listView设置数据
    private void setData(FriendNewsResponse news) {
        // For page 1 a fresh adapter is bound because myData may now be a different list object
        // than the one the old adapter holds; later pages append to that same list, so notifying
        // is enough.
        if (p == 1) {
            adapter = new MyCircleAdapter(MyCircleActivity.this, myData, news);
            mListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    private void returnBack() {
        // 回退到上一个Acitivity
        super.onBackPressed();
    }

    // 加载数据
    private void loadData(final int what) {
        // Delays each request by 700 ms on a separate thread so the main thread is not blocked;
        // getData is then called from that worker thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(700);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                getData();

            }
        }).start();
    }
}
