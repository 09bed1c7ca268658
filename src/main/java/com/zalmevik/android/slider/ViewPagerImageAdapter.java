/*
 * Supplies a view pager with one ImageDetailFragment per entry of an image bean list, creating
 * each fragment on demand. Every fragment receives the whole list, its own position and the zoom
 * flag. Taps inside a fragment come back to this adapter, which passes them on to the listener
 * given to setOnViewPageItemClickListener. getCount reads the list size on each call.
 */
package com.zalmevik.android.slider;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmevik.android.bean.ImageDeatilBean;

import java.util.List;

public class ViewPagerImageAdapter extends FragmentStatePagerAdapter implements ImageDetailFragment.OnViewPagerItemClick {

    Context context;
    List<ImageDeatilBean> arrLists;
    String albumName;
    boolean isZoom;
    ImageDetailFragment.OnViewPagerItemClick onViewPagerItemClick;


    public ViewPagerImageAdapter(FragmentManager fm, Context context, List<ImageDeatilBean> imagelist, String placeName, boolean isZoom) {
        super(fm);
        this.context = context;
        arrLists = imagelist;
        albumName = placeName;
        this.isZoom = isZoom;

    }

    @Override
    public int getCount() {
        return arrLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        System.out.println("new frag created " + position);
        // The third argument is the sub-store name of the item at this position, so a position
        // outside the list throws before any fragment is built.
        ImageDetailFragment frg = new ImageDetailFragment(context, arrLists, arrLists.get(position).getSubStoreName(), isZoom, position);
        // The fragment reports to this adapter rather than to the outer listener directly, so a
        // listener set after the fragment exists still gets clicks.
        frg.setOnViewPageItemClickListener(this);
        return frg;
    }

    public void setOnViewPageItemClickListener(ImageDetailFragment.OnViewPagerItemClick itemClick) {
        onViewPagerItemClick = itemClick;
    }

    @Override
    public void onViewPagerClick() {
        // Clicks that arrive before a listener has been set are dropped.
        if (onViewPagerItemClick != null)
            onViewPagerItemClick.onViewPagerClick();
    }
}
