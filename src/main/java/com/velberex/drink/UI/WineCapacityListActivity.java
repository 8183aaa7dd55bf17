/*
 * Shows a list of drink records for the period chosen on the calling screen. onCreate binds the
 * back button, then requests the list once using the static typeId. On success it builds a
 * WineCapacityAdapter over the returned data and attaches it to the ListView.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.listen.WineCapacityAdapter;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.InfomationResponse;
import com.velberex.drink.struct.WineCapacityListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WineCapacityListActivity extends BaseActivity implements View.OnClickListener {
	ImageView returnImg;
	private TextView clickTxtView;
	private ListView articleListView;
	private WineCapacityAdapter adapter;
	private List<InfomationResponse.ArticleItem> articleList;
	private String catogory = null;
	private String index = null;
	private int maxPrice = -1;
	private int minPrice = -1;
	private String place = "";
	private int pInfo = 1;
	private int psInfo = 10;
	/**
	 * Period selector shared through a static field: WineCapacityActivity sets it to 0, 1 or 2 for
	 * week, month or year before starting this activity. It keeps its last value, so a launch that
	 * doesn't set it reuses the previous period.
	 */
	public static int typeId = 0;
	private boolean isInfoLoad = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_wine_capacity);
		articleListView = (ListView) findViewById(R.id.list_product_list);
		returnImg = (ImageView) findViewById(R.id.user_data_return_img);
		returnImg.setOnClickListener(this);
		init();
		// Requested only in onCreate, so the list is not reloaded when the activity resumes.
		getWineCapacityList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_data_return_img: {
			returnBack();
		}
			;
			break;
		default:
			break;
		}
	}

	private void returnBack() {
		super.onBackPressed();
	}

	// 获取酒量列表
	private void getWineCapacityList() {
		Log.w("drinkLog", "信息显示：--setInfoData");
		isInfoLoad = false;
		RestAppClient.sharedDefault(this).executeGetListWineCapacity(typeId,
				new Callback<WineCapacityListResponse>() {

					@Override
					public void success(WineCapacityListResponse wineCapacityListResponse, Response response) {
						isInfoLoad = true;
						// A new adapter is built for each response; when data is null the ListView
						// is left as it is.
						if (wineCapacityListResponse.data != null) {
							adapter = new WineCapacityAdapter(WineCapacityListActivity.this, wineCapacityListResponse.data);
							articleListView.setAdapter(adapter);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.w("drinkLog", "信息显示：--获取失败infoData:" + error.getMessage());
					}
				});
	}

	private void init() {
		articleList = new ArrayList<InfomationResponse.ArticleItem>();
	}

}
