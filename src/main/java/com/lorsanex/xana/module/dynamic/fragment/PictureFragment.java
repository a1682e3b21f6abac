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
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.adapter.PictureAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * List fragment that pages through one section's items from the news API, refreshing from page 1
 * on pull and appending the next page on scroll-to-bottom. The section and the request queue must
 * be set through the setters before the view is created, because onCreateView starts a request at
 * once; a page the system recreates takes them from its arguments and its own queue instead.
 */
public class PictureFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRecyclerView.OnLoadMoreListener {

    private TrendColumnData mSection;

    private View layoutView;

    private LinearLayout isLoading;

    private SwipeRecyclerView mNewsContentListView;
    private PictureAdapter pictureAdapter;

    private TextView mEmptyView;

    private List<NewsContentSection> ContentSections = new ArrayList<>();

    private RequestQueue mQueue;
    private RequestQueue mOwnQueue;

    private boolean mIsLoadingMore;
    private static final int MPAGESIZE = 10;
    private int mPageNo = 1;
    private static final int MPAGESTART = 1;

    public void setNewsHomeChannelBean(TrendColumnData _mSection) {
        this.mSection = _mSection;
    }

    /**
     * Stores the section in the arguments bundle of this same instance and returns it for
     * chaining; requests read the setter's section, and these arguments only when the system has
     * recreated the page.
     */
    public PictureFragment init(TrendColumnData section) {
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        setArguments(args);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the page got none of the setters' values: the section comes
        // from the arguments init stored, and the queue is its own, stopped in onDestroy.
        if (mSection == null) {
            mSection = (TrendColumnData) getArguments().getSerializable("section");
        }
        if (mQueue == null) {
            mOwnQueue = mQueue = Volley.newRequestQueue(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mOwnQueue != null) {
            mOwnQueue.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutView = inflater.inflate(R.layout.fragmeng_video_layout, container,
                false);
        isLoading = (LinearLayout) layoutView.findViewById(R.id.video_layout_isloading);
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) layoutView.findViewById(R.id.video_empty_view);
        initView();
        initListener();
        // Runs the first load right away, so mSection and mQueue must already be set or the
        // request build throws.
        onRefresh();
        return layoutView;
    }

    private void initListener() {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
    }
    private void initView() {
        mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.video_content);
        pictureAdapter = new PictureAdapter(ContentSections, getActivity(),this);
        mNewsContentListView.setAdapter(pictureAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Resets to page 1 so the response handler clears the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        if (!mNewsContentListView.isRefreshing()) {
            mNewsContentListView.setRefreshing(true);
        }
        mPageNo = 1;
        downLoadListData();
    }

    /**
     * mIsLoadingMore keeps a second scroll event from sending a duplicate request for the same
     * page; both response paths clear it.
     */
    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;

            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    private void downLoadListData() {

        String REQUEST_URL = "http://news-api.example/nodeart/page";
        // Page numbers start at 1 and each request asks for MPAGESIZE items, e.g. page 3 asks for
        // items 21 to 30.
        REQUEST_URL = String.format("%s?nid=%s&pgnum=%d&cnt=%d&orderby=%d", REQUEST_URL,mSection.getOptionId(),
                mPageNo, MPAGESIZE, 1);
        final int pageNo = mPageNo;
        JsonObjectRequest listRequest = new JsonObjectRequest(
                Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply for another page than the one now awaited was overtaken by a
                        // refresh or by a load of the same page, so it is dropped.
                        if (pageNo != mPageNo) {
                            return;
                        }
                        mNewsContentListView.setRefreshing(false);
                        Gson gson = new Gson();
                        NewsContentData message = gson.fromJson(
                                response.toString(), NewsContentData.class);

                        // A nonzero status or a missing list counts as no more data; the load
                        // footer is left as it was.
                        if (message.getStatus() == 0 && message.getData().getList()!=null) {
                            List<NewsContentSection> list = message
                                    .getData().getList();
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int size = list.size();
                                // Page 1 replaces the list, later pages append, so a refresh never
                                // leaves stale items above new ones.
                                if (mPageNo == 1) {
                                    ContentSections.clear();
                                }
                                ContentSections.addAll(message
                                        .getData().getList());
                                pictureAdapter.setItemList(ContentSections);
                                // A full page of 10 suggests more may follow, so the load footer
                                // shows; fewer than 10 shows the end footer instead.
                                mNewsContentListView
                                        .toggleLoadFooter(size >= MPAGESIZE);
                                mNewsContentListView
                                        .toggleEmptyFooter(size < MPAGESIZE);
                                if (mPageNo == 1) {
                                    mNewsContentListView.scrollToPosition(0);
                                }
                                pictureAdapter.notifyDataSetChanged();
                                // Advanced only after a non-empty page arrives, so a failed or
                                // empty request retries the same page next time.
                                mPageNo++;
                            } else {
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                // An empty first page hides the whole list; an empty later page
                                // only shows the end footer.
                                if (mPageNo == 1) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        mIsLoadingMore = false;
                        isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                isLoading.setVisibility(View.GONE);
                // After a failed later page the items already loaded stay visible; a failed first
                // page leaves the views as they were.
                if (mPageNo != 1) {
                    mEmptyView.setVisibility(View.GONE);
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                // Error kinds 0 and 1 share the network message and 2 gets the data message; any
                // other kind shows nothing.
                switch (ErrorUtil.VolleyErrorState(volleyError)) {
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
                isLoading.setVisibility(View.GONE);
            }
        }, false);
        mQueue.add(listRequest);
    }



    public void setNetQuene(RequestQueue mQueue) {
        this.mQueue = mQueue;
    }
}
