/*
 * Shows one pull-to-refresh, load-more list of articles for a node id and attr code, fetched page
 * by page with Volley. setQueueParameter must be called before the view is created, since loading
 * needs the queue and both query values. A refresh resets the page counter to 1 and reloads;
 * load-more asks for the next page, and mIsLoadingMore stops a second one from starting until the
 * first answers. Successful pages append to ContentSections, with the first page replacing it, and
 * the empty view replaces the list when the first page is empty or fails.
 */
package com.lorsanex.xana.module.serviceHall;

import android.content.Context;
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
import com.lorsanex.xana.R;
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

public class BaseContentFragment extends BaseSectionFragment
		implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRecyclerView mContentListView;
	private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
	private NewsHomeAdapter mAapter;
	private Context mContext;
	private View mView;
	private TextView mEmptyView;
	private static final int MPAGESIZE = 10; // 页面大小
	private static final int MPAGESTART = 1; // 页面起始
	/**
	 * The next page to request; a page that fails or comes back empty leaves it unchanged, so the
	 * next load asks for the same page again.
	 */
	private int mPageNo = MPAGESTART;
	private RequestQueue mQueue;
	private boolean mIsLoadingMore;
	private String arrt;
	private String nid;

	/**
	 * These values are held only in fields, so each new instance needs them before onCreateView
	 * runs.
	 */
	public void setQueueParameter(RequestQueue mQueue, String nid, String arrt) {
		this.mQueue = mQueue;
		this.nid = nid;
		this.arrt = arrt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the life of the fragment, so the adapter and listeners are
		// set up only once.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_common_list_layout, null);
			mContentListView = (SwipeRecyclerView) mView.findViewById(R.id.common_listview);
			mEmptyView = (TextView) mView.findViewById(R.id.information_empty_view);
			mAapter = new NewsHomeAdapter(ContentSections, mContext, false, this);
			mContentListView.setAdapter(mAapter);
			initListener();
		}
		// Every view creation reloads the first page, including when a cached view is reused. A page
		// the fragment manager restores after a recreation never got its queue and node, and the
		// activity builds new pages for its pager, so that one loads nothing.
		if (mQueue != null) {
			onRefresh();
		}
		return mView;
	}

	private void initListener() {
		mContentListView.setOnLoadMoreListener(this);
		mContentListView.setOnRefreshListener(this);
	}

	/* SwipeRefreshLayout.OnRefreshListener
    * */
	@Override
	public void onRefresh() {
		// Only turns the spinner on when the refresh did not come from a pull, as when
		// onCreateView starts it.
		if (!mContentListView.isRefreshing()){
			mContentListView.setRefreshing(true);
		}
		mPageNo = MPAGESTART;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Ignores further load-more calls until a response or error clears the flag.
		if (!mIsLoadingMore) {
			mIsLoadingMore = true;
			mContentListView.toggleLoadFooter(true);
			mContentListView.toggleEmptyFooter(false);
			loadData();
		}
	}


	private void loadData() {
		// On page 2 with attr 62 this gives nid=<node>&pgnum=2&cnt=10&attr=62&orderby=1.
		String REQUEST_URL = "http://data.service.example/nodeart/page?nid=" + nid +
				String.format("&pgnum=%d&cnt=%d&attr=%s&orderby=%d", mPageNo, MPAGESIZE, arrt, 1);
		JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mContentListView.setRefreshing(false);
						NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
						// A status of 0 with a list counts as success; any other reply keeps the
						// current items and only shows the end footer.
						if (message.getStatus() == 0 && message.getData() != null && message.getData().getList() != null) {
							List<NewsContentSection> datas = message.getData().getList();
							mContentListView.getListView().setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);
							if (datas != null && datas.size() > 0) {
								int nameSize = datas.size();
								if (mPageNo == MPAGESTART) {
									// Only the first page replaces the items; later pages are
									// appended.
									ContentSections.clear();
								}
								ContentSections.addAll(message.getData().getList());
								mAapter.setItemList(ContentSections);
								// A page shorter than 10 items means there is no more, so the
								// empty footer is shown instead of the load footer.
								mContentListView.toggleLoadFooter(nameSize >= MPAGESIZE);
								mContentListView.toggleEmptyFooter(!(nameSize >= MPAGESIZE));
								if (mPageNo == MPAGESTART) {
									mContentListView.scrollToPosition(0);
								}
								mAapter.notifyDataSetChanged();
								// The counter moves on only after a non-empty page has been shown.
								mPageNo ++;
							} else {
								ToastUtil.showToast(R.string.no_more);
								mContentListView.toggleEmptyFooter(true);
								//如果是第一次刷新，没有新闻
								if(mPageNo == MPAGESTART){
									mEmptyView.setVisibility(View.VISIBLE);
									mContentListView.getListView().setVisibility(View.GONE);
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
						// Clearing the flag lets the user try load-more again, and the unchanged
						// page number makes that retry ask for the same page.
						mIsLoadingMore = false;
						mContentListView.setRefreshing(false);//网络错误的时候不显示View
						//如果是第一次刷新，没有新闻
						if(mPageNo == MPAGESTART){
							mEmptyView.setVisibility(View.VISIBLE);
							mContentListView.getListView().setVisibility(View.GONE);
						}
						// Timeouts and network errors share one message; any other error state
						// shows no toast.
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
		// mQueue is non-null here because onCreateView only refreshes once setQueueParameter has
		// supplied it.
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
