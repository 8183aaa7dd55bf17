/*
 * Lets the user fill in one drink record (date, state, title, note and three counters) and send it
 * to the server. onCreate binds the views and fills time_tv with today's date. onClick handles
 * every tap: it adjusts counters and the state in fields, opens the date picker through
 * showDialog, and calls writeSend on save. writeSend validates the inputs, shows a progress dialog
 * through handler, and posts the record. It finishes the activity when the server answers with
 * code 1.
 */
package com.velberex.drink.UI;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.network.IOResponseBase;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.util.NullUtils;

import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class WineCapacityRecordActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout returnLayout;
	private LinearLayout screen;
	TextView time_tv,state_qingx_tv,state_weix_tv,state_shiy_tv,save_jyb;
	EditText title_et,note_et;
	EditText hongj_et,pij_et,baij_et;
	Button hj_sub_bt,hj_add_bt;
	Button pij_sub_bt,pij_add_bt;
	Button baij_sub_bt,baij_add_bt;
	/**
	 * These are the values writeSend sends. They change only through the add and subtract buttons;
	 * typing into the EditTexts does not update them. stateValue is 0, 1 or 2 for the three state
	 * views and starts at 0.
	 */
	int hongjValue = 0,pijValue = 0,baijValue = 0,stateValue = 0;
	/**
	 * Calendar used to fill time_tv and to seed the pickers; it is replaced when the time dialog
	 * is created.
	 */
	Calendar c;
	private ProgressDialog progressDialog; 
	/**
	 * Message codes for handler. DATE_DIALOG and TIME_DIALOG are ids for onCreateDialog, a
	 * separate namespace, so the shared values don't collide.
	 */
	private static final int PROGRESSDIALOG_SHOW=1; 
	private static final int PROGRESSDIALOG_HIDE=2;
	private static final int DATE_DIALOG=0;
	private static final int TIME_DIALOG=1;

	/**
	 * Shows or hides the progress dialog by message code. writeSend and its callbacks toggle the
	 * dialog by sending messages rather than touching it directly.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
			case PROGRESSDIALOG_SHOW:
				progressDialog = ProgressDialog.show(WineCapacityRecordActivity.this, null, "正在载入数据..."); 
				break;
			case PROGRESSDIALOG_HIDE:
				hideProgress();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 隐藏ProgressDialog 
	 */
	private void hideProgress() {
		// progressDialog is null until the first show and may already be dismissed, so both cases
		// are checked before dismissing.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wine_capacity_activity);
		
		//返回键
		returnLayout = (LinearLayout) findViewById(R.id.circle_friend_return_layout);
		returnLayout.setOnClickListener(this);
		//屏幕（点击收起软键盘）
		screen = (LinearLayout) findViewById(R.id.screen);
		screen.setOnClickListener(this);
		//输入标题
		title_et = (EditText) findViewById(R.id.title_et);
		//状态值0
		state_qingx_tv = (TextView) findViewById(R.id.state_qingx_tv);
		state_qingx_tv.setOnClickListener(this);
		//时间
		c = Calendar.getInstance();
		time_tv = (TextView) findViewById(R.id.time_tv);
		// Calendar months start at 0, hence the +1. Month and day are not zero-padded, so a month
		// index of 2 displays as 3. This text is sent unchanged as the record's time.
		time_tv.setText(""+c.get(Calendar.YEAR)+"-"+(c.get(Calendar.MONTH)+1)+"-"+c.get(Calendar.DAY_OF_MONTH));
		time_tv.setOnClickListener(this);
		
		//保存记录
		save_jyb = (TextView) findViewById(R.id.save_jyb);
		save_jyb.setOnClickListener(this);
		//选择状态
		state_weix_tv = (TextView) findViewById(R.id.state_weix_tv);
		state_weix_tv.setOnClickListener(this);
		state_shiy_tv = (TextView) findViewById(R.id.state_shiy_tv);
		state_shiy_tv.setOnClickListener(this);
		//编辑备注
		note_et = (EditText) findViewById(R.id.jyb_note_et);
		//红酒
		hongj_et = (EditText) findViewById(R.id.hongj_et);
		hj_sub_bt = (Button) findViewById(R.id.hongj_sub_bt);
		hj_sub_bt.setOnClickListener(this);		
		hj_add_bt = (Button) findViewById(R.id.hongj_add_bt);
		hj_add_bt.setOnClickListener(this);
		//啤酒
		pij_et = (EditText) findViewById(R.id.pij_et);
		pij_sub_bt = (Button) findViewById(R.id.pij_sub_bt);
		pij_sub_bt.setOnClickListener(this);
		pij_add_bt = (Button) findViewById(R.id.pij_add_bt);
		pij_add_bt.setOnClickListener(this);
		//白酒
		baij_et = (EditText) findViewById(R.id.baij_et);
		baij_sub_bt = (Button) findViewById(R.id.baij_sub_bt);
		baij_sub_bt.setOnClickListener(this);
		baij_add_bt = (Button) findViewById(R.id.baij_add_bt);
		baij_add_bt.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than the two handled below.
		Dialog temp = null;
		switch (id) {
			case DATE_DIALOG:
				// The picker opens on c's date. showDialog keeps the dialog after it is first
				// created, so later opens show the last picked date rather than c again.
				temp = new DatePickerDialog(this, 
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth){
								// Uses the same +1 and unpadded format as onCreate, so time_tv
								// always holds year-month-day text.
								time_tv.setText(""+year+"-"+(month+1)+"-"+dayOfMonth);
							}
						},
				c.get(Calendar.YEAR),
				c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
				break;
			case TIME_DIALOG:
				c = Calendar.getInstance();
				temp = new TimePickerDialog(this, 
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							}
						}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
						break;
		}
		return temp;
	
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择日期
		case R.id.time_tv: {
			showDialog(DATE_DIALOG);
		}
			;
			break;
		case R.id.screen: {
			// Tapping the background hides the soft keyboard for the tapped view's window.
			InputMethodManager imm = (InputMethodManager) getSystemService(WineCapacityRecordActivity.INPUT_METHOD_SERVICE);  
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
		}
		break;
		case R.id.circle_friend_return_layout: {
			returnBack();
		}
			;
			break;
		//保存记录发送
		case R.id.save_jyb: {
			// writeSend runs first; the click animation plays whether or not validation passes.
			writeSend();
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
		}
			;
			break;
		//红酒减值
		case R.id.hongj_sub_bt: {
			// The guard keeps the counter at 0 or above. At 0 the tap does nothing, not even the
			// animation.
			if(hongjValue != 0)
			{
			hongjValue--;
			hongj_et.setText(""+hongjValue);
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			}
		}
			;
			break;
		//红酒加值
		case R.id.hongj_add_bt: {
			// There is no upper bound. Each tap adds one and rewrites the EditText from the
			// counter.
			hongjValue++;
			hongj_et.setText(""+hongjValue);
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		//啤酒减值
		case R.id.pij_sub_bt: {
			if(pijValue != 0)
			{
				pijValue--;
				pij_et.setText(""+pijValue);
				Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
				v.startAnimation(animArg);
			}
			
		}
			;
			break;
		//啤酒加值
		case R.id.pij_add_bt: {
			pijValue++;
			pij_et.setText(""+pijValue);
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		//白酒减值
		case R.id.baij_sub_bt: {
			if(baijValue != 0){
			baijValue--;
			baij_et.setText(""+baijValue);
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			}
			
		}
			;
			break;
		case R.id.baij_add_bt: {
			baijValue++;
			baij_et.setText(""+baijValue);
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		//状态0
		case R.id.state_qingx_tv: {
			// Selecting a state highlights its view with title_bg and resets the other two to
			// jyblack, so after any state tap exactly one looks selected.
			stateValue = 0;
			state_qingx_tv.setTextColor(getResources().getColor(R.color.title_bg));
			state_weix_tv.setTextColor(getResources().getColor(R.color.jyblack));
			state_shiy_tv.setTextColor(getResources().getColor(R.color.jyblack));
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		//微醺状态
		case R.id.state_weix_tv: {
			stateValue = 1;
			state_weix_tv.setTextColor(getResources().getColor(R.color.title_bg));
			state_shiy_tv.setTextColor(getResources().getColor(R.color.jyblack));
			state_qingx_tv.setTextColor(getResources().getColor(R.color.jyblack));
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		//失忆状态
		case R.id.state_shiy_tv: {
			stateValue = 2;
			state_shiy_tv.setTextColor(getResources().getColor(R.color.title_bg));
			state_weix_tv.setTextColor(getResources().getColor(R.color.jyblack));
			state_qingx_tv.setTextColor(getResources().getColor(R.color.jyblack));
			Animation animArg = AnimationUtils.loadAnimation(this, R.anim.view_alpha_click);
			v.startAnimation(animArg);
			
		}
			;
			break;
		default:
			break;
		}
	}
	
	private void writeSend() {
		//备注不为空
		if(NullUtils.isEmpty(note_et.getText().toString()))
		{
			note_et.requestFocus();
			note_et.setHint("请输入备注!");
		}
		//标题不为空
		else if(NullUtils.isEmpty(title_et.getText().toString()))
		{
			title_et.requestFocus();
		}
		//类别不能全为0
		else if(baijValue == 0 && pijValue == 0 && hongjValue == 0)
		{
			Toast.makeText(WineCapacityRecordActivity.this, "类别不能全为0",Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The progress dialog is shown before the request and is hidden by both callbacks.
			handler.sendEmptyMessage(PROGRESSDIALOG_SHOW);
		    // Arguments go in this order: time text, stateValue, title, note, baijValue, pijValue,
		    // hongjValue.
		    RestAppClient.sharedDefault(this).executeSendWineCapacity(time_tv.getText().toString(), stateValue, title_et.getText().toString(), note_et.getText().toString(), baijValue, pijValue, hongjValue, 
                new retrofit.Callback<IOResponseBase>() {
				@Override
                public void success(IOResponseBase ioResponseBase,
                		Response response) {
					// Code 1 shows a toast and closes the screen. Code 0 and any other code show a
					// toast and leave the form open for another try.
					if (ioResponseBase.code == 1) {
						Toast.makeText(WineCapacityRecordActivity.this.getApplicationContext(),
                                "发送成功", Toast.LENGTH_SHORT).show();
						returnBack();
					} else if (ioResponseBase.code == 0 ) {
						   Toast.makeText(WineCapacityRecordActivity.this.getApplicationContext(),
                                   "消息为空", Toast.LENGTH_SHORT).show();
					}else
						{
						Toast.makeText(WineCapacityRecordActivity.this.getApplicationContext(),
								"发送失败", Toast.LENGTH_SHORT).show();
					}
					// Runs after the toast in every code branch.
					handler.sendEmptyMessage(PROGRESSDIALOG_HIDE);
                }
                @Override
                public void failure(RetrofitError error) {
                    Log.w("drinkLog", "writeNewsActivity failuer " + error.getMessage());
                    Toast.makeText(WineCapacityRecordActivity.this.getApplicationContext(), "发送错误",
                            Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessage(PROGRESSDIALOG_HIDE);
                }
            });
		}
		
		
	}
	private void returnBack() {
		super.onBackPressed();
	}
}
