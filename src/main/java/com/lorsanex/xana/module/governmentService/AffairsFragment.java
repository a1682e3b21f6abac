/*
 * Hosts a two-page ViewPager with a sliding tab strip above it: page 0 is a top-news list for a
 * fixed channel and page 1 is the shared ServiceFragment instance. The view is built once, cached
 * in mView and re-attached on later onCreateView calls until removeView drops it. Page changes and
 * scroll offsets from the pager drive the tab strip's indicator, scroll position and selected tab,
 * with the selected index kept in a static field. A new static Volley queue is made in every
 * onCreate and handed to the top-news page, and onDetach clears the support Fragment's child
 * manager by reflection.
 */
package com.lorsanex.xana.module.governmentService;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AffairsFragment extends BaseFragment implements SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {

	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	private List<TrendColumnData> channels = new ArrayList<TrendColumnData>();

	/**
	 * Single instance returned by getInstance, created on the first call.
	 */
	public static AffairsFragment newsFragment;
	private View mView;
	private ViewPager mPager;
	private SlidingTabLayout mSlidingTabLayout;

	private SpecialPagerFragmentAdapter listViewPagerAdapter;
	/**
	 * Last pager scroll state, written by onPageScrollStateChanged and read by onPageSelected.
	 */
	private int mScrollState;
	/**
	 * Static, so the selected tab index outlives a view rebuild; initScrollableTabs uses it to
	 * mark the selected tab.
	 */
	private static int currentposition = 0;
	private Context mContext;
	/**
	 * Static and replaced by a new queue in each onCreate; the top-news page built afterwards
	 * receives the current one.
	 */
	private static RequestQueue mQueue;
	private TrendColumnData banner = null;
	private ScrollingTabsAdapter mScrollingTabsAdapter;

	public static AffairsFragment getInstance() {
		if (newsFragment == null) {
			newsFragment = new AffairsFragment();
		}
		return newsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mQueue = Volley.newRequestQueue(getActivity());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached view must leave its old parent first, since a view may have only one parent and
		// the container adds the returned view again.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.fragment_affairs, null);
			mPager = (ViewPager) mView.findViewById(R.id.affairs_list);
			mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.affairs_scroll_tabview);
			mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
			mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));
			mSlidingTabLayout.setDrawIndicatorLine(false);
			mSlidingTabLayout.setCustomTabColorizer(this);

			// Build.VERSION.SDK is a string, hence the parse; from API 9 on, the over-scroll glow
			// is turned off on both the pager and the tabs.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
				mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
				mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}

			// The adapter holds the fragments list itself, which initFragmentView fills afterwards
			// before notifying it.
			listViewPagerAdapter = new SpecialPagerFragmentAdapter(getChildFragmentManager(), fragments);

			initFragmentView();
			mPager.addOnPageChangeListener(this);
		}
		return mView;
	}

	public void removeView() {
		mView = null;
	}

	private void initFragmentView() {

		// channels and fragments are both cleared, so building again after removeView gives the
		// same two tabs and pages.
		channels.clear();
		// Tabs and pages match by index: the top-line channel is tab and page 0, and govern, which
		// has only a name, is tab 1 over the service page.
		TrendColumnData topline = new TrendColumnData();
		topline.setOptionName(getString(R.string.top_line));
		topline.setOptionId("11170945");
		topline.setOptionType("7");
		topline.setOptionUrl("0");
		channels.add(topline);
		TrendColumnData govern = new TrendColumnData();
		govern.setOptionName(getString(R.string.affairs_xa));
		channels.add(govern);
		fragments.clear();
		// The top-line page gets its channel both through init and through the setter, plus this
		// fragment's static queue.
		TopNewsFragment fragment = new TopNewsFragment().init(topline);
		fragment.setNewsHomeChannelBean(topline);
		fragment.setNetQuene(mQueue);
		fragments.add(fragment);
		// The same ServiceFragment instance is reused each time the pages are rebuilt.
		ServiceFragment servicefragment = ServiceFragment.getInstance();
		fragments.add(servicefragment);

		listViewPagerAdapter.notifyDataSetChanged();
		mPager.setAdapter(listViewPagerAdapter);
		initScrollableTabs(mPager);
	}

	private void initScrollableTabs(ViewPager mViewPager) {

		// Tab titles come from channels, so its order must match fragments.
		mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
		mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		if (channels.size() > 0) { // 将当前item的tab状态置颜色较深
			int tabCounts = channels.size();
			// Marks only the tab at currentposition; for example with currentposition 1, tab 0 is
			// cleared and tab 1 selected.
			for (int i = 0; i < tabCounts; i++) {
				mSlidingTabLayout.setSelect(i, (i == currentposition) ? true : false);
			}
		}
		mSlidingTabLayout.setCustomTabColorizer(this);
	}

	@Override
	public void onPageSelected(int position) {

		if (mSlidingTabLayout != null) {

			currentposition = position;
			// When the pager is idle, the indicator and tab scroll jump straight to the new page
			// with no offset; during a drag, onPageScrolled moves them instead.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0);
				mSlidingTabLayout.scrollToTab(position, 0);
			}

			int tabCounts = channels.size();
			for (int i = 0; i < tabCounts; i++) {
				// Selects the tab for the pager's current item and clears every other tab.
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
		// Ignores offsets before the tabs exist or for a position with no tab.
		if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
			return;
		}

		mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);

		View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
		// The scroll follows the swipe: at position 0, offset 0.5 and a 200 px tab, the strip
		// scrolls to tab 0 plus 100 px.
		int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
		mSlidingTabLayout.scrollToTab(position, extraOffset);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	@Override
	public int getIndicatorColor(int position) {

		// Every tab uses the same indicator color.
		return getResources().getColor(R.color.tab_default);
	}

	@Override
	public int getDividerColor(int position) {
		// 0, which as an ARGB color is fully transparent.
		return 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the support Fragment's private mChildFragmentManager after detach; if the
			// field is missing or cannot be set, the exception is rethrown unchecked.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

}
