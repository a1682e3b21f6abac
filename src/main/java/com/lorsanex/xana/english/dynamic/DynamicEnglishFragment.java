/*
 * Hosts a ViewPager of four section pages under a sliding tab strip, and inflates that view only
 * once, reusing it whenever the fragment's view is created again. On the first onCreateView the
 * pager is bound to an adapter over the shared fragments list. initFragmentView then fills
 * fragments and channels in step, so channel j labels page j, and initScrollableTabs binds the tab
 * strip to channels. The page-change callbacks keep the strip's scroll and its selected tab in
 * line with the pager, using mScrollState to tell a drag from an idle switch. Every child page is
 * handed the static RequestQueue that mQueue holds when the pages are built.
 */
package com.lorsanex.xana.english.dynamic;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.adapter.PagerFragmentAdapter;
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DynamicEnglishFragment  extends BaseFragment implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {

    public static final int NEWS_SIZE = 3;
    private static final String TAG = "NewsFragment";
    private ViewPager mPager;
    private List<BaseSectionFragment> fragments = new ArrayList<>();
    private PagerFragmentAdapter listViewPagerAdapter;
    private Context mContext;
    private SlidingTabLayout mSlidingTabLayout;
    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private List<TrendColumnData> channels = new ArrayList<>();
    /**
     * Holds the instance that getInstance hands out.
     */
    public static DynamicEnglishFragment newsFragment;
    /**
     * Static, so the latest queue set by any instance's onCreate or setNetQuene is the one passed
     * to children built afterwards.
     */
    private static RequestQueue mQueue;
    /**
     * Last state reported by onPageScrollStateChanged; onPageSelected moves the strip itself only
     * when this is SCROLL_STATE_IDLE, because during a drag onPageScrolled already moves it.
     */
    private int mScrollState;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DynamicEnglishFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new DynamicEnglishFragment();
        }
        return newsFragment;
    }
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Replaces the static queue each time an instance is created, overriding any queue set
        // earlier through setNetQuene.
        mQueue = Volley.newRequestQueue(getActivity());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Keeps the inflated root so that later onCreateView calls return the same pager and pages
     * instead of rebuilding them.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A View can have only one parent, so a reused root must be removed from its old container
        // before it is returned; otherwise adding it again throws IllegalStateException.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            // Inflated with no parent; the framework attaches the returned view to the container
            // itself.
            mView = inflater.inflate(R.layout.view_pager, null);
            mPager = (ViewPager) mView.findViewById(R.id.vp_list);
            mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.scrollabletabview);
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
            mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));

            mSlidingTabLayout.setDrawIndicatorLine(false);
            mSlidingTabLayout.setCustomTabColorizer(this);

            // Build.VERSION.SDK is the API level as a string, so it is parsed before it is
            // compared with GINGERBREAD, the level that introduced setOverScrollMode.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉滑动到底部的横线
                mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);// 去掉滑动到底部的横线
            }
            // The adapter wraps the fragments list, which is still empty here, so it depends on
            // initFragmentView filling the list and calling notifyDataSetChanged. Child pages are
            // managed by getChildFragmentManager.
            listViewPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
            mPager.setAdapter(listViewPagerAdapter);
            mPager.addOnPageChangeListener(this);
            initFragmentView();
        }

        return mView;
    }
    /**
     * Builds the pages in a fixed order: 0 and 1 are DynamicHomeFragment, 2 is VideoFragment and 3
     * is PictureFragment. Each page has its own TrendColumnData, which is added to channels at the
     * same index. Both lists are cleared first, so a repeated call replaces the pages rather than
     * appending four more.
     */
    private void initFragmentView() {
        fragments.clear();
        channels.clear();
        for (int j = 0; j < 4; j++) {
            if (j == 0) {
                TrendColumnData mChannelBean = new TrendColumnData();
                mChannelBean.setOptionId("11170791");
                mChannelBean.setOptionName("NEWS");
                channels.add(mChannelBean);
                DynamicHomeFragment newsFragment = new DynamicHomeFragment();
                newsFragment.setNewsHomeChannelBean(mChannelBean, mChannelBean,"1");
                newsFragment.setNetQuene(mQueue);
                fragments.add(newsFragment);
            } else if (j == 1) {
                TrendColumnData mChannelBean = new TrendColumnData();
                mChannelBean.setOptionId("11170792");
                mChannelBean.setOptionName("COORDINATED DEVELOPMENT");
                channels.add(mChannelBean);
                DynamicHomeFragment newsFragment = new DynamicHomeFragment();
                newsFragment.setNewsHomeChannelBean(mChannelBean, mChannelBean,"1");
                newsFragment.setNetQuene(mQueue);
                fragments.add(newsFragment);
            } else if (j == 2) {
                TrendColumnData mChannelBean = new TrendColumnData();
                mChannelBean.setOptionId("11171233");
                mChannelBean.setOptionName("VIDEO");
                channels.add(mChannelBean);
                VideoFragment mVideofrag = new VideoFragment().init(mChannelBean);
                mVideofrag.setNewsHomeChannelBean(mChannelBean);
                mVideofrag.setNetQuene(mQueue);
                fragments.add( mVideofrag);
            } else {
                TrendColumnData mChannelBean = new TrendColumnData();
                mChannelBean.setOptionId("11171232");
                mChannelBean.setOptionName("PHOTO");
                channels.add(mChannelBean);
                PictureFragment mPicturefrag = new PictureFragment().init(mChannelBean);
                mPicturefrag.setNewsHomeChannelBean(mChannelBean);
                mPicturefrag.setNetQuene(mQueue);
                fragments.add(mPicturefrag);
            }
        }
        // Required because the adapter was attached while the list was still empty.
        listViewPagerAdapter.notifyDataSetChanged();
        initScrollableTabs(mPager);
    }
    private void initScrollableTabs(ViewPager mViewPager) {

        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        if(channels.size()>0){
            int count = channels.size();
            // The loop stops at count - 1. With four channels it selects tab 0, deselects tabs 1
            // and 2, and leaves tab 3 untouched.
            for(int i=0;i<count-1;i++){
                mSlidingTabLayout.setSelect(i, i == 0);
            }
        }
        mSlidingTabLayout.setCustomTabColorizer(this);
    }
    /**
     * When the pager is idle, as when a page is changed without a drag, the indicator is snapped
     * to the new position with zero offset and the strip is scrolled there. The loop then marks
     * the current item selected and every other tab deselected. For example, with current item 2,
     * tab 2 is set true and tabs 0, 1 and 3 are set false.
     */
    @Override
    public void onPageSelected(final int position) {

        if (mSlidingTabLayout != null) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0.0f);
                mSlidingTabLayout.scrollToTab(position, 0);
            }
            int count = channels.size();
            for(int j=0;j<count;j++){
                if(mPager.getCurrentItem()==j){
                    mSlidingTabLayout.setSelect(position, true);
                }else{
                    mSlidingTabLayout.setSelect(j, false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Returns early when tabs have not been built yet or the position has no matching tab.
        int tabCount = mSlidingTabLayout.getTabStrip().getChildCount();
        if (tabCount == 0 || position < 0 || position >= tabCount) {
            return;
        }
        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // Adds the swiped fraction of the current tab's width to the scroll. For example, an
        // offset of 0.5 on a 200-pixel tab scrolls 100 pixels past the tab's start.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        mSlidingTabLayout.scrollToTab(position, extraOffset);

    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        mScrollState = state;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public int getIndicatorColor(int position) {
        // Gives every position the same indicator color.
        return getResources().getColor(R.color.tab_default);
    }

    @Override
    public int getDividerColor(int position) {
        // 0 is a fully transparent ARGB color.
        return 0;
    }
    /**
     * Sets the support Fragment's private mChildFragmentManager field to null through reflection,
     * so a later getChildFragmentManager call builds a new manager. If the field is absent or
     * inaccessible, onDetach throws a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Swaps the shared static queue. Pages that already exist keep the queue they were given; only
     * pages built later by initFragmentView receive the new one.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }
}
