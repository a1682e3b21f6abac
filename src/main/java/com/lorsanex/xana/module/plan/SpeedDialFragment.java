/*
 * Shows one section's items as a three-column grid that pages in from a feed, with
 * pull-to-refresh, load-more on scroll and a tap-to-retry empty view. setNetQuene and a section,
 * from init's arguments or setNewsHomeChannelBean, must be in place before onCreateView, because
 * it builds the views, wires the listeners and fires the first request straight away. Each request
 * reads mPageNo. A successful non-empty page is added to items, which the adapter shares, and
 * mPageNo moves on. A refresh or retry resets it to the first page.
 */
package com.lorsanex.xana.module.plan;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.plan.adapter.SpeedDialAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.speeddial.EndlessRecyclerOnScrollListener;
import com.lorsanex.xana.view.speeddial.LoadMoreWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpeedDialFragment extends BaseSectionFragment {

    /**
     * Supplied from outside by setNetQuene; downLoadListData adds to it without a check, so it has
     * to be set before the view is created.
     */
    private RequestQueue mQueue;
    private RecyclerView recyclerView;//首先要声明的当然是RecyclerView与SwipeRefreshLayout控件
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreWrapper loadMoreWrapper;//上拉加载更多的
    private View layoutView;

    private ArrayList<NewsContentSection> items= new ArrayList<>();
    private TrendColumnData mSection;
    /**
     * ContentSections is never read here; the adapter shows items.
     */
    private List<NewsContentData> ContentSections= new ArrayList<>();


    /**
     * Page size sent as the cnt parameter; pages are numbered from MPAGESTART, so the first
     * request asks for page 1.
     */
    private static final int MPAGESIZE = 30;
    private static final int MPAGESTART = 1;
    /**
     * Next page to request; it only advances after a non-empty page arrives, so a failed or empty
     * load-more asks for the same page next time.
     */
    private int mPageNo = MPAGESTART;

    private TextView mEmptyView;
    /**
     * True while a load-more request is pending, so repeated scroll callbacks don't queue the same
     * page twice; both response handlers clear it.
     */
    private boolean mIsLoadingMore;

    public SpeedDialFragment() {
        // Required empty public constructor
    }
    /**
     * Another way to set the section before the view is created; onCreate overwrites it when the
     * arguments carry one.
     */
    public void setNewsHomeChannelBean(TrendColumnData channelsBean) {
        mSection = channelsBean;
    }

    /**
     * Builds a new instance and puts the section in its arguments; onCreate reads it back into
     * mSection, which the request reads.
     */
    public SpeedDialFragment init(TrendColumnData section){
        SpeedDialFragment fragment = new SpeedDialFragment();
        Bundle args=new Bundle();
        args.putSerializable("section",section);
        fragment.setArguments(args);
        return  fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSection = (TrendColumnData) getArguments().getSerializable("section");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext=getActivity();
        layoutView = inflater.inflate(R.layout.fragmeng_speeddial_layout, container, false);
        mEmptyView = (TextView) layoutView.findViewById(R.id.speeddial_empty_view);
        initView();
        initListener();
        downLoadListData();
        return layoutView;
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) layoutView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView)layoutView.findViewById(R.id.recycler_view);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        // The adapter holds items itself, so later changes to items show after
        // notifyDataSetChanged on the wrapper.
        loadMoreWrapper= new LoadMoreWrapper(new SpeedDialAdapter(items,getActivity(),this));
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),3));

        recyclerView.setAdapter(loadMoreWrapper);
    }
    private void initListener(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the spinner on if it isn't already showing, so the response handlers
                // always have one to turn off.
                if (!swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                // A refresh starts over from the first page, whose response replaces items instead
                // of appending to them.
                mPageNo = MPAGESTART;
                downLoadListData();
            }
        });


        //加载更多的监听
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(){

            @Override
            public void onLoadMore() {
                if(!mIsLoadingMore) {
                    mIsLoadingMore = true;
                    // Shows the loading footer; the response handlers later move it to complete or
                    // end.
                    loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING);
                    downLoadListData();
                }
            }

        });

        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty view only appears after a failed first page, so a tap retries from
                // page 1.
                mPageNo = MPAGESTART;
                downLoadListData();
            }
        });
    }

    private void downLoadListData() {
        // The query carries the section's option id, the page number, the page size and a fixed
        // order value; for example the second page sends pgnum=2&cnt=30&orderby=1.
        String REQUEST_URL = "http://feed.example/nodeart/page?nid="+mSection.getOptionId()+String.format("&pgnum=%d&cnt=%d&orderby=%d",
                mPageNo, MPAGESIZE, 1);
        JsonObjectRequest listRequest = new JsonObjectRequest(
                Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the spinner for every response, whether or not the page is usable.
                swipeRefreshLayout.setRefreshing(false);
                Gson gson= new Gson();
                NewsContentData newsContentData= gson.fromJson(response.toString(),NewsContentData.class);
                // A status of 0 with a list counts as a usable page; any other answer leaves items
                // as they are.
                if(newsContentData.getStatus()==0 && newsContentData.getData().getList()!=null){
                    List<NewsContentSection> results= newsContentData.getData().getList();

                    recyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    if(results!=null && results.size()>0){
                        int num = results.size();
                        // Page 1 replaces the list so a refresh keeps no stale rows, and later
                        // pages are appended; for example after a refresh with 30 results items
                        // holds 30 entries and mPageNo becomes 2.
                        if(mPageNo==1){
                            items.clear();
                        }
                        items.addAll(results);
                        // The footer is only touched for load-more pages; page 1 comes from the
                        // first load, a refresh or a retry.
                        if(mPageNo!=1){
                            loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_COMPLETE);
                        }
                        loadMoreWrapper.notifyDataSetChanged();
                        mPageNo++;
                    }else{
                        // An empty later page means the feed has nothing more, so the footer
                        // switches to its end state and mPageNo stays where it is.
                        if(mPageNo!=1){
                            loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_END);
                        }
                    }
                }else{
                    if(mPageNo!=1){
                        loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_COMPLETE);//错误不加载
                    }
                }
                // Cleared after the handling above, so the next load-more can start once this one
                // is done.
                mIsLoadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                swipeRefreshLayout.setRefreshing(false);
                // A failed first page has nothing to show, so the grid is hidden behind the empty
                // view that retries on tap; a failed later page keeps the grid and resets the
                // footer.
                if(mPageNo==1){
                    mEmptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }else{
                    mEmptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    loadMoreWrapper.setLoadState(loadMoreWrapper.LOADING_COMPLETE);
                }
                // Timeout and network errors share one message, server errors get another, and any
                // other state shows no toast.
                switch (ErrorUtil.VolleyErrorState(volleyError)){
                    case ErrorUtil.STATE_ERROR_TIMEOUT:
                    case ErrorUtil.STATE_ERROR_NETWORK:
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    case ErrorUtil.STATE_ERROR_SERVER:
                        ToastUtil.showToast(R.string.data_error);
                        break;
                }
            }
        },false);
        mQueue.add(listRequest);
    }
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }
}
