/*
 * Hosts a tabbed pager whose tabs come from a column list fetched over the network. onCreate makes
 * a Volley queue and requests the columns. The reply's three node lists are joined into channels,
 * and initFragmentView turns each channel into a page fragment chosen by its option type, all
 * sharing the one static queue. The pager adapter and the sliding tab strip are then rebuilt from
 * the same list, so tab i and page i stand for the same channel. The page-change callbacks keep
 * the strip's indicator, scroll position and selected tab in step with the pager, and onResume
 * repeats the request while no channels have arrived.
 */
package com.lorsanex.xana.module.dynamic.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.lorsanex.xana.module.MillenniumPlan.TopNewsFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
    public static final int NEWS_SIZE = 3;
    //固定标识
    private static final String TAG = "NewsFragment";
    /**
     * Static, so one queue serves every instance and is handed to each page fragment; each run of
     * onCreate replaces it with a new queue.
     */
    private static RequestQueue mQueue;
    public static DynamicFragment newsFragment;
    private Context mContext;
    //与Activity交互的父级VIEW
    private View mView;
    /**
     * Refilled in place by initFragmentView in the same order as channels; the pager adapter is
     * built over this list in onCreateView.
     */
    private List<BaseSectionFragment> fragments = new ArrayList<BaseSectionFragment>();
    /**
     * Columns from the last reply with any nodes, node1 entries first, then node2, then node3. It
     * stays empty until such a reply arrives, and onResume treats empty as the cue to ask again.
     */
    private List<TrendColumnData> channels = new ArrayList<TrendColumnData>();
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mPager;
    /**
     * Last state reported to onPageScrollStateChanged; onPageSelected reads it to tell an idle
     * selection from one made during a drag.
     */
    private int mScrollState;
    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private PagerFragmentAdapter listViewPagerAdapter;

    /**
     * Creates the instance on the first call and returns that same object, held in the public
     * static field, on every later call.
     */
    public static DynamicFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new DynamicFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // The request goes out before any view exists, yet initFragmentView, reached from its
        // reply, uses mPager, the adapter and the tab layout made in onCreateView.
        mQueue = Volley.newRequestQueue(getActivity());
        downLoadColumnData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and kept. On later calls it is taken off its old parent first,
        // because a view that already has a parent cannot be added to another container.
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
        // Build.VERSION.SDK holds the API level as a string; setOverScrollMode exists from
        // Gingerbread (API 9) on.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        listViewPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
        mPager.setAdapter(listViewPagerAdapter);
        mPager.addOnPageChangeListener(this);
        return mView;
    }


    private void downLoadColumnData() {

        final String REQUEST_URL = "http://api.example/nodup/nodupdate?name=xiongan&version=0";
        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Gson maps the whole reply onto ColumnBean. Node lists are appended in
                        // the order node1, node2, node3, and that order becomes the tab order.
                        ColumnBean message = new Gson().fromJson(response.toString(),
                                ColumnBean.class);
                        ArrayList<TrendColumnData> mList1 = message.getNode1();
                        ArrayList<TrendColumnData> mList2 = message.getNode2();
                        ArrayList<TrendColumnData> mList3 = message.getNode3();
                        channels.clear();
                        // A node missing from the response is skipped; the other nodes still
                        // become tabs.
                        if (mList1 != null) {
                            channels.addAll(mList1);
                        }
                        if (mList2 != null) {
                            channels.addAll(mList2);
                        }
                        if (mList3 != null) {
                            channels.addAll(mList3);
                        }
                        // Pages and tabs are rebuilt only when at least one column came back; with
                        // none, initFragmentView is not called and the current pages stay.
                        if (channels != null && channels.size() > 0) {
                            initFragmentView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and network failures show one message and server errors another; any
                // other error state shows nothing.
                switch (ErrorUtil.VolleyErrorState(volleyError)) {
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
        mQueue.add(columnRequest);
    }

    private void initFragmentView() {
        fragments.clear();
        if (channels != null && channels.size() > 0) {
            for (int i = 0; i < channels.size(); i++) {
                // Option type "2" gives a picture page, "4" a video page and "7" a top-news page.
                // Any other value, null included, gives a DynamicHomeFragment. Each page gets its
                // channel and the shared queue before it is added.
                if ("2".equals(channels.get(i).getOptionType())) {
                    PictureFragment fragment = new PictureFragment().init(channels.get(i));
                    fragment.setNewsHomeChannelBean(channels.get(i));
                    fragment.setNetQuene(mQueue);
                    fragments.add(fragment);
                } else if ("4".equals(channels.get(i).getOptionType())) {
                    VideoFragment fragment = new VideoFragment().init(channels.get(i));
                    fragment.setNewsHomeChannelBean(channels.get(i));
                    fragment.setNetQuene(mQueue);
                    fragments.add(fragment);

                } else if ("7".equals(channels.get(i).getOptionType())) {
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

        }
        // The adapter is notified only after the list has been refilled; the tab strip is then
        // rebuilt from channels for the same pager.
        listViewPagerAdapter.notifyDataSetChanged();
        initScrollableTabs(mPager);
    }

    private void initScrollableTabs(ViewPager mViewPager) {
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        if (channels.size() > 0) {
            int size = channels.size();
            // Example: with 4 channels the loop marks tab 0 selected and tabs 1 and 2 unselected;
            // tab 3 is not visited.
            for (int i = 0; i < size - 1; i++) {
                mSlidingTabLayout.setSelect(i, (i == 0) ? true : false);
            }
        }
        mSlidingTabLayout.setCustomTabColorizer(this);

    }

    @Override
    public void onPageSelected(int position) {
        if (mSlidingTabLayout != null) {
            // When the selection changes while the pager is idle rather than dragging, the strip
            // is set straight to the new position with no offset.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0f);
                mSlidingTabLayout.scrollToTab(position, 0);
            }
            // Only the tab of the current item is marked selected; every other tab is cleared.
            int size = channels.size();
            for (int i = 0; i < size; i++) {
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
        // An empty strip or a position outside it returns early, so getChildAt is never asked for
        // a tab that does not exist.
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }
        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);
        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // The strip scrolls by the fraction of the current tab already swiped: an offset of 0.5 on
        // a 200-pixel tab gives 100 pixels.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
        mSlidingTabLayout.scrollToTab(position, extraOffset);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
    }

    @Override
    public int getIndicatorColor(int position) {
        final int defaultBottomBorderColor = getResources().getColor(R.color.tab_default);
        return defaultBottomBorderColor;
    }

    @Override
    public int getDividerColor(int position) {
        // 0 as a color int is fully transparent.
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private child fragment manager to null after detach, so
            // getChildFragmentManager creates a fresh one on the next attach. If the field is
            // missing or cannot be written, the RuntimeException ends the app.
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
        // Asks for the columns again only while none have arrived, for example after the first
        // request failed.
        if (channels.size() == 0) {
            downLoadColumnData();
        }
    }


    /**
     * Replaces the shared static queue; a later onCreate overwrites whatever is set here.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }

}
