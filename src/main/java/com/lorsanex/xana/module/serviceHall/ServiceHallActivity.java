/*
 * Shows a tabbed hall of service channels: onCreate queues a Volley GET for the channel list, then
 * builds the ViewPager and sliding tab strip around one shared fragments list. When the response
 * arrives, the channels are replaced and initFragment rebuilds one ServiceContentFragment per
 * channel, refreshes the pager adapter and recreates the tab adapter. onResume repeats that
 * rebuild and highlights the remembered tab again. The three ViewPager callbacks keep the tab
 * strip in step with the pages; onPageScrollStateChanged records the drag state that
 * onPageSelected reads, and the static currentposition carries the selected index between
 * rebuilds.
 */
package com.lorsanex.xana.module.serviceHall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ServiceHallActivity extends BaseActivity implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener{

    private ViewPager mPager;

    private HallPagerFragmentAdapter listViewPagerAdapter;

    private List<Fragment> fragments = new ArrayList<>();

    private ScrollingTabsAdapter mScrollingTabsAdapter;
    private SlidingTabLayout mSlidingTabLayout;

    private RequestQueue mQueue;
    private Context mContext;

    /**
     * Filled only from a successful response; index i here matches fragment i and tab i, since
     * both are built from this list in order.
     */
    private List<TrendColumnData> channels = new ArrayList<>(); //频道对象集合
    /**
     * GET endpoint whose JSON is parsed into ColumnBean; loadData sends it once per onCreate.
     */
    private String channelAddress = "http://nodes.example/nodup/nodupdate?name=xiongan&spid=11171002&version=0";

    private int mScrollState;


    /**
     * Static, so it is shared by every instance and outlives a recreated activity in the same
     * process; it picks the tab marked selected after each rebuild.
     */
    private static int currentposition = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servicehall_layout);
        mContext = this;
        // initData only queues the request; its listener runs later on the main thread, after
        // initView has created the adapter that initFragment needs.
        initData();
        initView();
    }

    private void initData() {
        mQueue = Volley.newRequestQueue(mContext);
        loadData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initView() {
        mPager = (ViewPager) findViewById(R.id.vp_list);
        ((TextView)findViewById(R.id.top_title)).setText(getString(R.string.title_service_hall));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.scrollabletabview);

        mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        mSlidingTabLayout.setDrawIndicatorLine(false);
        mSlidingTabLayout.setCustomTabColorizer(this);

        // Build.VERSION.SDK is the API level as a string, so it is parsed before comparing;
        // never-overscroll removes the edge glow on both pager and strip.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD) {
            mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // The adapter is given the same list that initFragment later clears and refills before
        // calling notifyDataSetChanged.
        listViewPagerAdapter = new HallPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(listViewPagerAdapter);
        mPager.addOnPageChangeListener(this);
        findViewById(R.id.left_top_button).setOnClickListener(this);
    }


    private void loadData() {
        Response.Listener<JSONObject> columnSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                // A response without nodes leaves the old channels and pages in place; otherwise
                // the list is replaced, not appended to.
                if (message.getNodes() != null) {
                    channels.clear();
                    channels.addAll(message.getNodes());
                    initFragment();
                }
            }
        };
        Response.ErrorListener columnFailedListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                switch (ErrorUtil.VolleyErrorState(volleyError)) {
                    // The timeout case has no break and falls through to the network case, so it
                    // shows the same network error toast.
                    case ErrorUtil.STATE_ERROR_TIMEOUT: {
                    }
                    case ErrorUtil.STATE_ERROR_NETWORK: {
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    }
                    case ErrorUtil.STATE_ERROR_SERVER: {
                        ToastUtil.showToast(R.string.data_error);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET, channelAddress, null, columnSuccessListener, columnFailedListener, false);
        mQueue.add(columnRequest);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds pages even before any data has arrived; with no channels the size check below
        // is false for any currentposition of 0 or more, so no tab is touched.
        initFragment();
        if(mScrollingTabsAdapter != null&&channels.size()>currentposition){
            mScrollingTabsAdapter.setViewChange(currentposition,true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    private void initFragment(){
        fragments.clear();
        for (int i = 0; i < channels.size(); i++) {
            ServiceContentFragment fragment = new ServiceContentFragment();
            // Each fragment gets its index, the activity's single request queue and its channel's
            // option id.
            fragment.setQueueParameter(i,mQueue,channels.get(i).getOptionId());
            fragments.add(fragment);
        }
        // Tells the pager the list behind its adapter has changed before the tabs are rebuilt
        // against it.
        listViewPagerAdapter.notifyDataSetChanged();
        initScrollableTabs(mPager);

    }

    private void initScrollableTabs(ViewPager mViewPager) {
        mScrollingTabsAdapter = new ScrollingTabsAdapter(this,channels);
        mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
        mSlidingTabLayout.setViewPager(mViewPager);

        // Marks only the tab at currentposition as selected: with 3 channels and currentposition 1
        // the calls are (0,false), (1,true), (2,false); a currentposition past the end leaves
        // every tab unselected.
        if(channels.size()>0){
            int size = channels.size();
            for (int i = 0; i < size; i++) {
                mSlidingTabLayout.setSelect(i,i==currentposition);
            }
        }
        mSlidingTabLayout.setCustomTabColorizer(this);
    }

    @Override
    public void onPageSelected(int position){
        if(mSlidingTabLayout!=null){
            // Only when no drag is in progress is the strip snapped here; during a drag
            // onPageScrolled moves it.
            if(mScrollState==ViewPager.SCROLL_STATE_IDLE){
                mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position,0);
                mSlidingTabLayout.scrollToTab(position,0);
            }
            // Selects the page the pager now shows and clears the rest; with no fragments the loop
            // never runs and currentposition keeps its old value.
            int size = fragments.size();
            for (int i = 0; i < size; i++) {
                if(mPager.getCurrentItem()==i){
                    mSlidingTabLayout.setSelect(position,true);
                }else{
                    mSlidingTabLayout.setSelect(i,false);
                }
                currentposition = position;
            }
        }

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

        // Ignores callbacks for positions that have no tab view, including the time before any
        // tabs exist.
        int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
        if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
            return;
        }

        mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position, positionOffset);

        View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
        // Scrolls the strip partway through the tab in proportion to the page offset: a 200 px
        // wide tab at offset 0.5 adds 100 px.
        int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;

        mSlidingTabLayout.scrollToTab(position, extraOffset);
    }
    @Override
    public void onPageScrollStateChanged(int state){
        mScrollState = state;
    }

    @Override
    public int getIndicatorColor(int position) {
        // Every tab gets the same red indicator.
        return Color.RED;
    }

    @Override
    public int getDividerColor(int position) {
        // 0 as an ARGB colour is fully transparent, so dividers do not show.
        return 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            default:
                break;
        }
    }
}
