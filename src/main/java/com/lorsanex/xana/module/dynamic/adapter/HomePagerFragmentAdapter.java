/*
 * Supplies a view pager with a new BaseSectionFragment for each TrendColumnData entry. The page
 * count is taken from the sections list, which setSections replaces as a whole.
 */
package com.lorsanex.xana.module.dynamic.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;

import java.util.ArrayList;

/**
 * 动态
 */
public class HomePagerFragmentAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = "HomePagerViewAdapter";
    private static final boolean DEBUG = false;
    private ArrayList<TrendColumnData> sections = new ArrayList<>();

    private final FragmentManager mFragmentManager;
    private ViewGroup mViewGroup;
    private static final int FIRST_NEWS_INDEX=0;

    private static final int CUSTOM_NEWS_TAB=-1;

    private static final int ORDINARY_NEWS_TAB=0;

    private static final int PIC_TYPE_NEWS_TAB=1;

    private static final int VIDEO_NEWS_TAB=2;

    public ArrayList<TrendColumnData> getSections() {
        return sections;
    }

    public void setSections(ArrayList<TrendColumnData> sections) {

        this.sections = sections;
    }

    private int mTabIndex;

    public HomePagerFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Parcelable saveState() {
        // Returning null hands no fragment state back to the pager for saving, so pages are not
        // restored from saved state.
        return null;
    }
    @Override
    public Fragment getItem(int position) {
        BaseSectionFragment f = new BaseSectionFragment();
        TrendColumnData section = sections.get(position);
        // getOptionType must hold an integer string. Anything else makes Integer.valueOf throw
        // NumberFormatException before a fragment is returned.
        int sectionType= Integer.valueOf(section.getOptionType());


        return f;
    }

    @Override
    public int getCount() {
        // The same list is indexed by getItem, so this count also bounds the positions getItem
        // receives.
        return sections.size();
    }
}
