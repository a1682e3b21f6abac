/*
 * Shows an introduction page with four blocks of articles, two as lists and two as grids, under a
 * header image, each block loaded from its own feed node. Once the host has passed in a Volley
 * queue, creating the view sends four GET requests, and each answer is routed to a block by the
 * node id of its first item. The pull-to-refresh gesture sends the same batch again, and the
 * shared counter finishtimes lets a new batch start only after four answers. Tapping an item opens
 * the article screen, and tapping a block title opens a single-channel screen for that node.
 */
package com.lorsanex.xana.module.introduction;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.ApproachArrayAdapter;
import com.lorsanex.xana.module.introduction.adapter.GridViewMenuAdapter;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the item-click listener for all four adapter views and the click listener for the four
 * block titles, telling the sources apart by view id.
 */
public class ApproachFragment extends BaseSectionFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View layoutView;
    private ListView trafficListView, customsListView;
    private GridView travelGridView, foodGridView;
    private ImageView mBgLayout;
    private TextView trafficTitle, travelTitle, foodTitle, customsTitle;
    /**
     * Each list backs one adapter built in initView; updateView clears and refills these same list
     * objects before notifying the matching adapter, and onItemClick reads from them by position.
     */
    private List<NewsContentSection> trafficList = new ArrayList<NewsContentSection>();
    private List<NewsContentSection> travelList = new ArrayList<NewsContentSection>();
    private List<NewsContentSection> foodList = new ArrayList<NewsContentSection>();
    private List<NewsContentSection> customsList = new ArrayList<NewsContentSection>();
    /**
     * Supplied by the host through setNetQuene; this fragment never creates or stops a queue of
     * its own.
     */
    private RequestQueue mQueue;
    /**
     * Counts the answers received in the current batch: refreshData sets it to 0 and each of the
     * four callbacks adds 1, so it reads 4 once the batch is complete.
     */
    private int finishtimes = 5;
    private GridViewMenuAdapter travelAdapter;
    private GridViewMenuAdapter foodAdapter;
    private ApproachArrayAdapter trafficAdapter;
    private ApproachArrayAdapter customsAdapter;
    private RefreshLayout refreshLayout;

    /**
     * Must be called before the view is created, because initView starts loading only when a queue
     * is present and downLoadListData adds to it without a check.
     */
    public void setNetQuene(RequestQueue netQuene) {
        this.mQueue = netQuene;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_approach_layout, container, false);
        initView();
        initListener();
        return layoutView;
    }

    private void initView() {
        mBgLayout = (ImageView) layoutView.findViewById(R.id.top_bg);
        trafficListView = (ListView) layoutView.findViewById(R.id.list1);
        customsListView = (ListView) layoutView.findViewById(R.id.list2);
        travelGridView = (GridView) layoutView.findViewById(R.id.gridview1);
        foodGridView = (GridView) layoutView.findViewById(R.id.gridview2);
        trafficTitle = (TextView) layoutView.findViewById(R.id.approach_jt);
        travelTitle = (TextView) layoutView.findViewById(R.id.approach_ly);
        foodTitle = (TextView) layoutView.findViewById(R.id.approach_ms);
        customsTitle = (TextView) layoutView.findViewById(R.id.approach_mss);
        refreshLayout = (RefreshLayout) layoutView.findViewById(R.id.refreshLayout);
        trafficAdapter = new ApproachArrayAdapter(getContext(), trafficList);
        customsAdapter = new ApproachArrayAdapter(getContext(), customsList);
        trafficListView.setAdapter(trafficAdapter);
        customsListView.setAdapter(customsAdapter);
        travelAdapter = new GridViewMenuAdapter(travelList, mContext);
        travelGridView.setAdapter(travelAdapter);
        foodAdapter = new GridViewMenuAdapter(foodList, mContext);
        foodGridView.setAdapter(foodAdapter);

        String url = "http://www.portal.example/info/mobile0101/images/aspert-bg.jpg";
        // Loading through the application context ties the image request to the application's
        // lifecycle rather than this fragment's.
        GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(url)).placeholder(R.mipmap.news_banner_default_image).into(mBgLayout);
        // A page the fragment manager restores after a recreation never got its queue, and
        // SceneFragment builds new pages for its pager, so that one loads nothing.
        if (mQueue != null) {
            refreshData();
        }
    }

    private void refreshData() {
        // Four requests go out per refresh, and each response, failed or empty ones included,
        // bumps finishtimes by one, so a new batch starts only after the previous batch has
        // landed. It starts at 5 so the first call always runs.
        if (finishtimes > 3) {
            // Resetting before the requests go out lets the four callbacks count up from zero.
            finishtimes = 0;
            downLoadListData(11171207);//交通
            downLoadListData(11171206);//民俗
            downLoadListData(11171208);//旅游
            downLoadListData(11171205);//美食
            // Closes the refresh header after 5000 ms even when no answer has closed it sooner
            // through updateView.
            refreshLayout.finishRefresh(5000);
        }
    }

    private void initListener() {
        trafficListView.setOnItemClickListener(this);
        customsListView.setOnItemClickListener(this);
        travelGridView.setOnItemClickListener(this);
        foodGridView.setOnItemClickListener(this);
        trafficTitle.setOnClickListener(this);
        travelTitle.setOnClickListener(this);
        foodTitle.setOnClickListener(this);
        customsTitle.setOnClickListener(this);
        // A pull made while a batch is still pending starts nothing, because refreshData then sees
        // finishtimes of 3 or less.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshData();
            }
        });
    }

    /**
     * Returns null for a null or empty URL; otherwise wraps the URL so Glide sends the
     * Authorization header with the image request.
     */
    public GlideUrl getHeaderUrl(String url) {
        GlideUrl Glideurl = null;
        if (!TextUtils.isEmpty(url)) {
            Glideurl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
        }
        return Glideurl;
    }

    private void downLoadListData(int nid) {

        // Blocks shown as lists ask for 4 items and the grids for 3: for nid 11171208 the URL ends
        // in &cnt=3, and for 11171207 in &cnt=4.
        final String REQUEST_URL = "http://api.feed.example/nodeart/page?nid=" + nid + String.format("&cnt=%d", (nid == 11171207 || nid == 11171206) ? 4 : 3);
        JsonObjectRequest listRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Counts toward the four responses refreshData waits for, whatever the answer.
                finishtimes++;
                Gson gson = new Gson();
                NewsContentData message = gson.fromJson(response.toString(), NewsContentData.class);
                // A response without a data block fills no list.
                if (message.getStatus() == 0 && message.getData() != null && message.getData().getList() != null) {

                    List<NewsContentSection> list = message.getData().getList();
                    if (list != null && list.size() > 0) {
                        updateView(list);
                    } else {
                        // An empty list only shows a toast and leaves the block's previous items
                        // in place.
                        ToastUtil.showToast(R.string.no_more);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures count toward the batch too, so a failed request does not hold back the
                // next refresh.
                finishtimes++;
                // Only timeouts, network errors and server errors show a toast; other error kinds
                // pass silently.
                switch (ErrorUtil.VolleyErrorState(error)) {
                    case ErrorUtil.STATE_ERROR_TIMEOUT:
                    case ErrorUtil.STATE_ERROR_NETWORK:
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    case ErrorUtil.STATE_ERROR_SERVER:
                        ToastUtil.showToast(R.string.data_error);
                        break;
                    default:
                        break;
                }
            }
        }, false);
        mQueue.add(listRequest);
    }

    /**
     * The target list is chosen by the node id of the first item rather than by the requested
     * nid, so the items must carry the node id that was asked for.
     */
    private void updateView(List<NewsContentSection> list) {
        // Node 11171207 fills trafficListView and 11171206 fills customsListView, while 11171205
        // and 11171208 fill the second and first grids respectively.
        if (list.get(0).getNodeId() == 11171207) {
            // Clearing before adding replaces the block's content, so repeated refreshes do not
            // duplicate items.
            trafficList.clear();
            trafficList.addAll(list);
            trafficAdapter.notifyDataSetChanged();
        } else if (list.get(0).getNodeId() == 11171206) {
            customsList.clear();
            customsList.addAll(list);
            customsAdapter.notifyDataSetChanged();
        } else if (list.get(0).getNodeId() == 11171205) {
            foodList.clear();
            foodList.addAll(list);
            foodAdapter.notifyDataSetChanged();
        } else if (list.get(0).getNodeId() == 11171208) {
            travelList.clear();
            travelList.addAll(list);
            travelAdapter.notifyDataSetChanged();
        }
        // Only the answer that completes the batch closes the header here; answers that arrive
        // earlier leave the closing to later answers or to the delayed close set in refreshData.
        if (finishtimes > 3)
            refreshLayout.finishRefresh();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<NewsContentSection> listnow = null;
        // The clicked row's parent is the adapter view itself, so its id tells which of the four
        // blocks was tapped. Any other id leaves listnow null, and the tap is ignored.
        switch (((View) view.getParent()).getId()) {
            case R.id.list1:
                listnow = trafficList;
                break;
            case R.id.list2:
                listnow = customsList;
                break;
            case R.id.gridview1:
                listnow = travelList;
                break;
            case R.id.gridview2:
                listnow = foodList;
                break;
        }
        if (listnow != null) {
            NewsContentSection section = listnow.get(position);
            Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
            intent.putExtra("DocID", section.getDocID());
            intent.putExtra("Title", section.getTitle());
            intent.putExtra("IsLink", section.getIsLink());
            intent.putExtra("picLink", section.getPicLinks());
            // Items with attr 51 carry their link in the subtitle field, so that value is sent as
            // LinkUrl in place of the item's link URL.
            if (section.getAttr() == 51) {
                intent.putExtra("LinkUrl", section.getSubTitle());
            } else {
                intent.putExtra("LinkUrl", section.getLinkUrl());
            }
            mContext.startActivity(intent);
        }
    }

    public String getVideoUrl(String url) {
        if (url != null && !url.equals("") && !url.startsWith("http")) {
            return "http://" + url;
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // Each title opens the channel screen for the same node id that its block is loaded from
        // in refreshData.
        switch (v.getId()) {
            case R.id.approach_jt:
                jumpSingleActivity("交通", "11171207");
                break;
            case R.id.approach_ly:
                jumpSingleActivity("旅游", "11171208");
                break;
            case R.id.approach_ms:
                jumpSingleActivity("美食", "11171205");
                break;
            case R.id.approach_mss:
                jumpSingleActivity("民俗", "11171206");
                break;
        }
    }

    /**
     * The address is a node id string sent as channelAddress, and Name is sent as the screen
     * title.
     */
    private void jumpSingleActivity(String Name, String address) {
        Intent it = new Intent();
        it.setClass(getActivity(), CommonSingleActivity.class);
        it.putExtra("acTitle", Name);
        it.putExtra("channelAddress", address);
        startActivity(it);
    }
}
