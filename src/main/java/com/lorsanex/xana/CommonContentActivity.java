/*
 * Shows a titled screen whose pages are column article lists. onCreate reads the title and address
 * extras, attaches an empty pager adapter, then requests the address with Volley. When the
 * response parses into a ColumnBean with nodes, initFragment builds one BaseContentFragment per
 * column, all sharing this activity's request queue, and binds the tab layout to the pager.
 * Timeout and network errors show one toast, server errors show another, and other error states
 * show nothing.
 */
package com.lorsanex.xana;

import android.content.Intent;
import android.graphics.Color;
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
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.serviceHall.BaseContentFragment;
import com.lorsanex.xana.module.serviceHall.HallPagerFragmentAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 栏目页：extras "acTitle" 标题，"channelAddress" 一个完整的 nodup/nodupdate 栏目地址。
 * 地址下的每个栏目一个页签，页内是该栏目的文章列表（BaseContentFragment，文章不可评论，
 * 打开它的地方都传 "comment" 为 false）。
 */
public class CommonContentActivity extends BaseActivity implements View.OnClickListener,
        SlidingTabLayout.TabColorizer {

    private ViewPager mPager;
    private SlidingTabLayout mSlidingTabLayout;
    private HallPagerFragmentAdapter listViewPagerAdapter;
    /**
     * Held by reference by the pager adapter; initFragment refills it in place and then notifies
     * the adapter.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<TrendColumnData> channels = new ArrayList<>(); //栏目集合
    private RequestQueue mQueue;

    private String acTitle;
    private String channelAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_layout);
        Intent intent = getIntent();
        acTitle = intent.getStringExtra("acTitle");
        channelAddress = intent.getStringExtra("channelAddress");
        initView();
        // Created before loadData and later handed to every page fragment, so all requests of this
        // screen go through one queue.
        mQueue = Volley.newRequestQueue(this);
        loadData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(acTitle);
        mPager = (ViewPager) findViewById(R.id.vp_list);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.scrollabletabview);
        mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
        mSlidingTabLayout.setDrawIndicatorLine(false);
        mSlidingTabLayout.setCustomTabColorizer(this);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);

        listViewPagerAdapter = new HallPagerFragmentAdapter(getSupportFragmentManager(), fragments);
        mPager.setAdapter(listViewPagerAdapter);
        findViewById(R.id.left_top_button).setOnClickListener(this);
    }

    /**
     * 取栏目地址下的栏目，每个栏目建一页
     */
    private void loadData() {
        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET, channelAddress, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                        // A response without nodes leaves the current channels and pages as they
                        // are.
                        if (message.getNodes() != null) {
                            channels.clear();
                            channels.addAll(message.getNodes());
                            initFragment();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the timeout, network and server states produce a toast; any other state is
                // ignored.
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

    private void initFragment() {
        // Cleared first so that a second successful response replaces the pages instead of
        // appending duplicates.
        fragments.clear();
        for (int i = 0; i < channels.size(); i++) {
            BaseContentFragment fragment = new BaseContentFragment();
            // 不按文章属性筛选
            fragment.setQueueParameter(mQueue, channels.get(i).getOptionId(), "");
            fragments.add(fragment);
        }
        // The adapter has to report the new page count before setViewPager runs, because the tab
        // layout creates one tab per page of the adapter.
        listViewPagerAdapter.notifyDataSetChanged();

        // The tab adapter must be set before setViewPager, which asks it for every tab view.
        mSlidingTabLayout.setAdapter(new ScrollingTabsAdapter(this, channels));
        mSlidingTabLayout.setViewPager(mPager);
        // Marks only the current page's tab as selected; for 3 columns on page 0 this selects tab
        // 0 and deselects tabs 1 and 2.
        for (int i = 0; i < channels.size(); i++) {
            mSlidingTabLayout.setSelect(i, i == mPager.getCurrentItem());
        }
    }

    @Override
    public int getIndicatorColor(int position) {
        // Opaque red for every tab, though initView turns the indicator line off, so it is not
        // drawn.
        return 0xffff0000;
    }

    @Override
    public int getDividerColor(int position) {
        // Zero is a fully transparent colour, so the separators between tabs do not show.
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
