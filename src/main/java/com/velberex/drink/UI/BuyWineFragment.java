/*
 * Shows a paged product list that is filtered by a strip of categories fetched from the server. On
 * creation the fragment fills the host activity's shared header and wires the pull-to-refresh
 * list, then requests the categories. When they arrive, page 1 of the first category loads. The
 * page number p and page size ps are shared by pull-down refresh, scroll loading, category taps
 * and the network callbacks. Every request goes through getProductList, which records the category
 * so later loads reuse it. Each load that returns data, and each failure, posts an empty message
 * to handler, which ends the refresh indicators and tells the list whether more pages remain.
 */
package com.velberex.drink.UI;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.listen.ProductListAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.network.ProductCategory;
import com.velberex.drink.struct.ProductResponse;
import com.velberex.drink.widget.pullrefresh.PullToRefreshBase;
import com.velberex.drink.widget.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BuyWineFragment extends Fragment implements View.OnClickListener{
    private RelativeLayout layout;
    private static final int REFRESH = 0;
    private static final int LOAD = 1;
    private PullToRefreshListView productList;
    private NotMoveGridView upGrid;
    private TextView wineClassTxt, winePriceTxt, winePlaceTxt, clickTxtView;
    private int wineHeadNum = -1;
    private ListView mListView;
    /**
     * Cleared when a page returns fewer than ps items and set again whenever page 1 loads; handler
     * hands it to the list.
     */
    private boolean hasMoreData = true;
    /**
     * Name and slug of the category last requested; loadData reuses them so refresh and paging
     * stay on that category.
     */
    private String catogory = null, slug = null;
    /**
     * Price bounds and place sent with later requests; nothing in this class changes them from -1
     * and the empty string.
     */
    private int maxPrice = -1, minPrice = -1;
    private String place = "";
    /**
     * p is the 1-based page to request and ps the page size; page 1 replaces the list and later
     * pages append to it.
     */
    private int p = 1, ps = 10;
    /**
     * Category rows for the strip, each map holding "name" and "id" (the slug); MyTvAdapter and
     * ItemClickListener read it by position.
     */
    private ArrayList<HashMap<String, Object>> popuAdapterData;

    /**
     * Products accumulated across the loaded pages; the adapter built for page 1 displays this
     * list.
     */
    private List<ProductResponse.ProductItem> productItem;

    FragmentTab activity;
    MyTvAdapter tvAdapter;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a FragmentTab, otherwise this cast throws; the field gives access to
        // the shared headerLayout.
        this.activity = (FragmentTab) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RelativeLayout) inflater.inflate(R.layout.list_product, null);
        productList = (PullToRefreshListView) layout.findViewById(R.id.list_product_list);
        upGrid = (NotMoveGridView) layout.findViewById(R.id.list_product_up_grid);
        productList.setPullLoadEnabled(false);
        productList.setScrollLoadEnabled(true);
        mListView = productList.getRefreshableView();
        productList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Back to the first page so the response replaces the list instead of appending to
                // it.
                p = 1;
                loadData(REFRESH);
                // An empty strip means the category fetch failed or returned nothing, so it is
                // retried; that call also reloads page 1 of the first category.
                if (popuAdapterData.size() == 0) {
                    initHeadWine();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before loading; the failure callback steps p back so the same page is
                // asked for again.
                p++;
                loadData(LOAD);
            }
        });

        // The refresh header starts out showing the time the view was created.
        label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        productList.setLastUpdatedLabel(label);

        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.addView(layout);

        // The header belongs to the host activity, so this fragment shows it and binds the three
        // filter texts from it.
        activity.headerLayout.findViewById(R.id.head_class).setVisibility(View.GONE);
        ((FragmentTab) getActivity()).setCommon_title("品酒");
        activity.headerLayout.setVisibility(View.VISIBLE);

        wineClassTxt = (TextView)activity.headerLayout.findViewById(R.id.head_class_wine);
        winePriceTxt = (TextView)activity.headerLayout.findViewById(R.id.head_class_price);
        winePlaceTxt = (TextView) activity.headerLayout.findViewById(R.id.head_class_place);
        wineClassTxt.setOnClickListener(this);
        winePriceTxt.setOnClickListener(this);
        winePlaceTxt.setOnClickListener(this);

        // Must run after the views are bound, because the category callback writes to upGrid and
        // wineClassTxt.
        init();

        return mainLayout;
    }

    String label; //缓存刷新日期

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.head_class_wine: {
                Log.w("drinkLog", "click: head_class_wine");
                wineHeadClick(0, v);
                break;
            }
            case R.id.head_class_price: {
                Log.w("drinkLog", "click: head_class_price");
                wineHeadClick(1, v);
                break;
            }
            case R.id.head_class_place: {
                Log.w("drinkLog", "click: head_class_place");
                wineHeadClick(2, v);
                break;
            }
            case R.id.layout_main_header_search_btn: {
                Log.w("drinkLog", "click: btnSearch");
                startSearch();
                break;
            }
        }
    }

    private void startSetting() {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    private void startSearch() {
        Intent intent = new Intent(getActivity(), LoginUserActivity.class);
        startActivity(intent);
    }

    private void initHeadWine(){
        // Replaces the strip data with the returned categories, shows the strip, then loads page p
        // (1 on both call paths) of the first category with no price or place filter and writes
        // its name into the header. If no categories come back, nothing loads and the strip stays
        // empty, so the next pull-down tries again.
        RestAppClient.sharedDefault(getActivity()).executeGetProductCategory(new Callback<ProductCategory>() {
            @Override
            public void success(ProductCategory productCategory, Response response) {
                Log.w("drinkLog", "成功获取商品类别");
                // The user may have left this tab before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // Clearing first keeps a repeated fetch from duplicating rows.
                popuAdapterData.clear();

                for (ProductCategory.Category item : productCategory.data) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("name", item.name);
                    map.put("id", item.slug);
                    popuAdapterData.add(map);
                }
                // A null view is enough here, since index 0 only sets up the strip.
                wineHeadClick(0,null);
                if (popuAdapterData.size() > 0) {
                    getProductList((String) popuAdapterData.get(0).get("id"), (String) popuAdapterData.get(0).get("name"), -1, -1, "");
                    wineClassTxt.setText((String) popuAdapterData.get(0).get("name"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog", "获取商品类别失败"+error.getMessage());
            }
        });
    }

    /**
     * Stores the name and slug before sending, so loadData repeats this category; the price and
     * place arguments are passed through and not stored. On success it merges the page into
     * productItem and redraws the list.
     */
    private void getProductList(String id, String name, int mxp, int mip, String org){
        catogory = name;
        slug = id;
        RestAppClient.sharedDefault(getActivity()).executeGetProductList(id, mxp, mip, org, p, ps, new Callback<ProductResponse>() {
            @Override
            public void success(ProductResponse productResponse, Response response) {
                Log.w("drinkLog", "成功获取商品列表");
                if (getActivity() == null) {
                    return;
                }
                if(productResponse.data != null) {
                    // Page 1 starts over: old items go, and more pages are assumed until this page
                    // shows otherwise.
                    if (p == 1) {
                        productItem.clear();
                        hasMoreData = true;
                        }

                    if (productResponse.data.size() > 0) {
                        // An empty list takes the response's list object itself; otherwise the new
                        // items are appended one by one.
                        if (productItem.size() == 0) {
                            productItem = productResponse.data;
                        } else {
                            for (ProductResponse.ProductItem item : productResponse.data) {
                                productItem.add(item);
                            }
                        }
                    }

                    // A short page ends paging: with ps 10, a page of 7 items turns hasMoreData
                    // off, while exactly 10 leaves it on, so the next load may return 0.
                    if (productResponse.data.size() < ps)
                        hasMoreData = false;

                    setProductList(catogory);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.w("drinkLog", "获取商品列表失败"+error.getMessage());
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"列表获取失败",Toast.LENGTH_SHORT).show();
                // A failed load asks for the same page next time; the indicators end either way.
                if (p > 1) {
                    p--;
                }
                // The empty message ends both refresh indicators even though no data came.
                handler.sendMessage(handler.obtainMessage());
            }
        });
    }

    private void wineHeadClick(int index, View v) {
        switch (index){
            case 0: {
                wineHeadNum = 0;
                wineShow(0,v);

                break;
            }
            case 1: {
                wineHeadNum = 1;
                wineShow(1,v);
                break;
            }
            case 2: {
                wineHeadNum = 2;
                wineShow(2,v);
                break;
            }
        }
    }

    private void wineShow(int index, View v) {
        switch (index){
            case 0: {
                // The strip keeps its adapter, so the category being shown stays highlighted.
                if (tvAdapter == null) {
                    tvAdapter = new MyTvAdapter();
                }
                // Setting the adapter again redraws the strip from the current popuAdapterData,
                // and the new listener replaces any earlier one.
                upGrid.setAdapter(tvAdapter);
                upGrid.setOnItemClickListener(new ItemClickListener());
                upGrid.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Indices 0 to 2 put the pic_31 drawable on one header text; index 3 puts pic_14 on all three.
     * Bounds are set because setCompoundDrawables draws nothing without them.
     */
    private void setWineIcon(int index){
        Drawable img = this.getResources().getDrawable(R.drawable.pic_31);
        Drawable img1 = this.getResources().getDrawable(R.drawable.pic_14);
        img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        switch (index){
            case 0: {
                wineClassTxt.setCompoundDrawables(null, null, img, null);
                break;
            }
            case 1: {
                winePriceTxt.setCompoundDrawables(null, null, img, null);
                break;
            }
            case 2: {
                winePlaceTxt.setCompoundDrawables(null, null, img, null);
                break;
            }
            case 3: {
                wineClassTxt.setCompoundDrawables(null, null, img1, null);
                winePriceTxt.setCompoundDrawables(null, null, img1, null);
                winePlaceTxt.setCompoundDrawables(null, null, img1, null);
                break;
            }
        }
    }

    /**
     * Both lists must exist before initHeadWine, because its callbacks and the refresh listener
     * use them.
     */
    private void init(){
        productItem = new ArrayList<ProductResponse.ProductItem>();
        popuAdapterData = new ArrayList<HashMap<String, Object>>();

        p = 1;
        ps = 10;
        initHeadWine();
    }

    private ProductListAdapter adapter;
    /**
     * Page 1 builds a new adapter because productItem may now be a different list object; later
     * pages only notify the existing adapter.
     */
    private void setProductList(final String cato){
        if(p == 1){
            adapter = new ProductListAdapter(getActivity(), productItem, cato);
            mListView.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();

        // Registered again on every call; a tap stores the product's ar_id in default shared
        // preferences and the category in a static field of ProductDetailActivity before opening
        // it.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // commit writes synchronously, so the value is saved before the detail screen
                // starts.
                spf.edit().putInt("key_index", productItem.get(position).ar_id).commit();
                ProductDetailActivity.catogory = cato;
                Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                startActivity(intent);
                }
            });
        // Tells handler that this load finished.
        Message msg = handler.obtainMessage();
        handler.sendMessage(msg);
    }

    /**
     * Waits 700 ms on a new thread, then requests page p with the stored category and filters,
     * unless the user has left this tab meanwhile.
     */
    private void loadData(int what) {
        // The wait and the request are started on a separate thread so the sleep does not block
        // the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the request is still sent.
                    e.printStackTrace();
                }
                if (getActivity() != null) {
                    getProductList(slug, catogory, maxPrice, minPrice, place);
                }

            }
        }).start();
    }

    /**
     * A Handler made with no looper argument runs handleMessage on the looper of the thread that
     * creates the fragment; messages carry no data and only mean that a load ended.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
                productList.onPullDownRefreshComplete();
                productList.onPullUpRefreshComplete();
                // After a short page this stops the list from offering another page.
                productList.setHasMoreData(hasMoreData);

                // The label moves forward to the time of this load.
                label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                productList.setLastUpdatedLabel(label);

            };
    };

    /**
     * Builds a new TextView for each row without reusing convertView. The row at clickPos uses the
     * title_bg colour and the others use jyblack. clickPos starts at 0, which matches the first
     * category that initHeadWine loads.
     */
    class MyTvAdapter extends BaseAdapter {
        int clickPos = 0;
        @Override
        public int getCount() {
            return  popuAdapterData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(getActivity());

            tv.setText(popuAdapterData.get(position).get("name").toString());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18);
            if (clickPos == position) {
                tv.setTextColor(getActivity().getResources().getColor(R.color.title_bg));
            }else {
                tv.setTextColor(getActivity().getResources().getColor(R.color.jyblack));
            }
            return tv;
        }

        /**
         * Notifying makes the strip redraw, so the highlight moves to the tapped row.
         */
        public void setClickPos(int position) {
            clickPos = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Loads page 1 of the tapped category while keeping the current price and place filters, then
     * moves the highlight to that row.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            wineHeadNum = -1;
            p = 1;
            getProductList((String) popuAdapterData.get(position).get("id"), (String) popuAdapterData.get(position).get("name"), maxPrice, minPrice,place);
            tvAdapter.setClickPos(position);
        }

    }
}
