/*
 * Fills list rows from game items and lets a tap either start the matching installed game or open
 * the item's link. The constructor takes a snapshot of the device's non-system packages. launchApp
 * searches that snapshot by package name, and when nothing matches it shows a notice and returns
 * false. The picture and arrow handlers then fall back to downLoadGame with the item's ar_dec
 * link. The download button goes straight to that link, or shows a notice when the link is empty.
 */
package com.velberex.drink.listen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velberex.drink.R;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.struct.GameResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表的adapter
 */
public class GameAdapter extends BaseAdapter {
	private Context context = null;
	private List<GameResponse.GameListItem> list = null;

	/**
	 * These hold only the widgets of the row most recently built by getView, since each call
	 * overwrites them; the click listeners reach their item through the captured position, not
	 * through these fields.
	 */
	private ImageView imageView = null;
	private TextView articleTextView = null;
	private ImageView imgGo = null;
	private ImageView imgDown = null;
	private RatingBar itemStar = null;
	private LinearLayout txtLayou = null;

	public GameAdapter(Context context, List<GameResponse.GameListItem> list) {
		this.context = context;
		this.list = list;
		// The snapshot is taken once here, so launchApp only sees apps that were installed before
		// this adapter was created.
		allCustomApp = getAllApp();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) 
	{

		// A new row is inflated for every position instead of reusing convertView, so the fields
		// above point at this row while it is being set up.
		convertView = LayoutInflater.from(context).inflate(R.layout.game_item,
				null);
		imageView = (ImageView) convertView.findViewById(R.id.game_item_img);
		articleTextView = (TextView) convertView
				.findViewById(R.id.game_item_article);
		imgGo = (ImageView) convertView.findViewById(R.id.game_item_go);
		imgDown = (ImageView) convertView.findViewById(R.id.game_item_download);
		itemStar = (RatingBar) convertView.findViewById(R.id.game_item_star);

		txtLayou = (LinearLayout) convertView
				.findViewById(R.id.game_item_layout);
		// ar_thumb must be non-null because equals is called on it; an empty string shows the
		// bundled default picture instead of a network load.
		if (list.get(position).ar_thumb.equals("")) {
			imageView.setImageResource(R.drawable.user_default);
		} else {
			DrinkPicasso.with(context).load(list.get(position).ar_thumb)
					.into(imageView);
		}
		articleTextView.setText(list.get(position).ar_title + "："
				+ list.get(position).ar_listdec);
		
		imageView.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				
				// Both the picture and the arrow first try to open the installed game by its
				// package name (ar_input). If launchApp finds no match, it has already shown its
				// notice, and the ar_dec link, when there is one, is then opened.
				if(!launchApp(list.get(position).ar_input) && !list.get(position).ar_dec.equals(""))
				{
					downLoadGame(list.get(position).ar_dec);
				}
			}
		});
		imgGo.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				if(!launchApp(list.get(position).ar_input) && !list.get(position).ar_dec.equals(""))
				{
					downLoadGame(list.get(position).ar_dec);
				}

			}
		});

		imgDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				// For an empty link the download button shows a notice instead of opening one.
				if (list.get(position).ar_dec.equals("")) 
				{
					Toast.makeText(context, "该游戏暂无下载", Toast.LENGTH_SHORT).show();
				} else 
				{
					downLoadGame(list.get(position).ar_dec);
				}

			}
		});
		return convertView;

	}

	/**
	 * 下载游戏！
	 */
	private void downLoadGame(final String input) {
		// ACTION_VIEW hands the parsed link to whichever activity handles that URI, for example a
		// browser for an http address.
		Uri url = Uri.parse(input);
		Intent it = new Intent(Intent.ACTION_VIEW, url);
		context.startActivity(it);
	}

	private List<PackageInfo> allCustomApp;

	/**
	 * 获取手机中所有的非系统app
	 */
	private List<PackageInfo> getAllApp() 
	{

		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) 
		{
			PackageInfo pak = paklist.get(i);
			// The masked value is nonzero exactly when FLAG_SYSTEM is set, so only packages
			// without that flag are kept.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) 
			{
				apps.add(pak);
			}
		}
		return apps;
	}
	
	/**
	 * android启动某个包下的app
	 */
	public boolean launchApp(String name) 
	{
		boolean bool = false;
		
		int i = 0;
		PackageManager manager = context.getPackageManager();
		// i is declared outside the loop so its final value tells the outcome: a break leaves it
		// below size, while running to the end leaves it equal to size. With three apps and a
		// match at index 1, i stays 1 and true is returned; with an empty snapshot, i is 0, equals
		// size, and the notice is shown.
		for (i = 0; i < allCustomApp.size(); i++) 
		{

			PackageInfo packageInfo = allCustomApp.get(i);

			String appName = manager.getApplicationLabel(packageInfo.applicationInfo).toString();
			String packageName = packageInfo.packageName;
			Log.w("drinkLog", "name: " + name);
			Log.w("drinkLog", "package: " + appName + "  " 	+ packageName);
			if (packageName.equals(name)) 
			{
				Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
				context.startActivity(launchIntent);	
				
				break;
			}
		}
		if (i >= allCustomApp.size())
		{
			Toast.makeText(context, "您的手机上没有安装该游戏", Toast.LENGTH_SHORT).show();
		}
		else
		{
			bool = true;
		}

		return bool;
	}
}
