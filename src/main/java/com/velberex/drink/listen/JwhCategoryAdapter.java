/*
 * Backs a list of article categories. The count and items come straight from the given list, and
 * each row is a jwh_category_item layout showing the category's ca_title.
 */
package com.velberex.drink.listen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.struct.JyqCategoryResponse;

import java.util.ArrayList;

/**
 * 酒文化分类的adapter: one row per category, showing ca_title.
 */
public class JwhCategoryAdapter extends BaseAdapter {
    private Activity activity = null;
    private ArrayList<JyqCategoryResponse.CategoryItem> list = null;

    public JwhCategoryAdapter(Activity activity, ArrayList<JyqCategoryResponse.CategoryItem> list) {
        this.activity = activity;
        // The list is stored as given, not copied, so the caller's later changes appear in the
        // rows after notifyDataSetChanged.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.jwh_category_item, null);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.category_name);
        nameView.setText(list.get(position).ca_title);
        return convertView;
    }
}
