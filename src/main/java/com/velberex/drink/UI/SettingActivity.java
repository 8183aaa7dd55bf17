/*
 * Shows the settings layout, whose return area goes back to the previous screen; there is no other
 * behaviour.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.velberex.drink.R;

//设置的界面，只有返回
public class SettingActivity extends BaseActivity 
		implements View.OnClickListener{

	private LinearLayout returnLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		returnLayout = (LinearLayout) findViewById(R.id.setting_return_layout);
		
		returnLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		// Only the return layout is registered as a click target, so this is the sole case that
		// fires.
		case R.id.setting_return_layout:
			returnBack();
			break;
		}
	}
	
	private void returnBack(){
		super.onBackPressed();
	}
	
}
