/*
 * Shows a paged news list with a banner header and supports pull-to-refresh and load-more.
 * onCreateView builds the header banner and list, wires the listeners and starts onRefresh, which
 * resets the page counter and sends one banner request and one list request. Each list reply
 * either replaces the items (first page) or appends them, then moves the page counter forward and
 * sets the footers. onResume refreshes again once five minutes have passed since the last list
 * request; otherwise it only redraws the banner from the banner data already held. The request
 * queue and banner data are static, so every instance shares them.
 */
package com.lorsanex.xana.english.millenniumplan;

import android.content.Context;
import android.content.Intent;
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
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.GlideImageLoader;
import com.lorsanex.xana.view.SwipeRecyclerView;
import com.lorsanex.xana.view.banner.Banner;
import com.lorsanex.xana.view.banner.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MillenniumPlanEnglishFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener{

	private View layoutView;
	private SwipeRecyclerView mNewsContentListView;
	private View layoutHeaderView;
	private Banner mImageCycleView;
	/**
	 * Static, so all instances share one queue; each onCreate replaces it with a new queue, and
	 * setNetQuene can replace it from outside.
	 */
	private static RequestQueue mQueue;
	private LayoutInflater mInflater;
	private NewsHomeAdapter newsHomeAdapter;
	/**
	 * Set while a load-more request is in flight so repeated scroll triggers do not send
	 * duplicates; both reply paths clear it.
	 */
	private boolean mIsLoadingMore;
	private static final int MPAGESIZE = 10;
	private static final int MPAGESTART = 1;
	private LinearLayout isLoading;
	private TextView mEmptyView;
	
	/**
	 * Static, so the last banner list outlives this view and is shared across instances; it is
	 * replaced only when a reply brings a non-empty list.
	 */
	private static ArrayList<NewsContentSection> banners = new ArrayList<NewsContentSection>();
	private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
	/**
	 * Next page to request; reset to MPAGESTART by onRefresh and advanced only after a reply with
	 * a non-empty list.
	 */
	private int mPageNo = MPAGESTART;
	public static MillenniumPlanEnglishFragment newsFragment;

	public static MillenniumPlanEnglishFragment getInstance() {
		if (newsFragment == null) {
			newsFragment = new MillenniumPlanEnglishFragment();
		}
		return newsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
		mQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext is used later by the banner click handler to start the detail activity.
		mContext = getActivity();
		layoutView = inflater.inflate(R.layout.fragment_dynamic_home_layout, container, false);
		isLoading = (LinearLayout) layoutView.findViewById(R.id.dynamic_layout_isloading);
		// The loading panel stays visible until the first list reply or error hides it.
		isLoading.setVisibility(View.VISIBLE);
		mEmptyView = (TextView) layoutView.findViewById(R.id.dynamic_empty_view);
		initView();
		initListener();
		// initView and initListener must run first, because onRefresh uses the list view and the
		// banner that they create.
		onRefresh();
		return layoutView;
	}

	private void initListener() {
		mNewsContentListView.setOnRefreshListener(this);
		mNewsContentListView.setOnLoadMoreListener(this);

		mImageCycleView.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				// The default image shown when no banners are loaded still reports clicks; the
				// bounds check keeps such a click, e.g. position 0 with an empty list, from
				// reading banners.
				if (position < banners.size()) {
					NewsContentSection ContentSection = banners.get(position);
					Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
					intent.putExtra("DocID", ContentSection.getDocID());
					intent.putExtra("Title", ContentSection.getTitle());
					intent.putExtra("IsLink", ContentSection.getIsLink());
					intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
					intent.putExtra("picLink", ContentSection.getPicLinks());
					mContext.startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		if (mInflater == null) {
			mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		layoutHeaderView = mInflater.inflate(R.layout.fragment_news_home_header, null);
		mImageCycleView = (Banner) layoutHeaderView.findViewById(R.id.news_banner);
		mImageCycleView.getPlayButton().setVisibility(View.GONE);
		mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
		mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
		mImageCycleView.isAutoPlay(false);
		mImageCycleView.setIndicatorGravity(Banner.RIGHT);

		mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.news_content);
		// The header is added before the adapter is set, so the banner sits above the news items.
		mNewsContentListView.addHeaderView(layoutHeaderView);
		newsHomeAdapter = new NewsHomeAdapter(ContentSections, getActivity(), this);
		mNewsContentListView.setAdapter(newsHomeAdapter);
	}
	
	private long lastupdatetime = 0;

	@Override
	public void onResume() {
		super.onResume();
		mImageCycleView.startAutoPlay();
		// 1000 * 60 * 5 is 300000 ms, five minutes. Because onCreateView's refresh stamps
		// lastupdatetime just before, the first onResume after creation usually takes the
		// initBanner branch.
		if ((System.currentTimeMillis() - lastupdatetime) > 1000 * 60 * 5) {
			onRefresh();
		} else {
			initBanner();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageCycleView.stopAutoPlay();
	}

	@Override
	public void onRefresh() {
		// A pull gesture has already set refreshing; this call only shows the spinner when the
		// refresh is started in code.
		if (!mNewsContentListView.isRefreshing()) {
			mNewsContentListView.setRefreshing(true);
		}
		// Resetting before initData means both requests ask for the first page, so the list reply
		// clears the old items instead of appending.
		mPageNo = MPAGESTART;
		mImageCycleView.stopAutoPlay();
		initData();
	}

	@Override
	public void onLoadMore() {
		// A call that arrives while a load is still pending does nothing.
		if (!mIsLoadingMore) {
			mImageCycleView.stopAutoPlay();
			mIsLoadingMore = true;
			mNewsContentListView.toggleLoadFooter(true);
			mNewsContentListView.toggleEmptyFooter(false);
			downLoadListData();
		}
	}

	private void initData() {
		downLoadBannerData();
		downLoadListData();
	}

	private void initBanner() {
		List<String> titles = new ArrayList<String>();
		List<String> types = new ArrayList<String>();
		// banner图片控件为空时,给予默认图片
		if (banners == null || banners.size() == 0) {
			List<Integer> imges = new ArrayList<Integer>();
			imges.add(R.mipmap.news_banner_default_image);
			titles.add("");
			types.add("");
			mImageCycleView.update(imges, titles, types);
		}
		// 否则根据请求的数据刷新
		else {
			// With size fixed at 1, only the first entry of banners is passed to the view, however
			// many were loaded.
			int size = 1;
			List<String> imges = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				NewsContentSection banner = banners.get(i);
				imges.add(banner.getPicLinks()); // pic
				titles.add(banner.getTitle());
				types.add(banner.getDocID());
			}
			mImageCycleView.update(imges, titles, types);
		}
		mImageCycleView.startAutoPlay();
	}

	/**
	 * Only called from initData, which only onRefresh calls after resetting mPageNo, so the banner
	 * request always asks for the first page.
	 */
	private void downLoadBannerData() {
		String REQUEST_URL_HEADER = "http://news-api.example/nodeart/page?nid=11171275"
				+ String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
		JsonObjectRequest bannerRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL_HEADER, null,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
				if (message.getStatus() == 0 && message.getData().getList() != null) {
					ArrayList<NewsContentSection> list = message.getData().getList();
					if (list != null && list.size() > 0) {
						// An empty or missing list keeps the previous banners, so the banner is
						// left as it was.
						banners = list;
						initBanner();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				switch (ErrorUtil.VolleyErrorState(error)) {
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
		mQueue.add(bannerRequest);
	}

	private void downLoadListData() {
		// The time is stamped when the request is sent, not when it is answered, and onResume
		// measures its five-minute window from here.
		lastupdatetime = System.currentTimeMillis();
		// The reply works on the page it asked for, since a refresh may reset mPageNo meanwhile.
		final int pageNo = mPageNo;
		String REQUEST_URL = "http://news-api.example/nodeart/page?nid=11171231"
				+ String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
		JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// 停止刷新
				mNewsContentListView.setRefreshing(false);
				NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
				if (message.getStatus() == 0 && message.getData().getList() != null) {// 内容处理
					List<NewsContentSection> list = message.getData().getList();
					mNewsContentListView.setVisibility(View.VISIBLE);
					if (list != null && list.size() > 0) {
						int size = list.size();
						// The first page replaces the items; later pages are appended to them.
						if (pageNo == MPAGESTART) {
							ContentSections.clear();
						}
						ContentSections.addAll(message.getData().getList());
						newsHomeAdapter.setItemList(ContentSections);
						// A full page means more may follow: 10 items keep the load footer and
						// hide the empty footer, while 4 items hide the load footer and show the
						// empty footer.
						mNewsContentListView.toggleLoadFooter(size >= MPAGESIZE);
						mNewsContentListView.toggleEmptyFooter(size >= MPAGESIZE ? false : true);
						if (pageNo == MPAGESTART) {
							mNewsContentListView.scrollToPosition(0);
						}
						newsHomeAdapter.notifyDataSetChanged();
						// Set from the requested page, not the current counter, so a refresh that
						// arrives during a load-more is not pushed forward by the older reply.
						mPageNo = pageNo + 1;
					} else {// 没有更多的数据
						ToastUtil.showToast(R.string.no_more);
						mNewsContentListView.toggleEmptyFooter(true);
						if (pageNo == MPAGESTART) {
							// An empty first page hides the whole list; an empty later page only
							// shows the end footer.
							mNewsContentListView.setVisibility(View.GONE);
						}
					}
				} else {// error: code != 0
					// A non-zero status or missing list shows the end footer and leaves the items
					// and page counter unchanged.
					mNewsContentListView.toggleEmptyFooter(true);
				}
				mIsLoadingMore = false;
				isLoading.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mIsLoadingMore = false;
				// 停止刷新
				mNewsContentListView.setRefreshing(false);
				// For a failed later page the list stays visible with the items already loaded; a
				// failed first page leaves the views as they are.
				if (pageNo != MPAGESTART) {
					mEmptyView.setVisibility(View.GONE);
					mNewsContentListView.setVisibility(View.VISIBLE);
				}
				// Timeouts and network failures show the network message and server failures the
				// data message; any other error state shows no toast.
				switch (ErrorUtil.VolleyErrorState(error)) {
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
	 * Because the queue field is static, this changes the queue used by every instance's later
	 * requests.
	 */
	public void setNetQuene(RequestQueue quene) {
		mQueue = quene;
	}
}
