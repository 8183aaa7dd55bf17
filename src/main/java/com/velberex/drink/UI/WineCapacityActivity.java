/*
 * Shows drink totals fetched from the server and sends taps either to the recording screen or to
 * the per-period list. onCreate binds every view and click listener once. onResume calls
 * getWineCapacity each time the screen comes to the front, so totals reload after returning from a
 * record or list screen. The request callback copies the response fields into the text views.
 * onClick opens WineCapacityListActivity after setting its static typeId, which picks the period.
 */
package com.velberex.drink.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.WineCapacityResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WineCapacityActivity extends Activity implements View.OnClickListener {
	private ImageView returnImg;
	TextView wine_month_tv,wine_year_tv;
	TextView tv_hj,tv_pj,tv_bj,tv_qx,tv_wx,tv_sy;
	TextView tv_month_time,tv_month_capacity,tv_week_time,tv_week_capacity;
	TextView tv_year_time,tv_year_capacity;
	RelativeLayout weekRl;
	RelativeLayout monthRl;
	RelativeLayout yearRl;
	LinearLayout jybLl;
	boolean isInfoLoad;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_capacity_record_activity);
		
		 jybLl = (LinearLayout) findViewById(R.id.jyb_ll);
		 jybLl.setOnClickListener(this);
		
		//返回键
		returnImg = (ImageView)findViewById(R.id.user_data_return_img);
		returnImg.setOnClickListener(this);
		
		weekRl = (RelativeLayout) findViewById(R.id.week_rl);
		weekRl.setOnClickListener(this);
		
		monthRl = (RelativeLayout) findViewById(R.id.month_rl); 
		monthRl.setOnClickListener(this);
		
		yearRl = (RelativeLayout) findViewById(R.id.year_rl); 
		yearRl.setOnClickListener(this);
		
		wine_month_tv=(TextView) findViewById(R.id.wine_month_tv);
		wine_year_tv=(TextView) findViewById(R.id.wine_year_tv);
		tv_hj=(TextView) findViewById(R.id.tv_hj);
		tv_pj=(TextView) findViewById(R.id.tv_pj);
		tv_bj=(TextView) findViewById(R.id.tv_bj);
		tv_qx=(TextView) findViewById(R.id.tv_qx);
		tv_wx=(TextView) findViewById(R.id.tv_wx);
		tv_sy=(TextView) findViewById(R.id.tv_sy);
		tv_week_time=(TextView) findViewById(R.id.tv_week_time);
		tv_week_capacity=(TextView) findViewById(R.id.tv_week_capacity);
		tv_month_time=(TextView) findViewById(R.id.tv_month_time);
		tv_month_capacity=(TextView) findViewById(R.id.tv_month_capacity);
		tv_year_time=(TextView) findViewById(R.id.tv_year_time);
		tv_year_capacity=(TextView) findViewById(R.id.tv_year_capacity);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // Called here rather than in onCreate so data reloads every time the activity resumes,
        // including after WineCapacityRecordActivity sends a record and closes.
        getWineCapacity();
	}
	
	private void getWineCapacity(){
		Log.w("drinkLog", "信息显示：--getWineCapacity");
		 isInfoLoad = false;
		RestAppClient.sharedDefault(this).executeGetWineCapacity(new Callback<WineCapacityResponse>() {

			@Override
			public void success(WineCapacityResponse wineCapacityResponse, Response response) {
				 // A response with null data leaves every text view as it was, and the failure
				 // path only logs, so the views also keep their earlier values in that case.
				 if (wineCapacityResponse.data != null) {
				 isInfoLoad = true;
				 // Appending "" makes the argument a String, so setText(CharSequence) is chosen
				 // whatever type the field has.
				 wine_month_tv.setText(wineCapacityResponse.data.m + "");
				 wine_year_tv.setText("/" + wineCapacityResponse.data.y);
				 // Each total is shown with a unit character appended after the number.
				 tv_hj.setText(wineCapacityResponse.data.t_w+"杯");
				 tv_pj.setText(wineCapacityResponse.data.t_b+"瓶");
				 tv_bj.setText(wineCapacityResponse.data.t_a+"两");
				 tv_qx.setText(wineCapacityResponse.data.s_0+"次");
				 tv_wx.setText(wineCapacityResponse.data.s_1+"次");
				 tv_sy.setText(wineCapacityResponse.data.s_2+"次");
				 tv_week_time.setText(wineCapacityResponse.data.week_t + "");
				 tv_week_capacity.setText("已喝:" + wineCapacityResponse.data.week);
				 tv_month_time.setText(wineCapacityResponse.data.month_t + "");
				 tv_month_capacity.setText("已喝:" + wineCapacityResponse.data.month);
				 tv_year_time.setText(wineCapacityResponse.data.year_t + "");
				 tv_year_capacity.setText("已喝:" + wineCapacityResponse.data.year);
				 
				 }
			}

			@Override
			public void failure(RetrofitError error) {
				Log.w("drinkLog", "信息显示：--获取失败infoData:" + error.getMessage());
			}

			});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_data_return_img: {
			returnBack();
		}; break;
		case R.id.jyb_ll: {
			Intent intent=new Intent(this,WineCapacityRecordActivity.class);
			startActivity(intent);
		};break;
		case R.id.week_rl: {
			// typeId is static, so it must be written before startActivity.
			// WineCapacityListActivity reads it when it requests its list. The week row sets 0,
			// the month row 1 and the year row 2.
			WineCapacityListActivity.typeId=0;
			Intent intent=new Intent(this,WineCapacityListActivity.class);
			startActivity(intent);
		};break;
		case R.id.month_rl: {
			WineCapacityListActivity.typeId=1;
			Intent intent=new Intent(this,WineCapacityListActivity.class);
			startActivity(intent);
		};break;
		case R.id.year_rl: {
			WineCapacityListActivity.typeId=2;
			Intent intent=new Intent(this,WineCapacityListActivity.class);
			startActivity(intent);
		};break;
		default:
			break;}
	}

	private void returnBack() {
		// Runs the Activity's default back handling, which finishes this screen.
		super.onBackPressed();
	}
}
