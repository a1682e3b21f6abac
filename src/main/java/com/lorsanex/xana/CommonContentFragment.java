package com.lorsanex.xana;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * CommonContentActivity 的一页：一个栏目的文章列表，每页10条，下拉刷新、上拉加载更多。
 */
public class CommonContentFragment extends BaseSectionFragment
        implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private static final int MPAGESIZE = 10; // 页面大小
    private static final int MPAGESTART = 1; // 页面起始
    private int mPageNo = MPAGESTART;
    private SwipeRecyclerView mContentListView;
    private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
    private NewsHomeAdapter mAapter;
    private View mView;
    private TextView mEmptyView;
    private RequestQueue mQueue;
    private boolean mIsLoadingMore;
    private String nid;
    private boolean comment;

    /**
     * 建页面前调用：请求队列、栏目id、文章是否可评论
     */
    public void setQueueParameter(RequestQueue mQueue, String nid, boolean comment) {
        this.mQueue = mQueue;
        this.nid = nid;
        this.comment = comment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_common_list_layout, null);
            mContentListView = (SwipeRecyclerView) mView.findViewById(R.id.common_listview);
            mEmptyView = (TextView) mView.findViewById(R.id.information_empty_view);
            mAapter = new NewsHomeAdapter(ContentSections, mContext, comment, this);
            mContentListView.setAdapter(mAapter);
            mContentListView.setOnLoadMoreListener(this);
            mContentListView.setOnRefreshListener(this);
            onRefresh();
        }
        return mView;
    }

    @Override
    public void onRefresh() {
        if (!mContentListView.isRefreshing()) {
            mContentListView.setRefreshing(true);
        }
        mPageNo = MPAGESTART;
        loadData();
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mContentListView.toggleLoadFooter(true);
            mContentListView.toggleEmptyFooter(false);
            loadData();
        }
    }

    private void loadData() {
        String REQUEST_URL = "http://api.portal.example/nodeart/page?nid=" + nid +
                String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mContentListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            List<NewsContentSection> datas = message.getData().getList();
                            mContentListView.setVisibility(View.VISIBLE);
                            if (datas.size() > 0) {
                                if (mPageNo == MPAGESTART) {
                                    ContentSections.clear();
                                    // 第一页不满一页则认为加载完毕
                                    mContentListView.toggleLoadFooter(datas.size() >= MPAGESIZE);
                                    mContentListView.toggleEmptyFooter(datas.size() < MPAGESIZE);
                                }
                                ContentSections.addAll(datas);
                                mAapter.notifyDataSetChanged();
                                mPageNo++;
                            } else {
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
                        mIsLoadingMore = false;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                mContentListView.setRefreshing(false);
                if (mPageNo == MPAGESTART) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mContentListView.setVisibility(View.GONE);
                }
                switch (ErrorUtil.VolleyErrorState(volleyError)) {
                    case 0:
                    case 1:
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    case 2:
                        ToastUtil.showToast(R.string.data_error);
                        break;
                }
            }
        }, false);
        mQueue.add(loginRequest);
    }
}
