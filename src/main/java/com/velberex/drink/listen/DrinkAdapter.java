/*
 * Binds each new-user item to a wine_friend_item row, showing the nickname as text and the head
 * image fetched from the server's UserHead address for that user, with a default picture when the
 * load fails.
 */
package com.velberex.drink.listen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.RestAppClient;
import com.velberex.drink.struct.NewUserResponse;
import com.velberex.drink.util.ConfigFile;

import java.util.List;

/**
 * 最新酒友的adapter: head image and nickname of each new user. The list is kept by reference.
 */
public class DrinkAdapter extends BaseAdapter {
    private Context context = null;
    private List<NewUserResponse.NewUserItem> list = null;

    public DrinkAdapter(Context context, List<NewUserResponse.NewUserItem> list) {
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
        // Rows are reused when the list hands back an old view, and only new ones are inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wine_friend_item, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.list_wine_friend_item_img);
        TextView nameView = (TextView) convertView.findViewById(R.id.list_wine_friend_item_name);

        // The headtime parameter is ConfigFile.headTime, so changing it changes every head URL and
        // makes Picasso load the images again instead of from its cache. Example: user_id 7 gives
        // /Statics/UserHead?uid=7&headtime= followed by that value.
        DrinkPicasso.with(context)
                .load(RestAppClient.serverUrl() + "/Statics/UserHead?uid=" + list.get(position).user_id
                        + "&headtime=" + ConfigFile.headTime)
                .error(R.drawable.user_default)
                .into(imageView);
        nameView.setText(list.get(position).nickname);
        return convertView;
    }
}
