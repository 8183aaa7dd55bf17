/*
 * Builds one row per wine news item, showing its icon, title and description. Each getView call
 * inflates a fresh row and points the widget fields at that row's views.
 */
package com.velberex.drink.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.UI.RoundImageView;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.struct.InfomationResponse;

import java.util.List;

/**
 * 葡萄酒资讯的adapter
 */
public class InfomationAdapter extends BaseAdapter 
{
	private Context context = null;
	private List<InfomationResponse.ArticleItem> list = null; 

	/**
	 * Overwritten on each getView call, so these refer only to the last row built.
	 */
	private RoundImageView imageView = null;
	private TextView textTitleView = null;
	private TextView textArticleView = null;
	
	public InfomationAdapter(Context context, List<InfomationResponse.ArticleItem> list) 
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int arg0) 
	{
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) 
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) 
	{

		convertView = LayoutInflater.from(context).inflate(R.layout.wine_infomation_item, null);
		imageView = (RoundImageView)convertView.findViewById(R.id.list_wine_infomation_item_img);
		textTitleView = (TextView)convertView.findViewById(R.id.list_wine_infomation_item_txt_title);
		textArticleView = (TextView)convertView.findViewById(R.id.list_wine_infomation_item_article);
	
		// An empty icon shows the default picture directly; a non-empty one is loaded over the
		// network and falls back to the same picture if loading fails. icon must not be null,
		// because equals is called on it.
		if(list.get(position).icon.equals(""))
		{
			imageView.setImageResource(R.drawable.user_default);
		}else
		{
			DrinkPicasso.with(context).load(list.get(position).icon).error(R.drawable.user_default).into(imageView);
		}
  
		textTitleView.setText(list.get(position).title);
		textArticleView.setText(list.get(position).des);
		
		return convertView;

	}



}
