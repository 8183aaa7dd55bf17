/*
 * Binds drinking records to list_wine_capacity_item rows: the date, the state's text from STATES,
 * the note, and one line counting red wine in glasses, beer in bottles and baijiu in liang.
 */
package com.velberex.drink.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.struct.WineCapacityListResponse;

import java.util.List;

/**
 * 酒量记录的adapter: date, state, note and the three counts of each record.
 */
public class WineCapacityAdapter extends BaseAdapter {
    /** Text of state 0, 1 and 2. */
    private static final String[] STATES = {"清醒", "微醺", "失忆"};

    private Context context = null;
    private List<WineCapacityListResponse.WineCapacityItem> list = null;

    public WineCapacityAdapter(Context context, List<WineCapacityListResponse.WineCapacityItem> list) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows keep their old views, and every field is set again below, so nothing from
        // the previous record stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_wine_capacity_item, null);
        }
        // item.state must be 0, 1 or 2, the indices of STATES, and any other value throws
        // ArrayIndexOutOfBoundsException. Example: wine 2, beer 3 and baijiu 1 give the line "红酒2杯
        // 啤酒3瓶 白酒1两".
        WineCapacityListResponse.WineCapacityItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.time_tv)).setText(item.date);
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(STATES[item.state]);
        ((TextView) convertView.findViewById(R.id.num_tv)).setText(item.note);
        ((TextView) convertView.findViewById(R.id.total_tv)).setText(
                "红酒" + item.wine + "杯 啤酒" + item.beer + "瓶 白酒" + item.baijiu + "两");
        return convertView;
    }
}
