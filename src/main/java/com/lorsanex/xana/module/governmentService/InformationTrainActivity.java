/*
 * Shows a pull-to-refresh list of news items for one channel whose title and node id arrive as
 * intent extras. onCreate reads the extras, builds the views and adapter, wires listeners and then
 * calls onRefresh, which resets the page counter and calls loadData. loadData sends a Volley GET
 * for the current page, and its callbacks fill the ContentSections list the adapter holds, toggle
 * the footers and the empty view, and advance the page counter after a non-empty page. Errors stop
 * the refresh spinner and show a toast chosen by ErrorUtil.
 */
package com.lorsanex.xana.module.governmentService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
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
import com.lorsanex.xana.module.governmentService.adapter.InformationTrainAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InformationTrainActivity extends BaseActivity implements
		View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private Context mContext;
	private RelativeLayout mBtnBack;
	private TextView mEmptyView;
	private InformationTrainAdapter mAapter;
	private boolean mIsLoadingMore;
	private SwipeRecyclerView mContentListView;
	/**
	 * Backing list handed to the adapter at construction; the response handler clears it when page
	 * 1 arrives and appends to it for later pages.
	 */
	private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
	private static final int MPAGESTART = 1;
	private static final int MPAGESIZE = 10;
	/**
	 * Static, so the counter is shared by every instance of this activity; onRefresh resets it to
	 * MPAGESTART before each first-page request.
	 */
	private static int mPageNo = MPAGESTART;
	private RequestQueue mQueue;
	/**
	 * Also static, and overwritten by each onCreate from the intent extras; loadData reads
	 * channelAddress when it builds the URL.
	 */
	private static String channelAddress, acTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_common_single);
		Intent intent = getIntent();
		// The extras must be read before initView, which sets the title from acTitle, and before
		// onRefresh, whose request uses channelAddress.
		acTitle = intent.getStringExtra("acTitle");
		channelAddress = intent.getStringExtra("channelAddress");
		initView();
		initListener();
		onRefresh();
	}

	private void initView() {
		TextView mTVTitle = (TextView) findViewById(R.id.top_title);
		mTVTitle.setText(acTitle);
		mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);
		mContentListView = (SwipeRecyclerView) findViewById(R.id.common_listview);
		mEmptyView = (TextView) findViewById(R.id.information_empty_view);
		mAapter = new InformationTrainAdapter(ContentSections, mContext);
		mContentListView.setAdapter(mAapter);
		// One request queue per activity; loadData adds each page request to it.
		mQueue = Volley.newRequestQueue(this);
	}

	private void initListener() {
		mBtnBack.setOnClickListener(this);

		mContentListView.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		// Turns the spinner on only when it is not already showing, as for the call from onCreate.
		if (!mContentListView.isRefreshing()) {
			mContentListView.setRefreshing(true);
		}
		mPageNo = MPAGESTART;
		loadData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_top_button:
			this.finish();
			break;
		default:
			break;
		}
	}

	private void loadData() {
		// The query carries the channel's node id, a fixed orderby of 1, the current page and a
		// count of 4, so the first request ends in orderby=1&pgnum=1&cnt=4.
		String REQUEST_URL = "http://api.portal.example/nodeart/page?nid="
				+ channelAddress
				+ String.format("&orderby=%d&pgnum=%d&cnt=%d", 1, mPageNo, 4);
		JsonObjectRequest listRequest = new JsonObjectRequest(
				Request.Method.GET, REQUEST_URL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						mContentListView.setRefreshing(false);
						NewsContentData message = new Gson().fromJson(
								response.toString(), NewsContentData.class);
						// Only status 0 with a non-null list counts as data; any other reply
						// reaches the else branch, which just shows the end footer.
						if (message.getStatus() == 0
								&& message.getData().getList() != null) {
							List<NewsContentSection> newsList = message
									.getData().getList();
							mContentListView.setVisibility(View.VISIBLE);
							if (newsList != null && newsList.size() > 0) {
								int more = newsList.size();
								// Page 1 replaces the list contents; later pages append to it.
								if (mPageNo == MPAGESTART) {
									ContentSections.clear();
								}
								ContentSections.addAll(message.getData()
										.getList());
								mAapter.setItemList(ContentSections);
								// Footer state and the scroll reset are set only for page 1: the
								// load footer shows when that page held at least MPAGESIZE items,
								// so 10 items shows it and 4 hides it.
								if (mPageNo == MPAGESTART) {
									mContentListView
											.toggleLoadFooter(more >= MPAGESIZE);
									mContentListView.toggleEmptyFooter(false);
									mContentListView.scrollToPosition(0);
								}
								mAapter.notifyDataSetChanged();
								// The counter moves on only after a non-empty page, so an empty
								// reply or a failure leaves it unchanged.
								mPageNo++;
							} else {
								ToastUtil.showToast(R.string.no_more);
								mContentListView.toggleEmptyFooter(true);
								// An empty first page swaps the list for the empty view; an empty
								// later page only shows the toast and the end footer.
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
						mIsLoadingMore = false;
						mContentListView.setRefreshing(false);
						// A failed first page replaces the list with the empty view; a failure on
						// a later page leaves the loaded items shown.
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
