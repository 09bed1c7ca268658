/*
 * Supplies a view pager with one VideoDetailFragment per PhotoSelection, creating each fragment on
 * demand. Every fragment receives the whole list, its position, the zoom flag and the
 * video-options flag. The adapter can also relay a pager click to a listener set through
 * setOnViewPageItemClickListener.
 */
package com.zalmevik.android.slider;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalmevik.android.utils.PhotoSelection;

import java.util.ArrayList;

public class ViewPagerVideoAdapter extends FragmentStatePagerAdapter implements ImageDetailFragment.OnViewPagerItemClick {

    Context context;
    ArrayList<PhotoSelection> arrLists;
    boolean isZoom;
    ImageDetailFragment.OnViewPagerItemClick onViewPagerItemClick;
    private final boolean isFromVideooptions;


    public ViewPagerVideoAdapter(FragmentManager fm, Context context, ArrayList<PhotoSelection> imagelist, boolean isZoom,boolean isFromVideooptions) {
        super(fm);
        this.context = context;
        arrLists = imagelist;
        this.isZoom = isZoom;
        this.isFromVideooptions = isFromVideooptions;

    }

    @Override
    public int getCount() {
        return arrLists.size();
    }

    @Override
    public Fragment getItem(int position) {
        System.out.println("new frag created " + position);
        // The fragment gets this item's subStoreName read straight from the field. No click
        // listener is attached to it here.
        return new VideoDetailFragment(arrLists,arrLists.get(position).subStoreName, isZoom, position,isFromVideooptions);
    }

    public void setOnViewPageItemClickListener(ImageDetailFragment.OnViewPagerItemClick itemClick) {
        onViewPagerItemClick = itemClick;
    }

    @Override
    public void onViewPagerClick() {
        // Does nothing until a listener has been set.
        if (onViewPagerItemClick != null)
            onViewPagerItemClick.onViewPagerClick();
    }
}
