/*
 * Shows one section's entries as a paged list: each request is a Volley GET built from the
 * section's option id and the current page number, and Gson parses its JSON reply into
 * NewsContentData. Pull-to-refresh resets to page 1 and replaces the list, while scrolling to the
 * end appends the next page. A page shorter than 10 entries ends paging by swapping the load
 * footer for the empty footer. The page number, the entry list shared with the adapter and the
 * load-more guard are read and written by both reply listeners. onCreate must have set the section
 * and queue before onCreateView, which starts the first load at once.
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
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.adapter.VideoAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VideoFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRecyclerView.OnLoadMoreListener {

    private View layoutView;
    /**
     * The channel whose option id selects the list; set by setNewsHomeChannelBean or read back
     * from the arguments in onCreate.
     */
    private TrendColumnData mSection;
	private long 	lastupdatetime = 0;
	/**
	 * Next page to request, counted from 1; it only advances after a non-empty page is shown, and
	 * a refresh puts it back to 1.
	 */
	private int mPageNo = 1;
	private static final int MPAGESTART = 1;
	private static final int MPAGESIZE = 10;
	/**
	 * The adapter is given this same list object, so clearing or appending here and then notifying
	 * the adapter changes what is shown.
	 */
	private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
	private SwipeRecyclerView mNewsContentListView;
	private VideoAdapter videoAdapter;
	private TextView mEmptyView;
	/**
	 * True while a load-more request is pending, so further scroll-to-end events do not send the
	 * same page again; both listeners reset it.
	 */
	private boolean mIsLoadingMore;
	private LinearLayout isLoading;
	private RequestQueue mQueue;
	/**
	 * Set only when onCreate created the queue itself, so onDestroy stops that queue and never one
	 * passed in through setNetQuene.
	 */
	private RequestQueue mOwnQueue;

    public void setNewsHomeChannelBean(TrendColumnData section) {
        this.mSection = section ;
    }

    /**
     * Works as a factory: it builds a new instance and stores the section under "section" in its
     * arguments, and it never touches this instance. downLoadListData reads mSection, which
     * setNewsHomeChannelBean sets, or onCreate from that argument when the system has recreated
     * the page.
     */
    public VideoFragment init(TrendColumnData section) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        fragment.setArguments(args);
        return fragment;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.fragmeng_video_layout, container, false);
		isLoading = (LinearLayout) layoutView.findViewById(R.id.video_layout_isloading);
		// Stays visible until the first reply or error is handled, both of which hide it.
		isLoading.setVisibility(View.VISIBLE);
		mEmptyView = (TextView) layoutView.findViewById(R.id.video_empty_view);
		initView();
		initListener();
		// Loads page 1 at once, so the list starts filling as soon as the view exists.
		onRefresh();
		return layoutView;
	}

	/**
	 * 初始化listener
	 */
	private void initListener() {
			mNewsContentListView.setOnRefreshListener(this);
			mNewsContentListView.setOnLoadMoreListener(this);
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.video_content);
		videoAdapter = new VideoAdapter(ContentSections, getActivity(), this);
		mNewsContentListView.setAdapter(videoAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {

		// On a pull the widget is already refreshing; on the call from onCreateView this turns the
		// spinner on.
		if (!mNewsContentListView.isRefreshing()) {
			mNewsContentListView.setRefreshing(true);
		}
		// Back to page 1, so the reply clears the old entries and scrolls to the top.
		mPageNo = 1;
		downLoadListData();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		if (!mIsLoadingMore) {
			mIsLoadingMore = true;
			// The load footer shows while the page is fetched, and the empty footer stays hidden
			// until the reply decides whether more pages exist.
			mNewsContentListView.toggleLoadFooter(true);
			mNewsContentListView.toggleEmptyFooter(false);
			downLoadListData();
		}
	}

    private void downLoadListData() {
        // For example page 2 appends &pgnum=2&cnt=10&orderby=1 after the option id; orderby takes
        // the value of MPAGESTART.
        String REQUEST_URL = "http://content.example/nodeart/page?nid="
                + mSection.getOptionId()
                + String.format("&pgnum=%d&cnt=%d&orderby=%d",
                mPageNo, MPAGESIZE, MPAGESTART);
        // Copied at send time because mPageNo may change before the reply arrives.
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
						NewsContentData message = new Gson().fromJson(
								response.toString(), NewsContentData.class);
						// A nonzero status or a missing list shows only the empty footer and keeps
						// mPageNo, so nothing is appended.
						if (message.getStatus() == 0 && message.getData().getList() != null) {
								List<NewsContentSection> list = message.getData().getList();
								mNewsContentListView.setVisibility(View.VISIBLE);
								if (null != list && list.size() > 0) {
									int size = list.size();
									// 第一页的时候先清空本地列表
									if (mPageNo == MPAGESTART) {
										ContentSections.clear();
									}
									ContentSections.addAll(message
											.getData().getList());
									videoAdapter.setItemList(ContentSections);
									// 如果一个页面的列表都没有充满，则认为加载完毕
									mNewsContentListView
											.toggleLoadFooter(size >= MPAGESIZE);
									mNewsContentListView
											.toggleEmptyFooter(size >= MPAGESIZE ? false
													: true);
									// Only a fresh first page scrolls back to the top; appended
									// pages keep the scroll position.
									if (mPageNo == MPAGESTART) {
										mNewsContentListView.scrollToPosition(0);
									}

									videoAdapter.notifyDataSetChanged();

									// 页码自增1，加载下一页数据
									mPageNo++;
								} else {
									// An empty page leaves mPageNo where it is; on page 1 the
									// whole list view is hidden, and mEmptyView is not changed
									// here.
									ToastUtil.showToast(R.string.no_more);
									mNewsContentListView.toggleEmptyFooter(true);
									if (mPageNo == MPAGESTART) {
										mNewsContentListView.setVisibility(View.GONE);
									}
								}
						}else {
							// 状态异常或没有列表时显示底部没有更多
							mNewsContentListView.toggleEmptyFooter(true);

						}
						// Reached by every reply that was not dropped, so each handled reply frees
						// the guard and hides the first-load indicator.
						mIsLoadingMore = false;
						isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
						// The error path does not compare page numbers and leaves mPageNo
						// unchanged, so the next load-more asks for the same page again.
						mIsLoadingMore = false;
						mNewsContentListView.setRefreshing(false);
						isLoading.setVisibility(View.GONE);
						// 不是第一页时加载失败还原为默认状态，以便再次上拉加载
						if (mPageNo != MPAGESTART) {
							mEmptyView.setVisibility(View.GONE);
							mNewsContentListView.setVisibility(View.VISIBLE);
						}
						// Timeouts and network failures share one toast, server errors get
						// another, and any other state shows no toast.
						switch (ErrorUtil.VolleyErrorState(volleyError)){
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

		mQueue.add(listRequest);
	}

	/**
	 * Called before onCreate, the given queue is used and no own queue is made; onDestroy then
	 * leaves it running.
	 */
	public void setNetQuene(RequestQueue netQuene) {
		this.mQueue = netQuene;
	}
}
