/*
 * Feeds a caller-supplied list of section fragments to a ViewPager through
 * FragmentStatePagerAdapter. getItem hands back the fragment already at that index, and getCount
 * is the list's size. The adapter keeps the caller's list by reference and builds no fragments
 * itself, so positions must stay within 0 to size minus 1.
 */
package com.lorsanex.xana.framework.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;

import java.util.List;

public class PagerFragmentAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "HomePagerViewAdapter";
    private static final boolean DEBUG = false;
    private static final int CUSTOM_NEWS_TAB = 1;
    private static final int FIRST_NEWS_TAB = 0;
    private static final int FIRST_NEWS_INDEX = 0;
    private final FragmentManager mFragmentManager;
    private ViewGroup mViewGroup;
    private int mTabIndex;
    private List<BaseSectionFragment> fragments;

    public PagerFragmentAdapter(FragmentManager fm,List<BaseSectionFragment> _fragments) {
        super(fm);
        mFragmentManager = fm;
        this.fragments = _fragments;
    }

    /**
     * Returning null means the adapter keeps no bundle of fragment states, so pages are not
     * restored from saved state and come back through getItem.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

	@Override
	public Fragment getItem(int position) {
        return fragments != null ? fragments.get(position) : null;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
