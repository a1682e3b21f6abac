/*
 * Runs a full-screen paged list with a title bar and back button: onCreate builds the views and
 * queue, loads page 1, then registers the refresh, load-more and back listeners. Each load is a
 * Volley GET, and Gson parses its JSON reply into NewsContentData. A first page replaces the list,
 * later pages are appended, and a page shorter than 10 entries ends paging. mPageNo advances only
 * after a non-empty page, and both listeners read it when the reply arrives to decide whether it
 * is the first page. An empty or failed first page swaps the list for the empty view.
 */
package com.lorsanex.xana.module.governmentService;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.governmentService.adapter.InformationAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows a fixed node list in pages of 10. Each instance has its own page number, list view,
 * adapter and queue, so a reply only updates the screen that asked for it.
 */
public class InformationPublicActivity extends BaseActivity implements
        SwipeRecyclerView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    /**
     * Next page to request, from 1; advanced only after a non-empty page and reset by onRefresh.
     */
    private int mPageNo = 1;
    private static final int MPAGESTART = 1;
    private static final int MPAGESIZE = 10;
    private SwipeRecyclerView mContentListView;
    /**
     * Set while a load-more request is pending so repeat scroll-to-end events send nothing; both
     * listeners clear it.
     */
    private boolean mIsLoadingMore;
    private InformationAdapter mAapter;
    private TextView mEmptyView;
    /**
     * The adapter holds this same list, so clearing or appending here and then notifying the
     * adapter updates the screen.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
    private Context mContext;
    private RequestQueue mQueue ;
    private LinearLayout newsContentHeadBackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this ;
        setContentView(R.layout.activity_infor_public_layout);
        mQueue = Volley.newRequestQueue(mContext);
        mEmptyView = (TextView) findViewById(R.id.information_empty_view);
        TextView title_info = (TextView) findViewById(R.id.head_title);
        title_info.setText(R.string.information_public);
        newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout) ;
        mContentListView = (SwipeRecyclerView) findViewById(R.id.information_public);
        mAapter = new InformationAdapter(ContentSections, mContext);
        mContentListView.setAdapter(mAapter);
        // 新打开时从第一页开始加载
        mPageNo = MPAGESTART;
        // The request is only queued here, and its reply is handled on the main thread after
        // onCreate returns.
        loadData();
        initListener();
    }

    private void initListener() {
        mContentListView.setOnLoadMoreListener(this);
        mContentListView.setOnRefreshListener(this);
        newsContentHeadBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area only closes this screen.
                InformationPublicActivity.this.finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        if (!mContentListView.isRefreshing()) {
            mContentListView.setRefreshing(true);
        }
        // Back to page 1, so the reply clears the old entries and scrolls to the top.
        mPageNo = MPAGESTART;
        loadData();
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            // The load footer shows during the fetch, and the empty footer waits for the reply to
            // decide whether more exists.
            mContentListView.toggleLoadFooter(true);
            mContentListView.toggleEmptyFooter(false);
            loadData();
        }
    }

    private void loadData() {
        // For example page 3 adds &pgnum=3&cnt=10&attr=63&orderby=2 to the fixed node id.
        String REQUEST_URL = "http://content.example/nodeart/page?nid=1181546"
                + String.format("&pgnum=%d&cnt=%d&attr=%d&orderby=%d",
                mPageNo, MPAGESIZE, 63, 2);
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The spinner stops on every reply, before the content is checked.
                        mContentListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(
                                response.toString(), NewsContentData.class);
                        // A reply counts only with status 0 and both data and list present;
                        // otherwise only the empty footer is shown and mPageNo is kept.
                        if (message.getStatus() == 0 && message.getData() != null && message.getData().getList() != null) {
                                List<NewsContentSection> list = message
                                        .getData().getList();
                                mContentListView
                                        .setVisibility(View.VISIBLE);
                                if (null != list && list.size() > 0) {
                                    int size = list.size();
                                    // 第一页的时候先清空本地列表
                                    if (mPageNo == MPAGESTART) {
                                        ContentSections.clear();
                                    }
                                    ContentSections.addAll(message
                                            .getData().getList());
                                    mAapter.setItemList(ContentSections);
                                    // 如果一个页面的列表都没有充满，则认为加载完毕
                                    mContentListView.toggleLoadFooter(size >= MPAGESIZE);
                                    mContentListView.toggleEmptyFooter(size >= MPAGESIZE ? false : true);
                                    // Only a fresh first page jumps back to the top; appended
                                    // pages keep the scroll position.
                                    if (mPageNo == MPAGESTART) {
                                        mContentListView.scrollToPosition(0);
                                    }

                                    mAapter.notifyDataSetChanged();

                                    // 页码自增1，加载下一页数据
                                    mPageNo++;
                                } else {
                                    // An empty page leaves mPageNo unchanged; on page 1 the list
                                    // is replaced by the empty view.
                                    ToastUtil.showToast(R.string.no_more);
                                    mContentListView.toggleEmptyFooter(true);
                                    if (mPageNo == MPAGESTART) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                        mContentListView.setVisibility(View.GONE);
                                    }
                                }
                        } else {
                            mContentListView.toggleEmptyFooter(true);
                        }
                        // This clears the load-more guard.
                        mIsLoadingMore = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any failure frees the guard and stops the spinner; mPageNo is not changed, so
                // the next load asks for the same page.
                mIsLoadingMore = false;
                mContentListView.setRefreshing(false);
                // 第一页加载失败时显示空视图
                if (mPageNo == MPAGESTART) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mContentListView.setVisibility(View.GONE);
                }
                // Timeouts and network failures share one toast, server errors get another, and
                // other states show none.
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
        }, false);

        mQueue.add(listRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
