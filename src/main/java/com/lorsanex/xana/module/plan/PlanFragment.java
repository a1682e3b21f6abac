/*
 * Builds a tabbed pager of column pages from a column list fetched over the network. onCreate
 * starts the request on a Volley queue held in a static field. On success the reply's nodes
 * replace channels, and initFragmentView creates one page per channel according to its option
 * type, hands each page the same queue, refreshes the pager adapter and attaches the sliding tab
 * strip. The view is inflated once and reused across onCreateView calls; its adapter wraps the
 * same fragments list that initFragmentView refills. The ViewPager callbacks keep the strip's
 * indicator, scroll position and selected tab in step with the pager.
 */
package com.lorsanex.xana.module.plan;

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
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.dynamic.fragment.DynamicHomeFragment;
import com.lorsanex.xana.module.dynamic.fragment.PictureFragment;
import com.lorsanex.xana.module.dynamic.fragment.VideoFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlanFragment  extends BaseFragment implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance shares one queue; onCreate and setNetQuene each replace it, and
     * pages built afterwards receive the current one.
     */
    private static RequestQueue mQueue;
    /**
     * Holds the single instance that getInstance returns.
     */
    public static PlanFragment newsFragment;
    //column fragments
    private List<BaseSectionFragment> fragments = new ArrayList<BaseSectionFragment>();

    /**
     * Built over the fragments list itself, so clearing and refilling that list and then notifying
     * the adapter is how pages change.
     */
    private PagerFragmentAdapter listViewPagerAdapter;
    private ScrollingTabsAdapter mScrollingTabsAdapter;

    private ViewPager mPager;
    private SlidingTabLayout mSlidingTabLayout;
    private View mView;
    private Context mContext;
    /**
     * Last state reported by onPageScrollStateChanged; onPageSelected moves the strip itself only
     * when this is idle, since during a drag onPageScrolled already moves it.
     */
    private int mScrollState;
    /**
     * One entry per tab; the tab adapter receives this same list, so titles and pages follow the
     * same order.
     */
    private List<TrendColumnData> channels = new ArrayList<>();

    /**
     * Creates the instance on the first call and returns that same object afterwards, until
     * newsFragment is replaced.
     */
    public static PlanFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new PlanFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=getActivity();
        // A fresh queue is created each time the fragment is created and replaces the static one
        // before the column request is sent.
        mQueue = Volley.newRequestQueue(getActivity());
        downLoadColumnData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A column reply after this would build tabs with no activity; onCreate asks again.
        mQueue.cancelAll(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cached view may still be attached to a previous container; a view can have only one
        // parent, so it is removed before being returned again.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
        } else {
            mView = inflater.inflate(R.layout.view_pager, null);
            mPager = (ViewPager) mView.findViewById(R.id.vp_list);
            mSlidingTabLayout = (SlidingTabLayout) mView.findViewById(R.id.scrollabletabview);

            mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.indicator));
            mSlidingTabLayout.setBackgroundColor(Color.parseColor("#4689FF"));
            mSlidingTabLayout.setDrawIndicatorLine(false);
            mSlidingTabLayout.setCustomTabColorizer(this);
            // Build.VERSION.SDK is the API level as a string; over-scroll modes exist from
            // GINGERBREAD on.
            if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
                mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
                mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            // The child fragment manager nests the column pages inside this fragment.
            listViewPagerAdapter = new PagerFragmentAdapter(getChildFragmentManager(), fragments);
            mPager.setAdapter(listViewPagerAdapter);
            mPager.addOnPageChangeListener(this);

        }
        return mView;
    }

    private void downLoadColumnData() {
        String REQUEST_URL = "http://columns.portal.example/nodup/nodupdate?name=xiongan&spid=11170946&version=0";
        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                ArrayList<TrendColumnData> nodes = message.getNodes();
                // Clearing first makes a repeated reply replace the channels instead of appending
                // to them.
                channels.clear();
                // A response without a node list leaves channels empty, like an empty one.
                if (nodes != null)
                    channels.addAll(nodes);
                // Only a non-empty list rebuilds the pages and tabs.
                if((channels!=null)&&(channels.size()>0)){
                    initFragmentView();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // ErrorUtil classifies the error: timeouts and network failures share one message,
                // server errors get another, and any other state shows nothing.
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
        // The tag lets onDestroy's cancelAll(this) find this request.
        columnRequest.setTag(this);
        mQueue.add(columnRequest);
    }

    /**
     * create the fragments based on channels
     */

    private void initFragmentView() {
        // Pages are rebuilt from scratch on every successful reply.
        fragments.clear();
        if ((channels != null) && (channels.size() > 0)) {
            for (int i = 0; i < channels.size(); i++) {
                // Option type selects the page class: "2" picture, "4" video, "7" top news, "9"
                // speed dial, and anything else, including null, a dynamic page. For example,
                // types "2", "x", "9" give picture, dynamic and speed-dial pages, in the same
                // order as the tabs.
                if ("2".equals(channels.get(i).getOptionType())) {
                    PictureFragment fragment = new PictureFragment().init(channels.get(i));
                    fragment.setNewsHomeChannelBean(channels.get(i));
                    // Every page gets the shared static queue for its own requests.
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

                } else if("9".equals(channels.get(i).getOptionType())){
                    SpeedDialFragment fragment = new SpeedDialFragment();
                    fragment.setNewsHomeChannelBean(channels.get(i));
                    fragment.setNetQuene(mQueue);
                    fragments.add(fragment);
                }else {
                    DynamicHomeFragment fragment = new DynamicHomeFragment();
                    // The dynamic page receives the channel twice, together with its option type.
                    fragment.setNewsHomeChannelBean(channels.get(i),channels.get(i),channels.get(i).getOptionType());

                    fragment.setNetQuene(mQueue);
                    fragments.add(fragment);
                }
            }
        }
        // The pager learns the new page count before the tab strip is attached to it.
        listViewPagerAdapter.notifyDataSetChanged();

        initScrollableTabs(mPager);
    }
    /**
     * setup the scrollableTabs
     *
     * @param mViewPager
     */
    private void initScrollableTabs(ViewPager mViewPager) {
        // A new tab adapter is made on each rebuild over the same channels list.
        mScrollingTabsAdapter = new ScrollingTabsAdapter(getActivity(), channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);
        /*
         *set the first tab selected initially
         */
        if (channels.size() > 0) {
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                if (i != 0)
                    mSlidingTabLayout.setSelect(i, false);
                else
                    mSlidingTabLayout.setSelect(i, true);
            }
        }

        // The colorizer is applied again after the new tab adapter is set.
        mSlidingTabLayout.setCustomTabColorizer(this);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPageSelected(final int position) {
        if (mSlidingTabLayout != null) {
            // When the page changes without a drag in progress, such as a tab tap, the indicator
            // and the strip jump straight to the new position with zero offset.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, 0);
                mSlidingTabLayout.scrollToTab(position, 0);
            }
            // Selects the position whose index equals the pager's current item and clears the
            // rest; with four tabs and position 2, the calls are (0, false), (1, false), (2,
            // true), (3, false).
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                if (mPager.getCurrentItem() == i)
                    mSlidingTabLayout.setSelect(position, true);
                else
                    mSlidingTabLayout.setSelect(i, false);
            }
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        // Returns early when the strip has no tabs yet, as before the columns load, or when the
        // position has no matching tab.
        int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);

        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // Scrolls by the fraction of the current tab already passed; an offset of 0.5 on a 200 px
        // tab gives 100 px.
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
    public int getIndicatorColor(final int position) {
        // Every tab gets the same indicator color whatever its position, and dividers are
        // transparent.
        return this.getResources().getColor(R.color.tab_default);
    }

    @Override
    public int getDividerColor(int position) {
        return Color.TRANSPARENT;
    }

    /**
     * Replaces the static queue for all instances; pages built later receive it.
     */
    public void setNetQuene(RequestQueue mQuene) {
        mQueue = mQuene;
    }

    /**
     * Clears the support library's child fragment manager after detaching, and the cached view,
     * whose pager adapter still holds the old manager.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // A null view makes the next onCreateView inflate a new layout and a new pager adapter.
        mView = null;
        try {
            // The field is looked up on the support Fragment class; if it is missing or cannot be
            // set, the checked exception is rethrown unchecked, so detaching fails instead of
            // keeping the old manager.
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
