/*
 * Serves pager pages straight from a fragment list owned by the caller, which may clear and refill
 * it in place and then call notifyDataSetChanged.
 */
package com.lorsanex.xana.module.serviceHall;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class HallPagerFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "HallPagerFragmentAdapter";
    private static final boolean DEBUG = false;
    private final FragmentManager mFragmentManager;
    private List<Fragment> fragments;
    private ViewGroup mViewGroup;
    private int mTabIndex;

    private static final int FIRST_NEWS_TAB = 0;
    private static final int CUSTOM_NEWS_TAB = 1;
    private static final int FIRST_NEWS_INDEX = 0;

    public HallPagerFragmentAdapter(FragmentManager fm, List<Fragment> _fragments) {
        super(fm);
        mFragmentManager = fm;
        fragments = _fragments;
    }

    /**
     * Returning null means the pager keeps no saved fragment states for this adapter.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Returns the caller's own instance, so each page keeps whatever setQueueParameter gave it.
     */
    @Override
    public Fragment getItem(int position) {
        if (fragments != null) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        // Counts the shared list, so the page count follows every refill.
        return fragments.size();
    }

}
