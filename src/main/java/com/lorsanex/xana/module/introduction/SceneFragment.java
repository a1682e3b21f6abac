/*
 * Hosts a ViewPager of eight section fragments under a sliding tab strip. onCreate builds a Volley
 * queue in a static field, and initFragmentView fills channels and fragments in the same order,
 * handing that queue to each fragment before the pager and tab adapters are set. Index i in
 * channels names the tab for fragments.get(i). Page changes and scrolls move the tab strip's
 * indicator, its scroll position and its selection. The selected index is kept in a static field
 * so that a rebuilt tab row selects it again. onDetach drops the view and clears the child
 * fragment manager so that the next attach builds everything anew.
 */
package com.lorsanex.xana.module.introduction;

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
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.adapter.SpecialPagerFragmentAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;
import com.lorsanex.xana.module.story.BookstoreFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 雄安新貌
 */
public class SceneFragment extends BaseFragment implements SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
    /**
     * Static, so each onCreate of any instance replaces it; fragments built after that get the
     * newer queue.
     */
    private static RequestQueue mQueue;
    /**
     * Kept the same length as channels; the pager adapter holds this list object.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    private List<TrendColumnData> channels = new ArrayList<>();
    private View mView;
    private Context mContext;
    private SpecialPagerFragmentAdapter listViewPagerAdapter;
    private ViewPager mPager;
    /**
     * Instance returned by getInstance, created on first call.
     */
    public static SceneFragment newsFragment;
    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private SlidingTabLayout mSlidingTabLayout;
    private TrendColumnData banner;
    /**
     * Last state from onPageScrollStateChanged, read by onPageSelected.
     */
    private int mScrollState;
    /**
     * Static, so the selection outlives a view rebuild and is shared by every instance; 0 selects
     * the first tab.
     */
    private static int currentposition = 0;

    public static SceneFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new SceneFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Created here so the queue exists before onCreateView hands it to the child fragments.
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A cached view is removed from its old parent before being returned, since a view with a
        // parent cannot be added to another.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        } else {
            // Built once per attach, so the channels and tab fragments are set up once and not
            // rebuilt on later calls until onDetach drops the view.
            mView = inflater.inflate(R.layout.fragment_scene, null);
            mPager = (ViewPager) mView.findViewById(R.id.scene_list);
            mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.scene_scroll_tabview);
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
            mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));
            mSlidingTabLayout.setDrawIndicatorLine(false);
            mSlidingTabLayout.setCustomTabColorizer(this);
            // The SDK string is parsed as an integer; on GINGERBREAD and later, the edge effect is
            // turned off for both the pager and the tab strip.
            if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) { // 关闭滚动到边缘的效果
                mPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
                mSlidingTabLayout.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            }
            // The adapter holds the fragments list object, so it sees the entries that
            // initFragmentView adds after this line.
            listViewPagerAdapter = new SpecialPagerFragmentAdapter(getChildFragmentManager(), fragments);
            initFragmentView();
            mPager.addOnPageChangeListener(this);
            return mView;
        }
    }

    private void initFragmentView() {
        // Both lists are cleared together so their indexes still match after the rebuild.
        channels.clear();
        fragments.clear();
        //第一栏目：头条
        TrendColumnData trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.top_line));
        // Only the first channel also sets a type and a url; the others set just a name and an id.
        trendColumnData.setOptionId("11170943");
        trendColumnData.setOptionType("7");
        trendColumnData.setOptionUrl("0");
        channels.add(trendColumnData);
        // Each tab's fragment is added right after its channel, which keeps the tab index equal to
        // the page index.
        TopNewsFragment fragment = new TopNewsFragment().init(trendColumnData);
        fragment.setNewsHomeChannelBean(trendColumnData);
        fragment.setNetQuene(mQueue);
        fragments.add(fragment);

        //第二栏目：总体
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_general));
        trendColumnData.setOptionId("11170952");
        channels.add(trendColumnData);
        GeneralFragment generalFragment = GeneralFragment.getInstance();
        generalFragment.setNetQuene(mQueue);
        fragments.add(generalFragment);
        //第三栏目:书店
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_bookstore));
        trendColumnData.setOptionId("11170966");
        channels.add(trendColumnData);
        BookstoreFragment bookstorefragment = BookstoreFragment.getInstance();
        bookstorefragment.setNewsHomeChannelBean(trendColumnData);
        bookstorefragment.setNetQuene(mQueue);
        fragments.add(bookstorefragment);
        //第四栏目:文化传承：
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_cultural));
        trendColumnData.setOptionId("11170965");
        channels.add(trendColumnData);
        CulturalInheritance culturalfragment = new CulturalInheritance().init(trendColumnData);
        culturalfragment.setNewsHomeChannelBean(trendColumnData);
        culturalfragment.setNetQuene(mQueue);
        fragments.add(culturalfragment);
        //第五栏目:历史印记
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_history));
        trendColumnData.setOptionId("11171212");
        channels.add(trendColumnData);
        HistoricalImprintFragment printfragment = new HistoricalImprintFragment().init(trendColumnData);
        printfragment.setNewsHomeChannelBean(trendColumnData);
        printfragment.setNetQuene(mQueue);
        fragments.add(printfragment);
        //第六栏目
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_evolution));
        trendColumnData.setOptionId("11171211");
        channels.add(trendColumnData);
        EvolutionFragment evolutionfragment = new EvolutionFragment();
        evolutionfragment.setNewsHomeChannelBean(trendColumnData);
        evolutionfragment.setNetQuene(mQueue);
        fragments.add(evolutionfragment);
        //第七栏目
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_approach));
        trendColumnData.setOptionId("11171203");
        channels.add(trendColumnData);
        ApproachFragment approachFragment = new ApproachFragment();
        approachFragment.setNetQuene(mQueue);
        fragments.add(approachFragment);
        //第八栏目:修编记录
        trendColumnData = new TrendColumnData();
        trendColumnData.setOptionName(getString(R.string.introduction_record));
        trendColumnData.setOptionId("11171434");
        channels.add(trendColumnData);
        // getInstance gives the same RecordFragment on every rebuild, and it gets the current
        // queue again here.
        RecordFragment recordFragment = RecordFragment.getInstance();
        recordFragment.setNetQuene(mQueue);
        fragments.add(recordFragment);

        // Set after all eight fragments are in the list, so the pager sees the full count when the
        // adapter is attached.
        mPager.setAdapter(listViewPagerAdapter);
        initScrollableTabs(mPager);
    }

    /**
     * 初始化顶部栏目
     */
    private void initScrollableTabs(ViewPager mViewPager) {
        // One tab per channel, in list order.
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        if (channels.size() > 0) {
            int count = channels.size();
            // With currentposition 2, tab 2 is selected and every other tab is cleared.
            for (int i = 0; i < count; i++) {
                if (i == currentposition) {
                    mSlidingTabLayout.setSelect(i, true);
                } else {
                    mSlidingTabLayout.setSelect(i, false);
                }
            }
        }
        mSlidingTabLayout.setCustomTabColorizer(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (mSlidingTabLayout != null) {
            currentposition = position;
            // Moves the indicator directly only when the pager is idle, as after a jump with no
            // drag; during a drag onPageScrolled already moves it.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0f);
                mSlidingTabLayout.scrollToTab(position, 0);
            }
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                // Selects position when the pager's current item equals i and clears each other
                // tab; after a selection the two normally match.
                if (mPager.getCurrentItem() == i) {
                    mSlidingTabLayout.setSelect(position, true);
                } else {
                    mSlidingTabLayout.setSelect(i, false);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
        // Ignores scroll positions that have no matching tab view, such as before the tab row is
        // filled.
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }
        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // An offset of 0.5 on a 200 px tab adds 100 px, so the strip scrolls in step with the
        // swipe.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        mSlidingTabLayout.scrollToTab(position, extraOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public int getIndicatorColor(int position) {
        // Every tab uses the same indicator colour, whatever the position.
        return getResources().getColor(R.color.tab_default);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private child manager field to null through reflection after
        // detach; a failed lookup or write is rethrown as a RuntimeException. The view goes too,
        // as its pager adapter holds the old manager.
        mView = null;
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Both reflection failures are rethrown unchecked, so a missing or inaccessible field
            // ends detach with a crash.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getDividerColor(int position) {
        // Every divider is transparent, so no separators show between tabs.
        return Color.TRANSPARENT;
    }
}
