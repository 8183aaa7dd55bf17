/*
 * Forwards ViewPager page selection to DrinkWineFragment.setUpTitleDisplay, so the title area
 * follows the selected page index. Scroll progress and scroll state changes are only written to
 * the log under the drinkLog tag.
 */
package com.velberex.drink.listen;

import android.support.v4.view.ViewPager;
import android.util.Log;

import com.velberex.drink.UI.DrinkWineFragment;

/**
 * 改变顶部图片选项，第一标签，第二标签，第三标签的触发事件
 */
public class DrinkOnPageChangeListener implements ViewPager.OnPageChangeListener {
	
	@Override
	public void onPageSelected(int arg0) {
		DrinkWineFragment.setUpTitleDisplay(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) 
	{
		Log.w("drinkLog", "onPageScrolled: arg0>>" + arg0 + " arg1>> " + arg1 + " arg2>> " + arg2);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) 
	{
		Log.w("drinkLog", "onPageScrollStateChanged: arg0>>" + arg0);
	}
}
