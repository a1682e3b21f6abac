/*
 * Shows one news section as a list with an optional banner header, pull-to-refresh and paged
 * load-more. The parent hands in the section, option type and queue through the setters before the
 * view is built. onCreateView sets up the banner and list adapter and starts a refresh. onRefresh
 * resets the page counter and sends a banner request and a list request. List replies fill
 * ContentSections page by page and advance mPageNo, while banner replies fill banners and show or
 * hide the header. mIsLoadingMore and the page number captured with each request keep overlapping
 * load-more and refresh replies apart.
 */
package com.lorsanex.xana.module.dynamic.fragment;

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
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.GlideImageLoader;
import com.lorsanex.xana.view.SwipeRecyclerView;
import com.lorsanex.xana.view.banner.Banner;
import com.lorsanex.xana.view.banner.OnBannerListener;
import com.lorsanex.xana.view.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DynamicHomeFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Items asked for per page; a reply with at least this many shows the load-more footer.
     */
    private static final int MPAGESIZE = 10;
    /**
     * Number of the first page. While mPageNo equals it, a list reply replaces the items instead
     * of appending to them.
     */
    private static final int MPAGESTART = 1;

    private Banner mImageCycleView;
    private View layoutView, layoutHeaderView;
    private RequestQueue mQueue;
    /**
     * Set only when onCreate had to make the queue itself. onDestroy stops this one and leaves a
     * queue shared by the parent running.
     */
    private RequestQueue mOwnQueue;
    private TrendColumnData mSection;
    private TrendColumnData mBanner;
    private SwipeRecyclerView mNewsContentListView;
    private TextView mEmptyView;
    private NewsHomeAdapter newsHomeAdapter;
    private long lastupdatetime = 0;
    /**
     * True from onLoadMore until the list reply or error arrives, so repeated scroll-end events
     * send a single request.
     */
    private boolean mIsLoadingMore;
    /**
     * Next page to ask for: reset to MPAGESTART by onRefresh and increased by one after each
     * non-empty list reply.
     */
    private int mPageNo = MPAGESTART;
    private ArrayList<NewsContentSection> banners = new ArrayList<NewsContentSection>();
    /**
     * The list the adapter shows; it is cleared on a first-page reply and appended to on later
     * pages.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
    private LayoutInflater mInflater;
    private LinearLayout isLoading;

    private String optionType;
    /**
     * optionType has to be set before onCreateView, because initView passes it to NewsHomeAdapter.
     * The parent passes the same channel as both banner and section.
     */
    public void setNewsHomeChannelBean(TrendColumnData banner, TrendColumnData trendColumnData, String type) {
        mSection = trendColumnData;
        mBanner = banner;
        optionType = type;
    }

    /**
     * This builds a separate instance carrying the section in its arguments. It does not change
     * this instance; onCreate reads "section" back only when the setter has not set a section.
     */
    public DynamicHomeFragment init(TrendColumnData section) {
        DynamicHomeFragment fragment = new DynamicHomeFragment();
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, the page got none of the setters' values: the section comes
        // from the arguments init stored, if any, and the queue is its own, stopped in onDestroy.
        if (mSection == null && getArguments() != null) {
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
        // The list and banner are rebuilt on every view creation and a refresh starts at once. The
        // loading layout stays visible until the first list reply or error.
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_dynamic_home_layout, container, false);
        isLoading = (LinearLayout) layoutView.findViewById(R.id.dynamic_layout_isloading);
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView = (TextView)  layoutView.findViewById(R.id.dynamic_empty_view);
        initView();
        initListener();
        onRefresh();
        return layoutView;
    }
    private void initListener() {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);

        mImageCycleView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Positions past the loaded banners are ignored. A hit opens the article screen
                // with the banner's document id, title, link flag and pictures, and its subtitle
                // is sent as the link.
                if (position < banners.size()) {
                    NewsContentSection ContentSection = banners.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        // 顶部轮播初始化
        if (mInflater == null) {
            mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated without a parent and kept hidden until a banner reply with items adds it to the
        // list.
        layoutHeaderView = mInflater.inflate(R.layout.fragment_news_home_header, null);
        mImageCycleView = (Banner)layoutHeaderView.findViewById(R.id.news_banner);
        layoutHeaderView.setVisibility(View.GONE);
        //设置图片加载器
        mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        //设置banner样式 Style
        mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
        //设置banner动画效果 Animation
        mImageCycleView.setBannerAnimation(DepthPageTransformer.class);
        //设置自动轮播 Auto
        mImageCycleView.isAutoPlay(true);
        //设置轮播时间 time
        mImageCycleView.setDelayTime(3500);
        //设置指示器位置（当banner模式中有指示器时） Position
        mImageCycleView.setIndicatorGravity(Banner.RIGHT);
        mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.news_content);
        // The adapter is given ContentSections itself, which list replies refill before they
        // notify it.
        newsHomeAdapter = new NewsHomeAdapter(ContentSections,mContext,optionType,this);
        mNewsContentListView.setAdapter(newsHomeAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay runs only while the page is resumed. onPause, refresh and load-more stop it,
        // and initBanner restarts it.
        mImageCycleView.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageCycleView.stopAutoPlay();
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on when the refresh comes from code, as from onCreateView, and not
        // from a swipe.
        if (!mNewsContentListView.isRefreshing()) {
            mNewsContentListView.setRefreshing(true);
        }
        // The page is reset before the requests because both of them read mPageNo, and from here
        // on replies for older pages are dropped.
        mPageNo = MPAGESTART;
        mImageCycleView.stopAutoPlay();
        downLoadBannerData();
        downLoadListData();
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mImageCycleView.stopAutoPlay();
            mIsLoadingMore = true;
            // Shows the loading footer and hides the end footer while the next page is fetched.
            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    // 更新轮播图
    private void initBanner() {
        List<String> imges = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        // With no banners the view gets one default image with an empty title and type, so the
        // three lists still hold one entry per slide.
        if (banners == null || banners.size() == 0) {
            List<Integer> imgesInt = new ArrayList<Integer>();
            imgesInt.add(R.mipmap.news_banner_default_image);
            titles.add("");
            types.add("");
            mImageCycleView.update(imgesInt, titles, types);
        } else {
            // The lists run in parallel: slide i takes its picture, title and document id from
            // banner i.
            for (int i = 0; i < banners.size(); i++) {
                NewsContentSection banner = banners.get(i);
                imges.add(banner.getPicLinks());
                titles.add(banner.getTitle());
                types.add(banner.getDocID());
            }
            mImageCycleView.update(imges, titles, types);
        }
        mImageCycleView.startAutoPlay();
    }

    private void downLoadListData() {
        lastupdatetime = System.currentTimeMillis();
        // Without a section nothing is requested, though lastupdatetime is still set.
        if (mSection != null) {
            // The page this request asks for; a reply for any other page than the list now
            // expects (a load-more overtaken by a refresh) is dropped.
            final int pageNo = mPageNo;

            // The query carries the section's option id, the page number, MPAGESIZE and a fixed
            // order value.
            final String REQUEST_URL = "http://api.example/nodeart/page?nid=" + mSection.getOptionId() + String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
            JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (pageNo != mPageNo) {
                                return;
                            }
                            mNewsContentListView.setRefreshing(false);
                            NewsContentData message = new Gson().fromJson(response.toString(),
                                    NewsContentData.class);
                            // A nonzero status or a missing list shows the end footer and leaves
                            // the items and mPageNo as they were.
                            if (message.getStatus() != 0 || message.getData().getList() == null) {
                                mNewsContentListView.toggleEmptyFooter(true);
                            } else {
                                List<NewsContentSection> list = message.getData().getList();
                                mNewsContentListView.setVisibility(View.VISIBLE);
                                // An empty page shows the end footer, and on the first page it
                                // also hides the list itself.
                                if (list == null || list.size() <= 0) {
                                    ToastUtil.showToast(R.string.no_more);
                                    mNewsContentListView.toggleEmptyFooter(true);
                                    if (mPageNo == MPAGESTART) {
                                        mNewsContentListView.setVisibility(View.GONE);
                                    }
                                } else {
                                    int size = list.size();
                                    if (mPageNo == MPAGESTART) {
                                        ContentSections.clear();
                                    }

                                    ContentSections.addAll(message.getData().getList());
                                    newsHomeAdapter.setItemList(ContentSections);
                                    // A full page of 10 or more items suggests there may be
                                    // more, and a shorter page marks the end.
                                    //加载更多计数等于MPAGESIZE 要显示加载更多
                                    mNewsContentListView.toggleLoadFooter(size >= MPAGESIZE);
                                    //加载更多计数大于等于MPAGESIZE 不显示全部加载
                                    mNewsContentListView.toggleEmptyFooter(!(size >= MPAGESIZE));
                                    if (mPageNo == MPAGESTART) {
                                        mNewsContentListView.scrollToPosition(0);
                                    }
                                    newsHomeAdapter.notifyDataSetChanged();
                                    // Example: a first page of 10 items replaces the list, scrolls
                                    // to the top, shows the load-more footer and sets mPageNo to
                                    // 2. A later page of 4 items is appended, shows the end footer
                                    // and sets it to 3.
                                    mPageNo++;
                                }
                            }
                            // Both are reset for every handled reply, so load-more can fire again
                            // and the loading layout goes away after the first answer.
                            mIsLoadingMore = false;
                            isLoading.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoadingMore = false;
                    mNewsContentListView.setRefreshing(false);
                    // After a failed later page, the items already loaded stay visible.
                    if (mPageNo != MPAGESTART) {
                        mEmptyView.setVisibility(View.GONE);
                        mNewsContentListView.setVisibility(View.VISIBLE);
                    }
                    // Timeouts and network failures show one message and server errors another;
                    // other error states show none.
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
            mQueue.add(listRequest);
        }
    }

    private void downLoadBannerData() {
        // This banner request reuses the list page number. It is always MPAGESTART here because
        // onRefresh resets the page before asking for the banner.
        final String REQUEST_URL_HEADER = "http://api.example/nodeart/page?nid=11142121&cnt=10&attr=62&orderby=2&pgnum=" + mPageNo;
        JsonObjectRequest bannerRequest;
        bannerRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL_HEADER, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NewsContentData message = new Gson().fromJson(response.toString(),
                                NewsContentData.class);
                        // A reply with items shows the header, adds it to the list and rebuilds
                        // the slides; any other reply hides the header and removes it.
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            ArrayList<NewsContentSection> list = message.getData().getList();
                            if (list != null && list.size() > 0) {
                                // The reply list replaces the field, so banner clicks refer to the
                                // slides now shown.
                                banners = list;
                                layoutHeaderView.setVisibility(View.VISIBLE);
                                mNewsContentListView.addHeaderView(layoutHeaderView);
                                initBanner();
                            } else {
                                layoutHeaderView.setVisibility(View.GONE);
                                mNewsContentListView.getListView().removeHeaderView();
                            }
                        } else {
                            layoutHeaderView.setVisibility(View.GONE);
                            mNewsContentListView.getListView().removeHeaderView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed banner request only shows a toast; the header and slides keep their
                // current state.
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
        mQueue.add(bannerRequest);
    }

    /**
     * A queue set before onCreate is used and never stopped by this page; without one, onCreate
     * makes its own.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }
}
