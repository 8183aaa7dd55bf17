/*
 * Binds TehItem entries to rows that show a rounded thumbnail, the price and a discount computed
 * from price and price1. getList returns the adapter's own list reference, and getView inflates a
 * new row on each call.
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
import com.velberex.drink.struct.JyqTehResponse.TehItem;

import java.text.DecimalFormat;
import java.util.List;

public class TehAdapter extends BaseAdapter
{
	private Context context = null;
	private List<TehItem> list = null;

	private RoundImageView imageView = null;

	private TextView textTitleView = null;

	private TextView textArticleView = null;

	public TehAdapter(Context c, List<TehItem> list)
	{
		context = c;
		this.list = list;
	}

	public List<TehItem> getList()
	{
		return list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.wine_infomation_item, null);

		imageView = (RoundImageView) view.findViewById(R.id.list_wine_infomation_item_img);
		textTitleView = (TextView) view.findViewById(R.id.list_wine_infomation_item_txt_title);
		textArticleView = (TextView) view.findViewById(R.id.list_wine_infomation_item_article);

		// An empty ar_thumb shows the default image directly; otherwise the URL is loaded, with
		// the default image as the fallback on load error.
		if (list.get(position).ar_thumb.equals(""))
		{
			imageView.setImageResource(R.drawable.user_default);
		}
		else
		{

			DrinkPicasso
					.with(context)
					.load(list.get(position).ar_thumb)
					.error(R.drawable.user_default)
					.into(imageView);
		}

		// The title view shows the item's price, not a title.
		textTitleView.setText("￥" + list.get(position).price);

		// discount shown as tenths of the original price
		float zkFloat = list.get(position).price / list.get(position).price1;
		DecimalFormat fnum = new DecimalFormat("##0.0");
		// Example: price 68 and price1 80 give a ratio of 0.85, times ten 8.5, formatted with one
		// decimal as "8.5".
		String zkStr = fnum.format(zkFloat * 10);

		textArticleView.setText(zkStr + " 折");

		return view;
	}

}
