/*
 * Shows one of two server pages in a WebView, chosen by the static tabNum: 0 loads the points
 * page, 1 the activities page. onCreate configures the WebView, copies the stored cookie onto that
 * page's URL, then sets the title and loads the page, so the cookie is set before the first
 * request.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.util.AppUtils;
import com.velberex.drink.util.UIUtils;
import com.velberex.drink.util.Util;

import java.io.File;

public class ScoreActivity extends BaseActivity 
		implements View.OnClickListener{

	private ImageView returnImg;
	// 标题的文字
	private TextView articleTextTitle;
	//网页
	private WebView articleWebView;
	//tabnum 如果是0,就是我的积分，如果是1就是我的活动
	public static int tabNum= 0;
	//页面路径，根据tabnum判断进入的页面是哪个页面
	private String strPath;
	
	public static String cookie;
	public static String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.jifen_view);
		//webview
		articleWebView = (WebView) findViewById(R.id.article_web_view);
		articleTextTitle = (TextView) findViewById(R.id.article_text_title);
		
		returnImg = (ImageView) findViewById(R.id.article_return_img);
		// 绑定监听器
		returnImg.setOnClickListener(this);

		setWebView();
		
		if (tabNum == 0)
			strPath = "/Jifen/Index";
		else
			strPath = "/Activity/Index";
		
		String storedCookie = PreferenceManager.getDefaultSharedPreferences(this).getString("key_cookie", null);
		
		String myUrl = RestAppClient.serverUrl() + strPath;
		// The stored value is prefixed with "Cookie=" and attached to the exact URL loaded below;
		// if no cookie was saved the value becomes the text "null".
		Util.synCookies(this, myUrl, "Cookie=" + storedCookie);

		setTitle();
		setWebPath();
	}
	
	// 初始化WebView的设置
	private void setWebView(){
		WebSettings mWebSettings = articleWebView.getSettings();
		mWebSettings.setDomStorageEnabled(true);
		// 设置缓存大小
		mWebSettings.setAppCacheMaxSize(5242880L);// 5M
		// 设置文件路径
		// 判断sdcard
		String appCacheDir = AppUtils.hasExternalStorage() ? getExternalCacheDir()
				.getPath() : getCacheDir().getPath();
		appCacheDir = appCacheDir + "/shdrink";
		File appcached = new File(appCacheDir);
		if (!appcached.exists()) {
			appcached.mkdirs();
		}

		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAppCachePath(appCacheDir);
		mWebSettings.setAppCacheEnabled(true);
		// 设置是否开启缓存设置
		mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 使用缓存

		// 让WebView支持可以执行Javascript.
		mWebSettings.setJavaScriptEnabled(true);
		// 设置是否支持变焦
		mWebSettings.setSupportZoom(true);
		// 设置缩放工具
		mWebSettings.setBuiltInZoomControls(true);
		// 支持内容重新布局
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// 支持自定进行缩放
		mWebSettings.setLoadWithOverviewMode(true);

		// setDisplayZoomControls exists from Honeycomb on; hiding the on-screen buttons keeps
		// pinch zoom from the built-in controls.
		if (UIUtils.hasHoneycomb()) {
			mWebSettings.setDisplayZoomControls(false);
		}

		articleWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota,
					WebStorage.QuotaUpdater quotaUpdater) {
				articleWebView.clearCache(true);
				// The cache is empty again, so the pending operation goes on within the same 5M.
				quotaUpdater.updateQuota(5242880L);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.article_return_img:
		case R.id.article_img_title:
			returnBack();
			break;
		}
	}
	
	//点赞
	private void articleGreat() {
	}
	
	//返回上一个activity
	private void returnBack() {
		// 回退到上一个Acitivity
		super.onBackPressed();
	}
	
	/**获取网址，加载网页*/
	private void setWebPath() {
		if (!strPath.equals("")) {
			// 获得文章的URL
			articleWebView.loadUrl(RestAppClient.serverUrl() + strPath);
			
		}
	}
	
	/** 设置标题 */
	private void setTitle() {
		// Only 0 and 1 set a title; any other tabNum leaves the layout's default text.
		switch (tabNum) {
		case 0:
			articleTextTitle.setText("积分");
			break;
		case 1:
			articleTextTitle.setText("活动");
		}
	}
	
}
