/*
 * Pages the news sections of one column from a JSON endpoint into a swipe list, ten per page:
 * pull-to-refresh starts over at page 1, and reaching the end fetches the next page. The owner
 * must supply the column through setNewsHomeChannelBean and the Volley queue through setNetQuene
 * before the view is created. This is because onCreateView at once calls onRefresh and so
 * downLoadListData, which reads both. Each reply is parsed with Gson and merged into the one list
 * the adapter shares, then it sets the footers, spinner and page counter. Failures show a toast
 * chosen by error kind.
 */
package com.lorsanex.xana.module.dynamic.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.lorsanex.xana.module.dynamic.adapter.AudioAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AudioFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRecyclerView.OnLoadMoreListener {
    /**
     * Sent as cnt; a reply with fewer items than this is taken as the last page.
     */
    private static final int MPAGESIZE = 10;
    /**
     * First page number; a reply for this page replaces the list instead of appending.
     */
    private static final int MPAGESTART = 1;
    private View layoutView;
    private SwipeRecyclerView mNewsContentListView;
    private TextView mEmptyView;
    private LinearLayout isLoading;
    /**
     * Number of the next page to request; it advances only after a non-empty reply.
     */
    private int mPageNo = MPAGESTART;
    private TrendColumnData mSection;
    /**
     * Set while a load-more request is pending, so repeated end-of-list events do not send the
     * same page twice.
     */
    private boolean mIsLoadingMore;
    private RequestQueue mQueue;
    /**
     * The same list object is handed to the adapter, and replies are merged into it in place.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<>();
    private AudioAdapter audioAdapter;

    public void setNewsHomeChannelBean(TrendColumnData _mSection) {
        mSection = _mSection;
    }

    /**
     * Returns a new fragment rather than setting up this one, with the column stored under the
     * "section" argument.
     */
    public AudioFragment init(TrendColumnData section) {
        AudioFragment fragment = new AudioFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragment_audio_layout, container, false);
        isLoading = (LinearLayout) layoutView.findViewById(R.id.video_layout_isloading);
        // The loading panel stays up until the first reply or error hides it.
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) layoutView.findViewById(R.id.video_empty_view);
        initView();
        initListener();
        // Starts the first load, so mSection and mQueue must already be set.
        onRefresh();
        return layoutView;
    }

    private void initListener() {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
    }

    private void initView() {
        mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.video_content);
        audioAdapter = new AudioAdapter(ContentSections, getActivity());
        mNewsContentListView.setAdapter(audioAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRefresh() {
        // Shows the spinner when refresh is started in code, as from onCreateView, rather than by
        // a pull.
        if (!mNewsContentListView.isRefreshing()) {
            mNewsContentListView.setRefreshing(true);
        }
        // Back to page 1 so the next reply replaces the list.
        mPageNo = MPAGESTART;
        downLoadListData();
    }

    @Override
    public void onLoadMore() {
        // Ignored while a page is already loading; refresh does not go through this guard.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    private void downLoadListData() {
        // For example, page 2 appends "&pgnum=2&cnt=10" after the column's option id.
        String REQUEST_URL = "http://content.example/nodeart/page?nid=" + mSection.getOptionId() + String.format("&pgnum=%d&cnt=%d", mPageNo, MPAGESIZE);
        // Captured so the reply can compare the page it asked for with mPageNo when it arrives.
        final int pageNo = mPageNo;
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for another page than the one now awaited was overtaken by a
                        // refresh or by a load of the same page, so it is dropped.
                        if (pageNo != mPageNo) {
                            return;
                        }
                        mNewsContentListView.setRefreshing(false);
                        //创建Gson对象
                        Gson gson = new Gson();
                        //json字符串转成对象
                        NewsContentData message = gson.fromJson(response.toString(), NewsContentData.class);
                        // Status 0 with a list counts as success; any other status or a missing
                        // list only shows the empty footer.
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            List<NewsContentSection> list = message.getData().getList();
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int size = list.size();
                                // Page 1 clears earlier items; later pages append.
                                if (mPageNo == MPAGESTART)
                                    ContentSections.clear();
                                ContentSections.addAll(message.getData().getList());
                                audioAdapter.setItemList(ContentSections);
                                // A page shorter than 10 means there is nothing more, so the
                                // empty footer shows instead of the load footer.
                                mNewsContentListView.toggleLoadFooter(size >= MPAGESIZE ? true : false);
                                mNewsContentListView.toggleEmptyFooter(size >= MPAGESIZE ? false : true);
                                if (mPageNo == MPAGESTART) {
                                    // Only a fresh first page scrolls back to the top.
                                    mNewsContentListView.scrollToPosition(0);
                                }
                                audioAdapter.notifyDataSetChanged();
                                // Advancing only here means an empty or failed reply leaves the
                                // same page to be asked for again.
                                mPageNo++;
                            } else {
                                // An empty page ends paging; on page 1 the whole list hides, since
                                // there is nothing to show.
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                if (mPageNo == MPAGESTART) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        // Cleared only after the reply is handled, so a new load-more can start.
                        mIsLoadingMore = false;
                        isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Clears the flags and spinners so the user can pull or scroll again.
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                isLoading.setVisibility(View.GONE);
                // Past page 1, the items already loaded stay visible.
                if (mPageNo != MPAGESTART) {
                    mEmptyView.setVisibility(View.GONE);
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                // Timeouts and network failures share one message, server errors get another, and
                // other kinds show no toast.
                switch (ErrorUtil.VolleyErrorState(volleyError)) {
                    case ErrorUtil.STATE_ERROR_TIMEOUT:
                    case ErrorUtil.STATE_ERROR_NETWORK:
                        ToastUtil.showToast(R.string.net_error);
                        break;
                    case ErrorUtil.STATE_ERROR_SERVER:
                        ToastUtil.showToast(R.string.data_error);
                        break;
                }
                isLoading.setVisibility(View.GONE);
            }
        }, false);
        // mQueue must be set before any load, or this throws a NullPointerException.
        mQueue.add(listRequest);
    }

    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }
}
