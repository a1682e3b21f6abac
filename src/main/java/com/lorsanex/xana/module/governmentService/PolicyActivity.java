/*
 * Shows a paged list of policy documents from one fixed node, with pull-to-refresh and load-more.
 * onCreate builds the views and adapter, starts the first load, then registers the refresh,
 * load-more and back listeners. onRefresh resets the page counter before loading, and onLoadMore
 * loads the next page behind the mIsLoadingMore guard. Both go through loadData, whose callbacks
 * fill ContentSections, set the footers and the empty view, and advance mPageNo. Failures stop the
 * spinner, clear the guard and show a toast picked by ErrorUtil.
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
import com.lorsanex.xana.module.governmentService.adapter.PolicyAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PolicyActivity extends BaseActivity implements
		SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
	private Context mContext;
	/**
	 * The queue, adapter and list view belong to this instance, so callbacks from an older
	 * instance's requests update only that instance's views.
	 */
	private RequestQueue mQueue;
	private TextView mEmptyView;
	private PolicyAdapter mAapter;
	private SwipeRecyclerView mContentListView;
	/**
	 * Shared with the adapter; cleared when page 1 arrives and appended to for later pages.
	 */
	private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
	private static final int MPAGESTART = 1;
	private static final int MPAGESIZE = 10;
	/**
	 * Page counter of this instance, reset by onCreate and onRefresh.
	 */
	private int mPageNo = MPAGESTART;
	/**
	 * Set by onLoadMore and cleared by both response callbacks; onLoadMore starts a request only
	 * while it is false.
	 */
	private boolean mIsLoadingMore;
	private LinearLayout newsContentHeadBackLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_policy_layout);
		mQueue = Volley.newRequestQueue(mContext);
		mEmptyView = (TextView) findViewById(R.id.policy_empty_view);
		((TextView) findViewById(R.id.head_title))
				.setText(R.string.policy_and_file);
		newsContentHeadBackLayout=(LinearLayout) findViewById(R.id.news_content_head_back_layout);
		mContentListView = (SwipeRecyclerView) findViewById(R.id.policy_list);
		mAapter = new PolicyAdapter(ContentSections, mContext);
		mContentListView.setAdapter(mAapter);
		// A new screen starts loading from the first page.
		mPageNo = MPAGESTART;
		loadData();
		initListener();
	}

	private void initListener() {
		mContentListView.setOnLoadMoreListener(this);
		mContentListView.setOnRefreshListener(this);
		// The header's back layout closes the screen.
		newsContentHeadBackLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Turns the spinner on only when it is not already showing, so a programmatic refresh also
		// shows it.
		if (!mContentListView.isRefreshing()) {
			mContentListView.setRefreshing(true);
		}
		mPageNo = MPAGESTART;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Repeated load-more triggers while a page is pending are ignored; the footer shows
		// loading until the response sets the footers again.
		if (!mIsLoadingMore) {
			mIsLoadingMore = true;
			mContentListView.toggleLoadFooter(true);
			mContentListView.toggleEmptyFooter(false);
			loadData();
		}
	}

	private void loadData() {
		// Asks for MPAGESIZE items per page with a fixed attr of 63 and orderby of 2, so the
		// second request carries pgnum=2&cnt=10&attr=63&orderby=2.
		String REQUEST_URL = "http://api.portal.example/nodeart/page?nid=1181546"
				+ String.format("&pgnum=%d&cnt=%d&attr=%d&orderby=%d",
						mPageNo, MPAGESIZE, 63, 2);
		JsonObjectRequest listRequest = new JsonObjectRequest(
				Request.Method.GET, REQUEST_URL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mContentListView.setRefreshing(false);
						NewsContentData message = new Gson().fromJson(
								response.toString(), NewsContentData.class);
						// A non-zero status, missing data or a missing list all reach the else
						// branch, which only shows the end footer.
						if (message.getStatus() == 0 && message.getData() != null
								&& message.getData().getList() != null) {
							List<NewsContentSection> newsList = message
									.getData().getList();
							mContentListView.setVisibility(View.VISIBLE);
							if (newsList != null && newsList.size() > 0) {
								int more = newsList.size();
								if (mPageNo == MPAGESTART) {
									ContentSections.clear();
								}
								ContentSections.addAll(message.getData()
										.getList());
								mAapter.setItemList(ContentSections);
								// Every page sets the footers: a full page of 10 or more shows
								// load-more, a short page shows the end footer.
								mContentListView
										.toggleLoadFooter(more >= MPAGESIZE);
								mContentListView.toggleEmptyFooter(more < MPAGESIZE);
								// Only a fresh first page scrolls back to the top, so appended
								// pages keep the reader's position.
								if (mPageNo == MPAGESTART) {
									mContentListView.scrollToPosition(0);
								}
								mAapter.notifyDataSetChanged();
								// Example: page 1 returns 10 items, so mPageNo becomes 2 and
								// load-more stays available; page 2 returns 3 items, mPageNo
								// becomes 3 and the end footer shows. Empty replies and errors
								// leave mPageNo as it was, so the next attempt asks for the same
								// page.
								mPageNo++;
							} else {
								ToastUtil.showToast(R.string.no_more);
								mContentListView.toggleEmptyFooter(true);
								// Only an empty first page hides the list; an empty later page
								// keeps the loaded items and shows the end footer.
								if (mPageNo == MPAGESTART) {
									mEmptyView.setVisibility(View.VISIBLE);
									mContentListView
											.setVisibility(View.GONE);
								}
							}
						} else {
							mContentListView.toggleEmptyFooter(true);
						}
						mIsLoadingMore = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Clearing the guard here lets load-more be triggered again after a
						// failure.
						mIsLoadingMore = false;
						mContentListView.setRefreshing(false);
						if (mPageNo == MPAGESTART) {
							mEmptyView.setVisibility(View.VISIBLE);
							mContentListView.setVisibility(View.GONE);
						}
						// Error kinds other than timeout, network and server show no toast.
						switch (ErrorUtil.VolleyErrorState(error)) {
						case ErrorUtil.STATE_ERROR_TIMEOUT:
						case ErrorUtil.STATE_ERROR_NETWORK:
							ToastUtil.showToast(R.string.net_error); // 网络错误
							break;
						case ErrorUtil.STATE_ERROR_SERVER:
							ToastUtil.showToast(R.string.data_error); // 数据解析错误
							break;
						}
					}
				}, false);
		mQueue.add(listRequest);
	}
}
