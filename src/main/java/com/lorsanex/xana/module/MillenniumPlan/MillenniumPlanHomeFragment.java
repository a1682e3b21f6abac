/*
 * Shows a pager of channel pages under a row of scrolling tabs. When the view is first built it
 * fetches a column list. The entry with option type "101" is kept as the banner and the rest
 * become channels. It then builds one child page per channel, picking the page class by option
 * type, and binds the tabs to the pager. A single static RequestQueue serves this fragment and
 * every child page. The view is cached in mView and rebuilt only after removeView clears it, as
 * onDetach does. The page-change callbacks keep the tab strip's indicator, scroll offset and
 * selected tab in step with the pager.
 */
package com.lorsanex.xana.module.MillenniumPlan;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.adapter.PagerFragmentAdapter;
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.NewsHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MillenniumPlanHomeFragment extends BaseFragment implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
    private View mView;
    /**
     * Static, so the selected index is shared by all instances and survives a rebuild.
     * initScrollableTabs reads it to mark which tab is selected.
     */
    private static int currentposition = 0;
    /**
     * Holds the instance that getInstance hands out.
     */
    public static MillenniumPlanHomeFragment newsFragment;
    private ViewPager mPager;
    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private Context mContext;
    /**
     * Last state reported by onPageScrollStateChanged. onPageSelected snaps the tab strip only
     * while this is SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    private SlidingTabLayout mSlidingTabLayout;
    /**
     * The last node with option type "101" from a column reply. It is passed to every
     * NewsHomeFragment page and stays null if no such node arrives.
     */
    private TrendColumnData banner;
    /**
     * The same list object the pager adapter holds, so clearing and refilling it and then calling
     * notifyDataSetChanged updates the pager.
     */
    private List<BaseSectionFragment> fragments = new ArrayList<BaseSectionFragment>();
    private List<TrendColumnData> channels = new ArrayList<TrendColumnData>();
    private PagerFragmentAdapter listViewPagerAdapter;
    /**
     * Created once from the first activity that creates this fragment, then reused by later
     * instances and handed to every child page.
     */
    private static RequestQueue mQueue;

    /**
     * Creates the instance on the first call and returns that same object on every later call
     * while the field stays set.
     */
    public static MillenniumPlanHomeFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new MillenniumPlanHomeFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A column reply after this would build tabs with no activity; onResume asks again.
        mQueue.cancelAll(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view only when none is cached. Pages left from an earlier build are first
        // removed from the child manager so they do not stay attached next to the new ones.
        if (mView == null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            for (Fragment fm : fragments) {
                t.remove(fm);
            }
            t.commit();
            mView = inflater.inflate(R.layout.fragment_millenniumplan_layout, null);
            mPager = (ViewPager) mView.findViewById(R.id.millennium_list);
            mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.millennium_scroll_tabview);
            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
            mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));
            mSlidingTabLayout.setDrawIndicatorLine(false);
            mSlidingTabLayout.setCustomTabColorizer(this);
            // Build.VERSION.SDK is a string, so it is parsed before the comparison.
            // setOverScrollMode is only called on API level 9 or higher.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                mPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
                mSlidingTabLayout.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            }
            // The list is still empty here and is filled when the column reply arrives.
            listViewPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
            mPager.setAdapter(listViewPagerAdapter);
            mPager.addOnPageChangeListener(this);
            // Only the first build requests columns. Later calls return the cached view without a
            // new request.
            downLoadColumnData();
        }
        return mView;
    }

    public void removeView() {
        mView = null;
    }

    private void downLoadColumnData() {
        final String REQUEST_URL = "http://api.example/nodup/nodupdate?name=xiongan&spid=11170942&version=0";
        JsonObjectRequest columnRequest = new JsonObjectRequest(
                Request.Method.GET,
                REQUEST_URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        ColumnBean message = gson.fromJson(response.toString(), ColumnBean.class);
                        ArrayList<TrendColumnData> mList = message.getNodes();
                        // A null or empty node list leaves the channels and tabs from an earlier
                        // reply in place and only shows a toast.
                        if (mList != null && mList.size() > 0) {
                            // Clearing first means a repeated reply replaces the tabs instead of
                            // adding to them. The banner is not reset and keeps its last value.
                            // Example: nodes typed 101, 8, 2 set the banner to the first node and
                            // give two channels, so two tabs.
                            channels.clear();
                            for (TrendColumnData data : mList) {
                                // Each node needs a non-null option type, because equals is called
                                // on it.
                                if (data.getOptionType().equals("101")) {
                                    banner = data;
                                } else {
                                    channels.add(data);
                                }
                            }
                            initFragmentView();
                        } else {
                            showToast("newshomefragment 数据拉取失败.");
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeout and network errors share one toast and server errors get another. Any
                // other state shows nothing.
                int type = ErrorUtil.VolleyErrorState(volleyError);
                switch (type) {
                    case ErrorUtil.STATE_ERROR_TIMEOUT:
                    case ErrorUtil.STATE_ERROR_NETWORK:
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    case ErrorUtil.STATE_ERROR_SERVER:
                        ToastUtil.showToast(R.string.data_error);
                        break;
                }
            }
        }, false);
        columnRequest.setTag(this);
        mQueue.add(columnRequest);
    }

    /**
     * Builds the pages in channel order, so page i lines up with tab i, since both come from
     * channels. Any option type not matched below falls through to DynamicHomeFragment, which
     * receives the channel twice along with its type.
     */
    private void initFragmentView() {
        fragments.clear();
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getOptionType().equals("8")) {
                TimeLineFragment fragment = new TimeLineFragment();
                fragment.setNewsHomeChannelBean(channels.get(i));
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            } else if (channels.get(i).getOptionType().equals("102")) {
                NewsHomeFragment fragment = new NewsHomeFragment();
                fragment.setNewsHomeChannelBean(banner, channels.get(i));
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            } else if (channels.get(i).getOptionType().equals("2")) {
                // These three page types are built through their own init and then also given the
                // same channel through setNewsHomeChannelBean.
                PictureFragment fragment = new PictureFragment().init(channels.get(i));
                fragment.setNewsHomeChannelBean(channels.get(i));
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            } else if (channels.get(i).getOptionType().equals("4")) {
                VideoFragment fragment = new VideoFragment().init(channels.get(i));
                fragment.setNewsHomeChannelBean(channels.get(i));
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            } else if(channels.get(i).getOptionType().equals("7")){
                TopNewsFragment fragment = new TopNewsFragment().init(channels.get(i));
                fragment.setNewsHomeChannelBean(channels.get(i));
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            } else {
                DynamicHomeFragment fragment = new DynamicHomeFragment();
                fragment.setNewsHomeChannelBean(channels.get(i), channels.get(i), channels.get(i).getOptionType());
                fragment.setNetQuene(mQueue);
                fragments.add(fragment);
            }
        }
        // The pager is updated before the tabs are bound, so setViewPager sees a page count that
        // matches the channels.
        listViewPagerAdapter.notifyDataSetChanged();
        initScrollableTabs(mPager);
    }

    /**
     * Builds a new tab adapter over channels on each call and marks the tab at currentposition.
     * Example: with currentposition 2 and four channels, tab 2 is selected and tabs 0, 1 and 3 are
     * not. If currentposition is beyond the last tab, no tab is marked.
     */
    private void initScrollableTabs(ViewPager mViewPager) {
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        if (channels.size() > 0) {
            int count = channels.size();
            for (int i = 0; i < count; i++) {
                mSlidingTabLayout.setSelect(i, i == currentposition);
            }
        }
        mSlidingTabLayout.setCustomTabColorizer(this);
    }

    @Override
    public void onPageSelected(int position) {
        if (mSlidingTabLayout != null) {

            currentposition = position;
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0f);
                mSlidingTabLayout.scrollToTab(position, 0);
            }
            int count = channels.size();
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
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Returns early until tabs exist, since the strip has no children before a column reply,
        // and also for a position outside the strip.
        int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);

        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // Scrolls the strip in proportion to the drag. Example: an offset of 0.5 on a 200 px tab
        // scrolls 100 px past that tab's start.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        mSlidingTabLayout.scrollToTab(position, extraOffset);
    }

    @Override
    public void onPageScrollStateChanged(int scrollState) {
        this.mScrollState = scrollState;
    }

    @Override
    public int getIndicatorColor(int position) {
        // Every position gets the same indicator color.
        return getResources().getColor(R.color.tab_default);
    }

    @Override
    public int getDividerColor(int position) {
        return Color.TRANSPARENT;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Clears Fragment's private mChildFragmentManager through reflection, so a later reattach
     * starts with a fresh child manager, and the view, whose pager adapter holds the old one. If
     * the support library renames that field, this throws a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // With the cached view cleared, the next onCreateView inflates again, builds a new pager
        // adapter on the new child manager and downloads columns again.
        removeView();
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


    @Override
    public void onResume() {
        super.onResume();
        // While no column reply has produced channels, each resume sends another request. Right
        // after the first build, this can run alongside the request from onCreateView, before that
        // request has replied.
        if (channels.size() == 0) {
            downLoadColumnData();
        }
    }
}
