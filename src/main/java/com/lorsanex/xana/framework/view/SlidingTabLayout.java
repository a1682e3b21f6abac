/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setAdapter must come before
 * setViewPager, which clears the strip, asks the TabAdapter for one view per pager page and
 * attaches a page listener. While the pager scrolls, the listener moves the strip's indicator and
 * scrolls this view so the current tab sits near the left edge. On selection it restyles every tab
 * through the adapter, and tapping a tab moves the pager to that tab's index.
 */
package com.lorsanex.xana.framework.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.lorsanex.xana.framework.adapter.TabAdapter;

/**
 * 可横向滚动的栏目标签，跟着 ViewPager 走：标签视图由 TabAdapter 提供，
 * 点标签翻到对应页，翻页时移动指示线、滚到选中的标签并让 TabAdapter 改选中标签的样式。
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 按位置给出指示线和分隔线的颜色
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Room left of the selected tab so that part of the previous tab stays visible.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private int mTitleOffset;

    private ViewPager mViewPager;

    private TabAdapter mAdapter;

    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 不显示滚动条
        setHorizontalScrollBarEnabled(false);
        // 标签不够宽时铺满
        setFillViewport(true);

        // Converts the dp value to pixels, e.g. 72 px at density 3.0.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);

        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * 是否画选中标签下的指示线
     */
    public void setDrawIndicatorLine(boolean drawIndicatorLine) {
        mTabStrip.setDrawIndicatorLine(drawIndicatorLine);
    }

    /**
     * 标签视图的来源，要在 setViewPager 之前设置
     */
    public void setAdapter(TabAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * 按 ViewPager 的页数生成标签，并跟着它翻页
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first so a repeated call does not leave duplicates in the strip.
        mTabStrip.removeAllViews();

        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    public SlidingTabStrip getTabStrip() {
        return mTabStrip;
    }

    /**
     * 设置某个标签是否选中的样式
     */
    public void setSelect(int position, boolean isSelect) {
        if (mAdapter != null) {
            mAdapter.setViewChange(position, isSelect);
        }
    }

    private void populateTabStrip() {
        // Relies on the pager already having an adapter and on mAdapter being set, because both
        // are used without null checks.
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = mAdapter.getView(i, mTabStrip);
            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * 滚到第 tabIndex 个标签，再多滚 positionOffset 像素；左边留出一点前一个标签
     */
    public void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        // Ignores indexes that have no tab, e.g. a call that comes before the tabs are built.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at offset 0 scrolls to 0 with no margin; any other position keeps
            // mTitleOffset of room, e.g. tab left 300 with margin 72 gives scrollX 228.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Last scroll state reported by the pager; onPageSelected reads it.
         */
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            // Adds the slid fraction of the current tab's width, e.g. 0.5 of a 200 px tab adds 100
            // px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // Only when the pager is idle does selection move the indicator itself; during a
            // scroll onPageScrolled already keeps it in place.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Restyles every tab, marking only the selected position as selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                setSelect(i, position == i);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tapped view's index among the tabs; a view that is not in the strip
            // changes nothing.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }
}
