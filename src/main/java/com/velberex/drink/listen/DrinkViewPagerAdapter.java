/*
 * Pages over a fixed list of ready-made views: each page object is the view itself, added to the
 * pager when shown and removed when dropped.
 */
package com.velberex.drink.listen;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over the given views; each page is the View itself, so its click listener stays.
 */
public class DrinkViewPagerAdapter extends PagerAdapter {
    private List<View> list = null;

    public DrinkViewPagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // An identity check is enough because instantiateItem returns the view itself as its page
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed from the container but kept in the list, so it can be added again later, since a
        // view can have only one parent.
        container.removeView((View) object);
    }
}
