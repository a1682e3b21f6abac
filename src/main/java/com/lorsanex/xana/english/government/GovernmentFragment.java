/*
 * Shows three fixed channels as swipeable pages under a sliding tab strip, with one shared
 * instance handed out by getInstance. onCreate makes a Volley request queue and the channel list.
 * onCreateView inflates the pager layout once, gives the shared fragments list to the pager
 * adapter, fills that list with one child page per channel and then binds the tab strip to the
 * pager. The pager's callbacks drive the strip: onPageScrolled moves the indicator during a drag,
 * onPageScrollStateChanged records the scroll state, and onPageSelected snaps to the tab and
 * updates the selection marks. onDetach drops the cached view, so the next onCreateView builds
 * everything again.
 */
package com.lorsanex.xana.english.government;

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
import com.lorsanex.xana.module.dynamic.fragment.SpecialDynamicHomeFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GovernmentFragment extends BaseFragment implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
	private static final String ADMINISTRATION_ID = "11170809";
	private static final String POLICIES_ID = "11170810";
	private static final String CAREER_ID = "11170811";
	private static final String ADMINISTRATION_NAME = "ADMINISTRATION";
	private static final String POLICIES_NAME = "POLICIES";
	private static final String CAREER_NAME = "CAREER";
	private View mView;
	private RequestQueue mQueue;
	private ViewPager mPager;
	private SlidingTabLayout mSlidingTabLayout;
	/**
	 * Tab data in display order; it is the source for both the child pages and the tab strip
	 * adapter, so index i of this list matches page i.
	 */
	private List<TrendColumnData> channels = new ArrayList<>();
	/**
	 * The same list object is held by the pager adapter, so it is refilled in place and followed
	 * by notifyDataSetChanged rather than replaced.
	 */
	private List<BaseSectionFragment> fragments = new ArrayList<>();
	private ScrollingTabsAdapter mScrollingTabsAdapter;
	private PagerFragmentAdapter listViewPagerAdapter;
	/**
	 * Last state reported by onPageScrollStateChanged; onPageSelected reads it to decide whether
	 * to snap the strip itself.
	 */
	private int mScrollState;
	/**
	 * Static holder for the single instance; getInstance creates it on first call and returns the
	 * same object afterwards.
	 */
	public static GovernmentFragment governmentFragment;
	
	public static GovernmentFragment getInstance() {
		if (governmentFragment == null) {
			governmentFragment = new GovernmentFragment();
		}
		return governmentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue is passed to every child page in initFragmentView, so all three pages send
		// their requests through it.
		mQueue = Volley.newRequestQueue(getActivity());
		addOptions();
	}

	/**
	 * These are three fixed channels in tab order: ADMINISTRATION, POLICIES, CAREER. Clearing
	 * first keeps them at three when onCreate runs again on the same instance.
	 */
	private void addOptions() {
		channels.clear();
		TrendColumnData option = new TrendColumnData();
		option.setOptionId(ADMINISTRATION_ID);
		option.setOptionName(ADMINISTRATION_NAME);
		option.setOptionType("0");
		option.setOptionUrl("0");
		channels.add(option);

		option = new TrendColumnData();
		option.setOptionId(POLICIES_ID);
		option.setOptionName(POLICIES_NAME);
		option.setOptionType("0");
		option.setOptionUrl("0");
		channels.add(option);

		option = new TrendColumnData();
		option.setOptionId(CAREER_ID);
		option.setOptionName(CAREER_NAME);
		option.setOptionType("0");
		option.setOptionUrl("0");
		channels.add(option);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view kept from an earlier call is reused rather than inflated again, keeping the
		// pager, adapter and child pages as they were; it must first be removed from its old
		// parent before it can be attached again.
		if (mView != null) {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			return mView;
		}
		mView = inflater.inflate(R.layout.view_pager, null);
		mPager = (ViewPager) mView.findViewById(R.id.vp_list);
		mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.scrollabletabview);

		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
		mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));
		mSlidingTabLayout.setDrawIndicatorLine(false);
		mSlidingTabLayout.setCustomTabColorizer(this);
		// Over-scroll glow is turned off for both the pager and the strip on API level 9 and
		// above.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
			mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// The adapter must exist before initFragmentView runs, because that method notifies it
		// after filling the list.
		listViewPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
		mPager.setAdapter(listViewPagerAdapter);
		mPager.addOnPageChangeListener(this);
		initFragmentView();
		return mView;
	}

	/**
	 * The first channel gets a SpecialDynamicHomeFragment and every later channel a
	 * DynamicHomeFragment; each child receives its channel and the shared queue before being
	 * added. Clearing first stops a second call from appending duplicate pages.
	 */
	private void initFragmentView() {
		fragments.clear();
		SpecialDynamicHomeFragment special = new SpecialDynamicHomeFragment();
		special.setNewsHomeChannelBean(channels.get(0), channels.get(0), channels.get(0).getOptionType());
		special.setNetQuene(mQueue);
		fragments.add(special);
		for (int i = 1; i < channels.size(); i++) {
			DynamicHomeFragment homeFragment = new DynamicHomeFragment();
			homeFragment.setNewsHomeChannelBean(channels.get(i), channels.get(i), channels.get(i).getOptionType());
			homeFragment.setNetQuene(mQueue);
			fragments.add(homeFragment);
		}

		listViewPagerAdapter.notifyDataSetChanged();
		// Tabs are bound only after the pager has its pages, since setViewPager links the strip to
		// the pager as it is at that point.
		initScrollableTabs(mPager);
	}

	private void initScrollableTabs(ViewPager mViewPager) {
		mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
		mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);
		final int count = channels.size();
		for (int i = 0; i < count - 1; i++) {
			mSlidingTabLayout.setSelect(i, i == 0 ? true : false);
		}
		mSlidingTabLayout.setCustomTabColorizer(this);
	}

	@Override
	public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
		// Offsets outside the strip's current children are ignored, which also covers a strip that
		// has no tabs yet.
		int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
		if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
			return;
		}

		mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);

		View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
		// The strip is scrolled by the fraction of the current tab already passed; for example,
		// position 0, positionOffset 0.5 and a tab 200 px wide give an extraOffset of 100.
		int extraOffset = (selectedTitle != null) ? (int) (selectedTitle.getWidth() * positionOffset) : 0;
		mSlidingTabLayout.scrollToTab(position, extraOffset);
	}

	@Override
	public void onPageSelected(int position) {
		if (mSlidingTabLayout != null) {
			// While a drag is in progress, onPageScrolled already moves the strip; only when the
			// pager is idle does this snap it straight to the tab with zero offset.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0f);
				mSlidingTabLayout.scrollToTab(position, 0);
			}
			int count = channels.size();
			// Every tab other than the pager's current item is marked unselected, and for the
			// current item the selected mark is set on the given position.
			for (int i = 0; i < count; i++) {
				if (mPager.getCurrentItem() == i) {
					mSlidingTabLayout.setSelect(position, true);
				} else {
					mSlidingTabLayout.setSelect(i, false);
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int getIndicatorColor(int position) {
		// All positions use the same indicator colour resource.
		return getResources().getColor(R.color.tab_default);
	}

	@Override
	public int getDividerColor(int position) {
		// A colour int of 0 is fully transparent ARGB, so dividers between tabs are not visible.
		return 0;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// On detach the child fragment manager is cleared by reflection so a later attach
			// starts with a new one, and the cached view, whose pager holds the old one, is
			// dropped with it. If the support library renames this field, the lookup fails and a
			// RuntimeException is thrown.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
			mView = null;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
