/*
 * Builds one ImageView per photo path, loads each from the server through DrinkPicasso and pages
 * through them with a ViewPager, keeping a "position/total" counter in the title. The counter is
 * updated from the pager's page-change listener and once more after the start page is set.
 */
package com.velberex.drink.UI;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velberex.drink.R;
import com.velberex.drink.listen.DrinkViewPagerAdapter;
import com.velberex.drink.network.DrinkPicasso;
import com.velberex.drink.network.RestAppClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the photos of a post. Extras: "IMGURLS" (the photos' paths on the server) and
 * "ID" (the index shown first).
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTv;
    /**
     * Count of photo paths, set once in onCreate and read by showNum.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        findViewById(R.id.user_data_return_img).setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.user_tv);

        ArrayList<String> imgUrls = getIntent().getStringArrayListExtra("IMGURLS");
        int id = getIntent().getIntExtra("ID", 0);
        // The IMGURLS extra is required, since size() is called on it directly.
        total = imgUrls.size();

        List<View> views = new ArrayList<View>();
        // Every image is created and its load started up front, one per path, not page by page.
        for (String path : imgUrls) {
            ImageView img = new ImageView(this);
            // The paths are relative, as in the post's photo grid.
            DrinkPicasso.with(this).load(RestAppClient.serverUrl() + "/" + path).into(img);
            views.add(img);
        }
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(new DrinkViewPagerAdapter(views));
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showNum(position);
            }
        });
        pager.setCurrentItem(id);
        // Called directly because setCurrentItem does not report a page that is already current,
        // for example ID 0 on a fresh pager, which would otherwise leave the title blank.
        showNum(id);
    }

    /** Shows "n/total" with n counted from 1. */
    private void showNum(int position) {
        // Example: position 2 of 5 photos shows "3/5".
        titleTv.setText((position + 1) + "/" + total);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_data_return_img:
                super.onBackPressed();
                break;
        }
    }
}
