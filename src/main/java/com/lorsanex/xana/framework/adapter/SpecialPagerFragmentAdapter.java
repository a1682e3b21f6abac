/*
 * Pages through a caller-owned list of BaseFragment. Each page is the list's own fragment instance
 * rather than a newly created one.
 */
package com.lorsanex.xana.framework.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorsanex.xana.BaseFragment;

import java.util.List;

/**
 * 和 PagerFragmentAdapter 一样按给定的列表翻页，只是页面可以是任意的 BaseFragment
 */
public class SpecialPagerFragmentAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments;

    /**
     * 列表按引用保存，改动后要 notifyDataSetChanged 才显示
     */
    public SpecialPagerFragmentAdapter(FragmentManager fm, List<BaseFragment> _fragments) {
        super(fm);
        this.fragments = _fragments;
    }

    /**
     * 不保存页面状态，重建时按列表重新生成页面
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself, so a page that is recreated gets the same fragment
        // object back.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Reads the live list size, so it changes as soon as the caller edits the list, even
        // before notifyDataSetChanged.
        return fragments.size();
    }
}
