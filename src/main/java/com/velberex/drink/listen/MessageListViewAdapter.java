/*
 * Shows article items as message rows and reuses recycled rows through a GroupHolder stored as the
 * view's tag. The index given at construction never changes, so hiding the toast-target text when
 * it is 0 is done only when a row is first inflated, and recycled rows keep that state.
 */
package com.velberex.drink.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.struct.ArticleResponse;

import java.util.List;

/**
 * 消息界面中,文章说说，文章的listview的adapter
 * index为0时隐藏敬酒对象文字
 */

public class MessageListViewAdapter extends BaseAdapter
{
	private List<ArticleResponse.ArticleItem> msgListData;
	private Context context;
	private int index;
	
	public MessageListViewAdapter(Context context, List<ArticleResponse.ArticleItem> msgListData,  int index)
	{
	  this.msgListData = msgListData;  
	  this.context = context;
	  this.index = index;
	}
	@Override
	public int getCount() 
	{
		return msgListData.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return msgListData.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) 
	{
		GroupHolder groupHolder;

		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, null);
			groupHolder = new GroupHolder();
			groupHolder.articleTxt = (TextView) convertView.findViewById(R.id.message_item_text);
			groupHolder.alonTxt = (TextView) convertView.findViewById(R.id.message_item_alontxt);
			groupHolder.shareTxt = (TextView) convertView.findViewById(R.id.message_item_sharetxt);			
			groupHolder.diggTxt = (TextView) convertView.findViewById(R.id.message_item_diggtxt);
		
			if(index == 0)
			{
				groupHolder.alonTxt.setVisibility(View.GONE);
			}
					
			// Storing the holder lets later calls that receive this convertView skip the
			// findViewById lookups.
			convertView.setTag(groupHolder);
		} else 
		{
			groupHolder = (GroupHolder) convertView.getTag();
		}
		
		groupHolder.articleTxt.setText(msgListData.get(position).ar_listdec);
		// ar_type picks the toast-target line: 0 for elders, 1 for leaders, and any other value
		// for friends. The text is set even when the line is hidden.
		if(msgListData.get(position).ar_type == 0)
		{
			groupHolder.alonTxt.setText("----给长辈敬酒");
		}else if(msgListData.get(position).ar_type == 1)
		{
			groupHolder.alonTxt.setText("----给领导敬酒");
		}else
		{
			groupHolder.alonTxt.setText("----给朋友敬酒");
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's text views so that a recycled row needs no new lookups.
	 */
	class GroupHolder
	{	
		public TextView articleTxt;
		public TextView alonTxt;
		public TextView shareTxt;
		public TextView diggTxt;

	}
}
