/*
 * Builds the home tab: inflates a pull-to-refresh scroll layout, finds its widgets and starts four
 * independent REST requests whose callbacks fill the view. The requests cover a headline slider, a
 * promotion banner, a paged grid of new friends and a grid of special offers. The headline path
 * runs setInfoData, then setInfoPicData to build images and titles, then initViewPager to bind the
 * pager and draw its dots with showHeaderStatus. Tapping one of three title tabs calls
 * setUpTitleDisplay, which widens that title through shared static layout params and text. The
 * friend page number is static and moves with the More button and empty responses.
 */
package com.velberex.drink.UI;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.DrinkAdapter;
import com.velberex.drink.listen.DrinkViewPagerAdapter;
import com.velberex.drink.listen.TehAdapter;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.InfomationResponse;
import com.velberex.drink.struct.JyqTehResponse;
import com.velberex.drink.struct.NewUserResponse;
import com.velberex.drink.util.ConfigFile;
import com.velberex.drink.util.NullUtils;
import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A single onClick serves the shortcut images, the three title tabs and the More button, telling
 * them apart by view id.
 */
public class DrinkWineFragment2 extends Fragment implements View.OnClickListener {
    private ScrollView mScrollView;

    ImageView huaqdzImg;
    ImageView jianjcImg;
    ImageView quanjcImg;
    ImageView jiulImg;

    /**
     * Zero width with weight 1 makes the three titles share the row equally. setUpTitleDisplay
     * raises one weight to 2, so with 2:1:1 the chosen title takes half the row. These params are
     * static, so every instance of this fragment shares them.
     */
    private static LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.FILL_PARENT, 1);
    private static LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.FILL_PARENT, 1);
    private static LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
            0,
            LinearLayout.LayoutParams.FILL_PARENT, 1);

    private LinearLayout contentLayout;

    /**
     * Titles of the first three headlines, index-matched to the three title views. setInfoPicData
     * writes them and setUpTitleDisplay reads them; an empty string means that slot has no
     * headline.
     */
    private static String[] info = {"", "", ""};
    //资讯
    public static TextView infoOneTextView;
    public static TextView infoTwoTextView;
    public static TextView infoThreeTextView;

    /**
     * Filled by setInfoPicData with one ImageView per headline; initViewPager copies these into
     * the pager's page list.
     */
    private List<ImageView> viewPagerImg;

    private List<JyqTehResponse.TehItem> tehData;
    /**
     * Replaced with the server's list when page 1 of headlines arrives.
     */
    private List<InfomationResponse.ArticleItem> infoUpData;

    private TehAdapter tehAdapter;
    private ViewPager upImgViewPager;//顶部图片ViewPager滚动
    private List<View> upImgListView;
    private DrinkViewPagerAdapter upImgAdapter;
    /**
     * Row of dot indicators under the pager, rebuilt on each page change by showHeaderStatus.
     */
    private LinearLayout mHeaderStatus;

    LinearLayout mainLayout;
    /**
     * Shared with friendAdapter, so adding items here and calling notifyDataSetChanged shows them.
     * It is cleared whenever page 1 is answered.
     */
    private List<NewUserResponse.NewUserItem> friendData;
    private NotMoveGridView tiehGridView;

    private Button btnFriendMore;
    private NotMoveGridView friendGridView;


    /**
     * Pull-to-refresh wrapper; mScrollView is the plain ScrollView inside it.
     */
    private PullToRefreshScrollView mainScrollLayout;
    private static Dialog mLoading;
    private DrinkAdapter friendAdapter;

    /**
     * Static, so page counters are shared by every instance; init starts pFriend again at 1.
     */
    public static int pFriend =1;//最新朋友的请求页数
    /**
     * Only responses for page 1 are used by setInfoData's callback.
     */
    public static int pInfo =1;//资讯的请求页数

    /**
     * A page holding fewer than 9 items is taken as the last one, and a toast says so.
     */
    private int psFriend =9;//最新朋友的请求每页数量
    /**
     * Three per page matches the three title slots and the cap in setInfoPicData.
     */
    private int psInfo =3;//资讯的请求每页数量

    private boolean isInfoLoad = false;
    String label;//显示刷新时间

    /**
     * Inflating with a null parent means layout_* attributes on the XML root are not applied.
     * mainLayout has to be assigned before init, because every view lookup in initWidget goes
     * through it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = (LinearLayout)inflater.inflate(R.layout.pull_scrollview, null);
        mainScrollLayout = (PullToRefreshScrollView) mainLayout.findViewById(R.id.pull_scrollview);
        //设置滑动监听事件
        mainScrollLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Log.e("PullToRefreshBase", "onPullDownToRefresh---------------");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        mScrollView = mainScrollLayout.getRefreshableView();
        // init also casts the host activity to FragmentTab, so this fragment only works inside
        // that activity.
        init();

        // Shows the creation time as the last-updated label, with date and time both abbreviated.
        label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mainScrollLayout.setLastUpdatedLabel(label);

        return mainLayout;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.jianj_img:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.view_onlyalpha_click));
                // The article screen gets its slug from a static field, so the slug must be set
                // before startActivity. The next two cases follow the same pattern with other
                // slugs.
                MessageArticleFragment.slug = "jingjiuci";
                Intent intent = new Intent(getActivity(),
                        MessageArticleFragment.class);
                startActivity(intent);
                break;
            case R.id.quanj_img:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.view_onlyalpha_click));
                MessageArticleFragment.slug = "quanjiuci";
                Intent intent2 = new Intent(getActivity(),
                        MessageArticleFragment.class);
                startActivity(intent2);
                break;
            case R.id.duanz_img:
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.view_onlyalpha_click));
                MessageArticleFragment.slug = "huaquan";
                Intent intent3 = new Intent(getActivity(),
                        MessageArticleFragment.class);
                startActivity(intent3);
                break;
            case R.id.jiul_img:

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A missing token reads as "", so logged-out users go to LoginUserActivity,
                // without the click animation. Only a non-empty token opens WineCapacityActivity.
                String token = sp.getString("key_token", "");

                if (token.equals("")) {
                    Intent i = new Intent(getActivity(),
                            LoginUserActivity.class);
                    startActivity(i);
                } else {

                    v.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.view_onlyalpha_click));
                    startActivity(new Intent(getActivity(), WineCapacityActivity.class));
                }

                break;
            case R.id.info_one_title:
                setUpTitleDisplay(0);
                // Moves the pager only when it has that page. With fewer headlines the title
                // still expands, but the image stays put.
                if (upImgViewPager.getChildCount()>0) {
                    upImgViewPager.setCurrentItem(0);
                }
                break;
            case R.id.info_two_title:
                setUpTitleDisplay(1);
                if (upImgViewPager.getChildCount()>1) {
                    upImgViewPager.setCurrentItem(1);
                }
                break;
            case R.id.info_three_title:
                setUpTitleDisplay(2);
                // Unlike the two cases above, this one checks the adapter's count and guards
                // against the adapter being null. The adapter stays null until the headline
                // request succeeds.
                if (upImgViewPager.getAdapter() != null && upImgViewPager.getAdapter().getCount() > 2) {
                    upImgViewPager.setCurrentItem(2);
                }
                break;
            case R.id.list_wine_friend_btnmore:
                Log.w("drinkLog",  "click: btnFriendMore");
                // Moves to the next page of new friends and requests it.
                onClickBtnFriendMore();
                break;
            case R.id.layout_main_up_infomation_img:
                Log.w("drinkLog",  "click: infoImgView");
                break;

        }
    }

    /**
     * Order matters here. initWidget runs first because every request callback writes into the
     * widgets it finds, and the lists are created before the requests because the callbacks add to
     * them. The four requests run at the same time, so their callbacks may arrive in any order.
     */
    private void init() {

        ((FragmentTab) getActivity()).headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
        ((FragmentTab)getActivity()).setCommon_title("首页");


        initWidget();

        tehData = new ArrayList<JyqTehResponse.TehItem>();
        infoUpData =  new ArrayList<InfomationResponse.ArticleItem>();
        friendData =  new ArrayList<NewUserResponse.NewUserItem>();
        viewPagerImg = new ArrayList<ImageView>();
        pFriend = 1;

        // Headlines come first, then the promotion banner, friends and special offers; each one
        // fills its own part of the screen.
        setInfoData();

        setYhData();
        setFriendData();
        setTehData();
    }

    /**
     * 通过接口位资讯滚动图片控件赋值
     */
    private void initViewPager() {

        // The copy is needed because Java generics do not let a List<ImageView> be passed where
        // the adapter wants a List<View>.
        upImgListView = new ArrayList<View>();
        for (ImageView view : viewPagerImg) {
            upImgListView.add(view);
        }
        upImgAdapter = new DrinkViewPagerAdapter(upImgListView);

        upImgViewPager.setAdapter(upImgAdapter);
        upImgViewPager.setCurrentItem(0);
        showHeaderStatus(upImgListView.size(), 0);
        upImgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showHeaderStatus(upImgListView.size(), position);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initWidget() {


        jiulImg = (ImageView) mainLayout.findViewById(R.id.jiul_img);
        jiulImg.setOnClickListener(this);
        jianjcImg = (ImageView) mainLayout.findViewById(R.id.jianj_img);
        jianjcImg.setOnClickListener(this);
        quanjcImg = (ImageView) mainLayout.findViewById(R.id.quanj_img);
        quanjcImg.setOnClickListener(this);
        huaqdzImg = (ImageView) mainLayout.findViewById(R.id.duanz_img);
        huaqdzImg.setOnClickListener(this);


        infoOneTextView = (TextView) mainLayout.findViewById(R.id.info_one_title);
        infoTwoTextView = (TextView) mainLayout.findViewById(R.id.info_two_title);
        infoThreeTextView = (TextView) mainLayout.findViewById(R.id.info_three_title);
        upImgViewPager = (ViewPager)mainLayout.findViewById(R.id.up_info_viewpager);

        //适应title滚动
        mHeaderStatus = (LinearLayout)mainLayout.findViewById(R.id.head_status);

        tiehGridView = (NotMoveGridView)mainLayout.findViewById(R.id.list_wine_infomation_gridview);
        tiehGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The product id is handed over through default preferences under key_index rather
                // than in the intent. commit writes synchronously, so the value is stored before
                // the activity starts. tehAdapter is set whenever the grid has items to tap.
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getActivity());
                spf.edit().putInt("key_index", tehAdapter.getList().get(position).ar_id).commit();
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                startActivity(intent);
            }
        });

        btnFriendMore = (Button)mainLayout.findViewById(R.id.list_wine_friend_btnmore);
        friendGridView = (NotMoveGridView)mainLayout.findViewById(R.id.friend_gridview);

        infoOneTextView.setOnClickListener(this);
        infoTwoTextView.setOnClickListener(this);
        infoThreeTextView.setOnClickListener(this);

        btnFriendMore.setOnClickListener(this);
    }



    /**
     * 按钮事件的处理
     */
    private void onClickBtnInfoMore() {
        pInfo++;
        setInfoData();
    }
    /**
     * The page number is advanced before the request. If that page comes back empty, the callback
     * steps it back, so the next click asks for the same page again; for example, an empty page 3
     * returns pFriend to 2.
     */
    private void onClickBtnFriendMore() {
        pFriend++;
        setFriendData();
    }

    /**
     * Static, so it works on the static title views, which belong to whichever instance last ran
     * initWidget. All three titles are reset to bare numbers, then the chosen one gets its
     * headline text and weight 2. Any num other than 0 or 1 selects the third title. For num = 1
     * the weights become 1:2:1 and the middle title shows " 02 " plus info[1].
     */
    public static void setUpTitleDisplay(int num) {
        infoOneTextView.setText(" 01 ");
        infoTwoTextView.setText(" 02 ");
        infoThreeTextView.setText(" 03 ");

        if (num == 0) {
            lp0.weight = 2;
            lp1.weight = 1;
            lp2.weight = 1;
            infoOneTextView.setText(" 01 " + info[0]);
        } else if (num == 1) {
            lp0.weight = 1;
            lp1.weight = 2;
            lp2.weight = 1;
            infoTwoTextView.setText(" 02 " + info[1]);
        } else {
            lp0.weight = 1;
            lp1.weight = 1;
            lp2.weight = 2;
            infoThreeTextView.setText(" 03 " + info[2]);
        }

        // The same static param objects were changed above; setting them again makes each view lay
        // itself out with the new weights.
        infoOneTextView.setLayoutParams(lp0);
        infoTwoTextView.setLayoutParams(lp1);
        infoThreeTextView.setLayoutParams(lp2);
    }

    /**
     * 将接口获取的资讯生成滚动图片和标题
     */
    private void setInfoPicData(){

        // Builds at most three pager images: the loop breaks once j reaches 2 or the last item.
        // info[] gets the converted titles of those same items; the rest stay empty.
        Arrays.fill(info, "");
        for (int j = 0; j < infoUpData.size(); j++) {
            if (infoUpData.size() <= j || infoUpData.size() == 0) {
                Toast.makeText(getActivity(), "已经没有更多了哦", Toast.LENGTH_SHORT).show();
                break;
            }

            final InfomationResponse.ArticleItem itemInfo = infoUpData.get(j);
            ImageView imgTitle = new ImageView(getActivity());
            imgTitle.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty icon gets a placeholder drawable; otherwise Picasso loads the icon URL into
            // the image.
            if (itemInfo.icon.equals("")){
                imgTitle.setImageResource(R.drawable.herder_img_bg);
            }else {
                DrinkPicasso.with(getActivity().getApplicationContext())
                        .load(itemInfo.icon)
                        .into(imgTitle);
            }
            // itemInfo is final and declared per iteration, so each image opens ArticleView with
            // its own headline under the ARTICLE extra.
            imgTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("setOnClickListener", "img.setOnClickListener---------------");
                    Intent intent = new Intent(getActivity(), ArticleView.class);
                            intent.putExtra("ARTICLE", itemInfo);
                            startActivity(intent);
                }
            });

            viewPagerImg.add(imgTitle);
            if (j<3) {
                // Titles are stored after ConfigFile.ToDBC conversion, not as received.
                info[j] = ConfigFile.ToDBC(itemInfo.title);
            }

            // After the third or last item, the first title starts out expanded in text. The other
            // two show only their numbers until setUpTitleDisplay picks one.
            if (j >= 2 || j == infoUpData.size() - 1) {
                infoOneTextView.setText(" 01 " + info[0]);
                infoTwoTextView.setText(" 02 ");
                infoThreeTextView.setText(" 03 ");
                break;
            }
        }
    }

    /**
     * 实现最新朋友更多按钮事件
     *
     */
    private void setFriendData() {

        Log.w("drinkLog",  "显示信息：--setFriendData");
        RestAppClient.sharedDefault(getActivity())
                .executeGetNewUser(pFriend, psFriend, new Callback<NewUserResponse>() {

                    @Override
                    public void success(NewUserResponse newUserResponse, Response response) {
                        // The user may have left this screen before the answer came.
                        if (getActivity() == null) {
                            return;
                        }
                        // A page-1 answer replaces the list rather than adding to it, so starting
                        // over from page 1 does not duplicate friends.
                        if (pFriend == 1) {
                            friendData.clear();
                        }
                        if (newUserResponse.data != null) {
                            if (newUserResponse.data.size() > 0) {
                                if (friendData.size() > 0) {

                                    for (NewUserResponse.NewUserItem item : newUserResponse.data) {
                                        friendData.add(item);
                                    }
                                }else{
                                    // When nothing is held yet, the page is added to friendData,
                                    // which an adapter built for page 1 may already wrap.
                                    friendData.addAll(newUserResponse.data);
                                }
                                // For example, 5 items when 9 were asked for means no further
                                // pages, so the user is told there are no more.
                                if (newUserResponse.data.size() < psFriend) {
                                    Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                // An empty page undoes the increment made by onClickBtnFriendMore.
                                // Page 1 is never stepped below 1.
                                if (pFriend>1){
                                    pFriend--;
                                }

                                Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT).show();
                            }
                            // Runs whenever data is non-null, even if empty, so the grid is
                            // refreshed either way. A null data field leaves the grid untouched.
                            setEveFriendList();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w("drinkLog",  "显示信息：--" + error.getMessage());
                    }
                });
    }

    /**
     * 实现资讯信息列表请求
     * p表示页码，ps表示每页的数量
     *
     */
    private void setInfoData() {

        Log.w("drinkLog", "信息显示：--setInfoData");
        isInfoLoad = false;

        RestAppClient.sharedDefault(getActivity())
                .executeInfomation(0, "pj", pInfo, psInfo, new Callback<InfomationResponse>() {
                    @Override
                    public void success(InfomationResponse infomation, Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        isInfoLoad = true;
                        if (infomation.data != null) {
                            if (pInfo == 1) {
                                infoUpData = infomation.data;
                                setInfoPicData();
                                initViewPager();
                            }
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w("drinkLog",  "信息显示：--获取首页幻灯失败:" + error.getMessage());
                    }

                });
    }
    /**
     * 实现特惠信息请求
     *
     */
    private void setTehData() {

        Log.w("drinkLog", "信息显示：--setTehData");
        isInfoLoad = false;

        RestAppClient.sharedDefault(getActivity())
                .executeJyqTeh(new Callback<JyqTehResponse>() {
                    @Override
                    public void success(JyqTehResponse tehResponse, Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (tehResponse.data != null) {

                            tehAdapter = new TehAdapter(getActivity().getApplicationContext(), tehResponse.data);
                            tiehGridView.setAdapter(tehAdapter);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w("drinkLog",  "信息显示：--获取特惠失败:" + error.getMessage());
                    }

                });
    }

    /**
     * 实现优惠活动信息请求
     * p表示页码，ps表示每页的数量
     *
     */
    private void setYhData() {

        Log.w("drinkLog", "信息显示：--setYhData");
        isInfoLoad = false;

        RestAppClient.sharedDefault(getActivity())
                .executeInfomation(1, "pj", 1, 20, new Callback<InfomationResponse>() {
                    @Override
                    public void success(InfomationResponse infomation, Response response) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (infomation.message!=null) {
                            isInfoLoad = true;
                            mainLayout.findViewById(R.id.yh_ll).setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The tab index is passed in a static field, so it must be set
                                    // before the activity starts.
                                    ScoreActivity.tabNum = 1;
                                    Intent intent = new Intent(getActivity(),
                                            ScoreActivity.class);
                                    startActivity(intent);
                                }
                            });
                            ImageView th_img=(ImageView) mainLayout.findViewById(R.id.yh_img);
                            TextView view= (TextView) mainLayout.findViewById(R.id.yh_tv);
                            // An empty image leaves the view unchanged; a failed load shows
                            // user_default instead.
                            if (NullUtils.isNotEmpty(infomation.message.image)) {
                                DrinkPicasso.with(getActivity())
                                        .load(infomation.message.image)
                                        .error(R.drawable.user_default)
                                        .into(th_img);
                            }

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.w("drinkLog",  "信息显示：--获取优惠活动失败:" + error.getMessage());
                    }
                });
    }

    /**
     * 显示最新朋友列表
     *
     */
    private void setEveFriendList() {

        // The adapter is created for page 1, or for a later page when page 1 did not load. Later
        // pages rely on notifyDataSetChanged on that adapter.
        if (pFriend==1 || friendAdapter == null){
            friendAdapter = new DrinkAdapter(getActivity().getApplicationContext(), friendData);
            friendGridView.setAdapter(friendAdapter);
        }
        friendAdapter.notifyDataSetChanged();
        // A new listener replaces the previous one each time the list is refreshed.
        friendGridView.setOnItemClickListener(new FriendItemClickListener());
    }

    /**
     * 点击列表项跳转到圈子首页
     */
    class FriendItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            NewUserResponse.NewUserItem map = (NewUserResponse.NewUserItem) parent
                    .getItemAtPosition(position);
            // The user id is handed over in a static field on MyCircleActivity, which must be set
            // before the activity starts.
            MyCircleActivity.uid = map.user_id;
            Intent intent = new Intent(getActivity(), MyCircleActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * Draws one dot per page and marks the one at headNum as selected. With headsize 0 nothing
     * happens and any old dots stay. headNum is wrapped with modulo; for example, 3 pages and
     * position 4 select dot 1.
     */
    public void showHeaderStatus(int headsize, int headNum) {

        if (headsize != 0) {
            if (headsize != 1) {
                headNum = headNum % headsize;
            }
            // Old dots are removed first so redraws do not pile up.
            mHeaderStatus.removeAllViews();

            LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the gap between dots does not scale with screen density.
            // One params object is shared by all dots.
            llp.setMargins(17, 0, 17, 0);

            for(int i=0;i<headsize;i++){
                ImageView item = new ImageView(getActivity());
                item.setLayoutParams(llp);
                if(i==headNum){
                    item.setImageResource(R.drawable.top_news_selected);
                }else{
                    item.setImageResource(R.drawable.top_news_unselected);
                }
                mHeaderStatus.addView(item);
            }
        }

    }

    /**
     * Opens ArticleView for the tapped headline, passing the item under the same ARTICLE extra
     * that the pager images use.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            InfomationResponse.ArticleItem item = (InfomationResponse.ArticleItem) parent
                    .getItemAtPosition(position);
            Intent intent = new Intent(getActivity(), ArticleView.class);
            intent.putExtra("ARTICLE", item);
            startActivity(intent);
        }
    }


}
