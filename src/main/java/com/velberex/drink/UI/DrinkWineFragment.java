/*
 * Builds a home screen inside a pull-to-refresh scroll view by stacking four inflated sections: a
 * headline pager with three numbered titles, a grid of special items, a promotion banner and a
 * paged grid of new users. init and each pull-down refresh reset the lists and the friend page,
 * then start four Retrofit requests whose callbacks fill their own section when they arrive,
 * without waiting for one another. The title views, headline texts, title layout params and page
 * counters are static, so every instance and the static setUpTitleDisplay share them. Each success
 * callback returns early once the fragment has no activity.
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
import android.widget.GridView;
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
 * Clicks on the four shortcut images, the three numbered titles and the more-friends button all
 * arrive at onClick and are told apart by view id.
 */
public class DrinkWineFragment extends Fragment implements View.OnClickListener {
	private ScrollView mScrollView;
	private LinearLayout contentLayout;
	ImageView jiulImg,jianjcImg,quanjcImg,huaqdzImg;
	private LinearLayout mainInfoLayout,tiehLayout,youhLayout,friendLayout;

	public static TextView infoOneTextView;//一列标题中第一个
	public static TextView infoTwoTextView;
	public static TextView infoThreeTextView;
	/**
	 * Zero width with weight 1 lets the three titles split the row by weight; setUpTitleDisplay
	 * changes these shared objects so the selected title gets weight 2, half the row against a
	 * quarter each.
	 */
	private static LinearLayout.LayoutParams lp0 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	private static LinearLayout.LayoutParams lp1 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	private static LinearLayout.LayoutParams lp2 =  new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
	/**
	 * Headlines for titles 01 to 03 by index; setInfoPicData clears and refills it, and
	 * setUpTitleDisplay appends the selected entry to its title.
	 */
	private static String[] info = {"", "", ""};
	private Button btnFriendMore;
	private NotMoveGridView friendGridView;
	/**
	 * Being static, these counters outlive the fragment view; setInfoData only builds the pager
	 * when pInfo is 1.
	 */
	public static int pFriend = 1;//好友当前页
	public static int pInfo = 1;//首页信息当前页
	private int psFriend = 9;//每页几条好友
	private int psInfo = 3;//每页几条首页信息
	private boolean isInfoLoad = false;

	private GridView tiehGridView;
	private DrinkAdapter friendAdapter;
	private TehAdapter tehAdapter;
	private List<NewUserResponse.NewUserItem> friendData;
	private List<InfomationResponse.ArticleItem> infoUpData;
	private List<JyqTehResponse.TehItem> tehData;

	private PullToRefreshScrollView mainScrollLayout;
	private static Dialog mLoading;
	private ViewPager upImgViewPager;
	private DrinkViewPagerAdapter upImgAdapter;
	private List<ImageView> viewPagerImg;
	private LinearLayout mHeaderStatus;
	private List<View> upImgListView;
	String label;
	
	/**
	 * Inflates the sections without a parent and stacks them in one vertical layout, because the
	 * refreshable ScrollView accepts only one direct child; the pull-to-refresh wrapper is
	 * returned as the root view.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		mainInfoLayout = (LinearLayout)inflater.inflate(R.layout.layout_main_up_infomation, null);
		tiehLayout =  (LinearLayout)inflater.inflate(R.layout.list_wine_infomation, null);
		youhLayout =  (LinearLayout)inflater.inflate(R.layout.home_youh_infomation, null);
		friendLayout =  (LinearLayout)inflater.inflate(R.layout.list_wine_friend, null);

		mainScrollLayout = new PullToRefreshScrollView(getActivity());
		mainScrollLayout.setPullLoadEnabled(false);
		mainScrollLayout.setScrollLoadEnabled(true);
		mainScrollLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Fresh lists replace the old ones so reloaded data do not mix with earlier pages;
				// the friend grid keeps its old adapter until setEveFriendList builds a new one
				// for page 1.
				tehData = new ArrayList<JyqTehResponse.TehItem>();
				infoUpData = new ArrayList<InfomationResponse.ArticleItem>();
				friendData = new ArrayList<NewUserResponse.NewUserItem>();
				viewPagerImg = new ArrayList<ImageView>();
				pFriend = 1;
				setInfoData();
				setYhData();
				setFriendData();
				setTehData();
				label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				mainScrollLayout.setLastUpdatedLabel(label);
				// The refresh is marked complete straight away, while the four requests may still
				// be running, so the indicator never waits for their answers.
				mainScrollLayout.onPullDownRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {}
		});

		mScrollView = mainScrollLayout.getRefreshableView();
		contentLayout = new LinearLayout(getActivity());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.addView(mainInfoLayout);
		contentLayout.addView(tiehLayout);
		contentLayout.addView(youhLayout);
		contentLayout.addView(friendLayout);

		mScrollView.addView(contentLayout);
		
		// init must follow the inflation above because initWidget looks up every view inside those
		// sections.
		init();
		label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
		mainScrollLayout.setLastUpdatedLabel(label);
		return mainScrollLayout;
	}
	
	/**
	 * Three images pass an article slug through the static MessageArticleFragment.slug before
	 * starting it, the capacity image needs a stored token, and each title selects the matching
	 * pager page.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.jianj_img:
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_onlyalpha_click));
				MessageArticleFragment.slug = "jingjiuci";
				Intent intent = new Intent(getActivity(),MessageArticleFragment.class);
				startActivity(intent);
				break;
			case R.id.quanj_img:
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_onlyalpha_click));
				MessageArticleFragment.slug = "quanjiuci";
				Intent intent2 = new Intent(getActivity(),MessageArticleFragment.class);
				startActivity(intent2);
				break;
			case R.id.duanz_img:
				v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_onlyalpha_click));
				MessageArticleFragment.slug = "huaquan";
				Intent intent3 = new Intent(getActivity(),MessageArticleFragment.class);
				startActivity(intent3);
				break;
			case R.id.jiul_img:
				// A missing or empty key_token counts as logged out and opens the login screen
				// instead, without the click animation.
				if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("key_token", "").equals("")){
					Intent intentUser = new Intent(getActivity(), LoginUserActivity.class);
					startActivity(intentUser);
				}else{
					v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.view_onlyalpha_click));
					startActivity( new Intent(getActivity(), WineCapacityActivity.class));
				}
				break;
			case R.id.info_one_title:
				setUpTitleDisplay(0);
				// setCurrentItem is only called when the pager already has enough child views for
				// the requested page.
				if(upImgViewPager.getChildCount() > 0){
					upImgViewPager.setCurrentItem(0);
				}
				break;
			case R.id.info_two_title:
				setUpTitleDisplay(1);
				if(upImgViewPager.getChildCount() > 1){
					upImgViewPager.setCurrentItem(1);
				}
				break;
			case R.id.info_three_title:
				setUpTitleDisplay(2);
				// The null check matters because the pager has no adapter until the first
				// successful setInfoData runs initViewPager.
				if (upImgViewPager.getAdapter() != null && upImgViewPager.getAdapter().getCount() > 2) {
					upImgViewPager.setCurrentItem(2);
				}
				break;
			case R.id.list_wine_friend_btnmore:
				Log.w("drinkLog", "click: btnFriendMore");
				onClickBtnFriendMore();
				break;
			case R.id.layout_main_up_infomation_img:
				Log.w("drinkLog", "click: infoImgView");
				break;
			default:
				break;
		}
	}

	/**
	 * The host activity must be a FragmentTab or these casts throw; after hiding the header
	 * control and setting the title it wires the widgets and starts the same four loads as a
	 * pull-down refresh.
	 */
	private void init() {
		((FragmentTab) getActivity()).headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
		((FragmentTab) getActivity()).setCommon_title("首页");
		initWidget();
		tehData = new ArrayList<JyqTehResponse.TehItem>();
		infoUpData=new ArrayList<InfomationResponse.ArticleItem>();
		friendData=new ArrayList<NewUserResponse.NewUserItem>();
		viewPagerImg=new ArrayList<ImageView>();
		// pFriend is static: a new home starts again at the first friend page.
		pFriend = 1;
		setInfoData();
		setYhData();
		setFriendData();
		setTehData();
	}


	/**
	 * Copies the images from viewPagerImg into a new adapter, so it must run after setInfoPicData
	 * has filled that list; the page listener redraws the dots on every page change.
	 */
	private void initViewPager() {
		upImgListView = new ArrayList<View>();
		for (ImageView img : viewPagerImg) {
			upImgListView.add(img);
		}
		upImgAdapter = new DrinkViewPagerAdapter(upImgListView);
		upImgViewPager.setAdapter(upImgAdapter);
		upImgViewPager.setCurrentItem(0);
		showHeaderStatus(upImgListView.size(), 0);
		upImgViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}
			@Override
			public void onPageSelected(int i) {
				showHeaderStatus(upImgListView.size(), i);
			}
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
	}

	/**
	 * Every lookup goes through the four inflated sections, and the title views land in the static
	 * fields that setUpTitleDisplay later reads.
	 */
	private void initWidget() {
		jiulImg=(ImageView)mainInfoLayout.findViewById(R.id.jiul_img);
		jiulImg.setOnClickListener(this);
		jianjcImg=(ImageView)mainInfoLayout.findViewById(R.id.jianj_img);
		jianjcImg.setOnClickListener(this);
		quanjcImg=(ImageView)mainInfoLayout.findViewById(R.id.quanj_img);
		quanjcImg.setOnClickListener(this);
		huaqdzImg=(ImageView)mainInfoLayout.findViewById(R.id.duanz_img);
		huaqdzImg.setOnClickListener(this);
		//设置第一行标题
		infoOneTextView = (TextView) mainInfoLayout.findViewById(R.id.info_one_title);
		infoTwoTextView = (TextView) mainInfoLayout.findViewById(R.id.info_two_title);
		infoThreeTextView = (TextView) mainInfoLayout.findViewById(R.id.info_three_title);
		//新闻图片栏
		upImgViewPager = (ViewPager) mainInfoLayout.findViewById(R.id.up_info_viewpager);
		mHeaderStatus = (LinearLayout) mainInfoLayout.findViewById(R.id.head_status);

		tiehGridView = (GridView) tiehLayout.findViewById(R.id.list_wine_infomation_gridview);
		tiehGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The chosen item's ar_id reaches ProductDetailActivity through key_index in the
				// default preferences rather than as an extra; commit writes it before the
				// activity starts.
				spf.edit().putInt("key_index", tehAdapter.getList().get(position).ar_id).commit();
				Intent intent=new Intent(getActivity(), ProductDetailActivity.class);
				startActivity(intent);
			}
		});
		//设置好友行
		btnFriendMore=(Button)friendLayout.findViewById(R.id.list_wine_friend_btnmore);
		friendGridView=(NotMoveGridView)friendLayout.findViewById(R.id.friend_gridview);
		infoOneTextView.setOnClickListener(this);
		infoTwoTextView.setOnClickListener(this);
		infoThreeTextView.setOnClickListener(this);
		btnFriendMore.setOnClickListener(this);
	}
	
	//信息列表下点击更多
	private void onClickBtnInfoMore() {
		pInfo++;
		setInfoData();
	}
	//会员列表点击更多
	private void onClickBtnFriendMore() {
		// The page is raised before the request; setFriendData lowers it again when that page
		// comes back empty.
		pFriend++;
		setFriendData();
	}
	
    /**
     * Resets all three titles to their bare numbers, then doubles the weight of the selected one
     * and appends its headline. Any num other than 0 or 1 selects the third title; for num 1 the
     * weights become 1, 2, 1, giving the second title half the width.
     */
    public static void setUpTitleDisplay(int num){
    	infoOneTextView.setText(" 01 ");
    	infoTwoTextView.setText(" 02 ");
    	infoThreeTextView.setText(" 03 ");
    	if(num==0){
    		lp0.weight = 2;
    		lp1.weight = 1;
    		lp2.weight = 1;
    		infoOneTextView.setText( " 01 " + info[0]);
    	}else{
    		if(num==1){
    			lp0.weight = 1;
    			lp1.weight = 2;
    			lp2.weight = 1;
    			infoTwoTextView.setText(" 02 " + info[1]);
    		}else{
        		lp0.weight = 1;
        		lp1.weight = 1;
        		lp2.weight = 2;
        		infoThreeTextView.setText(" 03 " + info[2]);
    		}
    	}
		// Setting the shared params again on each view makes the new weights take effect on the
		// next layout.
		infoOneTextView.setLayoutParams(lp0);
		infoTwoTextView.setLayoutParams(lp1);
		infoThreeTextView.setLayoutParams(lp2);
    }

	//组合ViewPager
    private void setInfoPicData() {
        // This builds at most three pager images: after the image at index 2, or the last one, is
        // added, the titles are set and the loop breaks. Titles without a headline stay empty.
        Arrays.fill(info, "");
        for (int j = 0; j < infoUpData.size(); j++) {
			if(infoUpData.size() <= j || infoUpData.size() == 0){
				Toast.makeText(getActivity(), "已经没有更多了哦", Toast.LENGTH_SHORT).show();
				break;
			}
			InfomationResponse.ArticleItem itemInfo = infoUpData.get(j);
			ImageView img=new ImageView(getActivity());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Items with an empty icon show the local header background instead of starting a
			// Picasso load.
			if(itemInfo.icon.equals("")){
				img.setImageResource(R.drawable.herder_img_bg);
			}else{
				DrinkPicasso.with(getActivity().getApplicationContext()).load(itemInfo.icon).into(img);
			}
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ArticleView.class);
					// putExtra only accepts the item if ArticleItem is Serializable or Parcelable.
					intent.putExtra("ARTICLE", itemInfo);
					startActivity(intent);
				}
			});
			viewPagerImg.add(img);
            if (j < 3) {
                info[j] = ConfigFile.ToDBC(itemInfo.title);
            }
            // With five items the loop stops at j = 2 after three images; with two items it stops
            // at j = 1, leaving info[2] empty.
            if (j >= 2 || j == infoUpData.size() - 1) {
                // Once three items, or all there are, exist, the first title is shown as selected
                // with its text, matching pager page 0.
                infoOneTextView.setText(" 01 " + info[0]);
                infoTwoTextView.setText(" 02 ");
                infoThreeTextView.setText(" 03 ");
                break;
            }
        }
    }

	/**
	 * Requests page pFriend with psFriend users per page. On success page 1 clears the shared list
	 * and later pages append to it, then setEveFriendList updates the grid; a null data field
	 * skips the update, and a failure is only logged.
	 */
	private void setFriendData(){
		Log.w("drinkLog", "显示信息：--setFriendData");
		RestAppClient.sharedDefault(getActivity()).executeGetNewUser(pFriend, psFriend, new Callback<NewUserResponse>() {
			@Override
			public void success(NewUserResponse newUserResponse, Response response) {
				// The user may have left the home tab before the answer came.
				if (getActivity() == null) {
					return;
				}
				if(pFriend == 1) friendData.clear();
				if(newUserResponse.data != null){
					if(newUserResponse.data.size()>0){
						if(friendData.size()>0){
							for(NewUserResponse.NewUserItem item:newUserResponse.data){
								friendData.add(item);
							}
						}else{
							// The adapter may already hold this empty list, so the page is
							// added to it.
							friendData.addAll(newUserResponse.data);
						}
						// A page shorter than psFriend, for example 4 of 9, is the last one, so
						// the user is told nothing more remains.
						if(newUserResponse.data.size()<psFriend){
							Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT).show();
						}
					}else{
						// An empty later page undoes the increment from onClickBtnFriendMore: if
						// page 3 is empty, pFriend drops back to 2 and the next click asks for
						// page 3 again.
						if(pFriend > 1){
							pFriend--;
						}
						Toast.makeText(getActivity(), "已经没有更多了", Toast.LENGTH_SHORT).show();
					}
					setEveFriendList();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				Log.w("drinkLog", "显示信息：--" + error.getMessage());
			}
		});
	}
	
	/**
	 * Asks for psInfo articles of page pInfo; only a page-1 answer with data replaces infoUpData
	 * and rebuilds the pager, while other answers only set isInfoLoad.
	 */
	private void setInfoData(){
		Log.w("drinkLog", "信息显示：--setInfoData");
		isInfoLoad = false;
		RestAppClient.sharedDefault(getActivity()).executeInfomation(0,"pj",pInfo,psInfo,new Callback<InfomationResponse>() {
			@Override
			public void success(InfomationResponse infomation, Response response) {
				if (getActivity() == null) {
					return;
				}
				isInfoLoad = true;
				if(infomation.data != null && pInfo == 1){
					infoUpData = infomation.data;
					// Order matters: initViewPager reads the viewPagerImg list that setInfoPicData
					// fills.
					setInfoPicData();
					initViewPager();
				}
			}
			@Override
			public void failure(RetrofitError error) {
				Log.w("drinkLog", "信息显示：--获取首页幻灯失败:" + error.getMessage());
			}
		});
	}


	private void setTehData(){
		Log.w("drinkLog", "信息显示：--setTehData");
		isInfoLoad = false;
		// Fetches the specials without paging and replaces the grid adapter on each success; the
		// grid's click listener reads items from this adapter.
		RestAppClient.sharedDefault(getActivity()).executeJyqTeh(new Callback<JyqTehResponse>() {
			@Override
			public void success(JyqTehResponse tehResponse, Response response) {
				if (getActivity() == null) {
					return;
				}

				if(tehResponse.data != null){
					tehAdapter = new TehAdapter(getActivity().getApplicationContext(),tehResponse.data);
					tiehGridView.setAdapter(tehAdapter);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				Log.w("drinkLog", "信息显示：--获取特惠失败:" + error.getMessage());
			}
		});
	}

	private void setYhData(){
		Log.w("drinkLog", "信息显示：--setYhData");
		isInfoLoad = false;
		// Passes 1 and 20 in the slots where setInfoData passes its page and page size, but uses
		// only the response's message: the banner click opens ScoreActivity on tab 1, and the
		// banner image loads with user_default shown if loading fails.
		RestAppClient.sharedDefault(getActivity()).executeInfomation(1, "pj", 1, 20, new Callback<InfomationResponse>() {
			@Override
			public void success(InfomationResponse infomation, Response response) {
				if (getActivity() == null) {
					return;
				}
				if(infomation.message != null){
					isInfoLoad = true;
					youhLayout.findViewById(R.id.yh_ll).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ScoreActivity.tabNum = 1;
							Intent intent = new Intent(getActivity(), ScoreActivity.class);
							startActivity(intent);
						}
					});
					ImageView th_img = (ImageView)youhLayout.findViewById(R.id.yh_img);
					TextView view = (TextView)youhLayout.findViewById(R.id.yh_tv);
					// With no image URL the banner keeps whatever image its layout sets.
					if(NullUtils.isNotEmpty(infomation.message.image)){
						DrinkPicasso.with(getActivity()).load(infomation.message.image).error(R.drawable.user_default).into(th_img);
					}
				}
			}
			@Override
			public void failure(RetrofitError error) {
				Log.w("drinkLog", "信息显示：--获取优惠活动失败:" + error.getMessage());
			}
		});
	}

    private void setEveFriendList() {
		// The adapter is created for page 1, or for a later page when page 1 did not load. Later
		// pages rely on notifyDataSetChanged over the shared list.
		if (pFriend == 1 || friendAdapter == null) {
			friendAdapter = new DrinkAdapter(getActivity().getApplicationContext(), friendData);
			friendGridView.setAdapter(friendAdapter);
		}
		friendAdapter.notifyDataSetChanged();
		// The click listener is set again on each update, replacing the previous one.
		friendGridView.setOnItemClickListener(new FriendItemClickListener());
    }
    
	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The grid's adapter must return ArticleItem objects here, or the cast throws.
			InfomationResponse.ArticleItem item = (InfomationResponse.ArticleItem)parent.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(), ArticleView.class);
			intent.putExtra("ARTICLE",item);
			startActivity(intent);
		}
	}
	
	class FriendItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			NewUserResponse.NewUserItem map = (NewUserResponse.NewUserItem) parent.getItemAtPosition(position);
			// The user id reaches MyCircleActivity through a static field, so it has to be set
			// before the activity starts.
			MyCircleActivity.uid = map.user_id;
			Intent intent = new Intent(getActivity(), MyCircleActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Rebuilds one dot per page and marks dot i as selected; len 0 leaves the old dots in place. i
	 * is wrapped by len, so len 3 and i 4 selects dot 1; with len 1 no wrapping happens, and only
	 * i 0 marks the single dot.
	 */
	public void showHeaderStatus(int len, int i) {
		if (len != 0) {
			if (len != 1) {
				i = i % len;
			}
			mHeaderStatus.removeAllViews();
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// setMargins takes pixels, so the 17 on each side is not scaled for screen density.
			llp.setMargins(17, 0, 17, 0);
			for (int j = 0; j < len; j++) {
				ImageView item = new ImageView(getActivity());
				item.setLayoutParams(llp);
				if (j == i) {
					item.setImageResource(R.drawable.top_news_selected);
				} else {
					item.setImageResource(R.drawable.top_news_unselected);
				}
				mHeaderStatus.addView(item);
			}
		}
	}
}
