/*
 * Binds product items to list rows that show a thumbnail, title, description, current price and a
 * struck-through old price. getView inflates a new row on each call and reassigns the view fields
 * to it. The category given to the constructor is kept in catogory, and index records the position
 * of the last row built.
 */
package com.velberex.drink.listen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.struct.ProductResponse.ProductItem;
import com.velberex.drink.util.ConfigFile;

import java.util.List;

public class ProductListAdapter extends BaseAdapter
{
	private Context context = null;
	private List<ProductItem> list = null;
	private String catogory = null;
	private int index = 0;

	private ImageView imageView = null;
	private TextView nameTextView = null;
	private TextView desTextView = null;
	private TextView priceTextView = null;
	private TextView oldPriceTextView = null;
	private Button buyBtn = null;

	public ProductListAdapter(Context c, List<ProductItem> list, String cato)
	{
		context = c;
		this.list = list;
		catogory = cato;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.product_item, null);
		index = position;

		imageView = (ImageView) view.findViewById(R.id.product_item_img);
		nameTextView = (TextView) view.findViewById(R.id.product_item_name);
		desTextView = (TextView) view.findViewById(R.id.product_item_des);
		priceTextView = (TextView) view.findViewById(R.id.product_item_price);
		oldPriceTextView = (TextView) view.findViewById(R.id.product_item_price_old);
		buyBtn = (Button) view.findViewById(R.id.product_buy);

		// An empty ar_thumb shows the default image; otherwise ar_thumb is loaded as a full URL,
		// with no server prefix added.
		if (list.get(position).ar_thumb.equals(""))
		{
			imageView.setImageResource(R.drawable.user_default);
		}
		else
		{
			DrinkPicasso.with(context).load(list.get(position).ar_thumb).into(imageView);
		}
		nameTextView.setText(ConfigFile.ToDBC(list.get(position).ar_title));
		desTextView.setText(ConfigFile.ToDBC(list.get(position).ar_listdec));
		// The current price text with its currency sign goes through ConfigFile.ToDBC; the old
		// price text below does not.
		priceTextView.setText(ConfigFile.ToDBC("￥ " + list.get(position).price));
		oldPriceTextView.getPaint().setAntiAlias(true);
		// setFlags replaces the paint's whole flag set with exactly these two, drawing the old
		// price struck through and anti-aliased.
		oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		oldPriceTextView.setText("￥ " + list.get(position).price1);

		return view;
	}

}
