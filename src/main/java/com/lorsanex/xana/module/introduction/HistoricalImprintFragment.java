/*
 * Shows a section's article list under an auto-playing banner header and a background image. A
 * refresh resets the page to 1 and sends two requests: one for banner items (10, attr 61) into the
 * static banners list, and one for a list page (10, attr 63) into ContentSections. Load-more
 * repeats only the list request for the current page. mSection comes from setNewsHomeChannelBean
 * or from init's arguments, and the queue comes from setNetQuene or is created in onCreate; both
 * must exist before onCreateView, because initView and the requests read them. onResume refreshes
 * when more than five minutes have passed since the last list request, and otherwise only redraws
 * the banner.
 */
package com.lorsanex.xana.module.introduction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.HistoricalImprintAdapter;
import com.lorsanex.xana.module.news.BaseNewsContentActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.FileUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.GlideImageLoader;
import com.lorsanex.xana.view.SwipeRecyclerView;
import com.lorsanex.xana.view.banner.Banner;
import com.lorsanex.xana.view.banner.OnBannerListener;
import com.lorsanex.xana.view.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HistoricalImprintFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    //View
    private LinearLayout mBgLayout;
    private View layoutHeaderView;
    private LayoutInflater mInflater;
    private SwipeRecyclerView mNewsContentListView;
    private HistoricalImprintAdapter newsHomeAdapter;

    //Data
    private Banner mImageCycleView;//轮播容器
    private TrendColumnData mSection;
    /**
     * Next list page to request: reset to 1 by onRefresh and advanced only after a non-empty page
     * arrives.
     */
    private int mPageNo = 1;
    private static final int MPAGESTART = 1;
    /**
     * Sent as the list's cnt and used as the full-page threshold that decides the footers on page
     * 1.
     */
    private static final int MPAGESIZE = 10;
    private View layoutView;
    /**
     * Blocks overlapping load-more calls; every list response or error clears it, including
     * answers that are dropped as stale.
     */
    private boolean mIsLoadingMore;
    private RequestQueue mQueue;
    /**
     * Set only when onCreate made the queue, so onDestroy stops that queue and leaves a
     * host-supplied one running.
     */
    private RequestQueue mOwnQueue;
    private ImageView ivBackgroud;
    /**
     * The whole list shown by the adapter: cleared when page 1 arrives, and extended by each later
     * page.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();

    /**
     * Static, so it is shared by every instance and outlives a fragment; each non-empty banner
     * response replaces it, and initBanner draws from it.
     */
    private static ArrayList<NewsContentSection> banners = new ArrayList<>();


    public void setNewsHomeChannelBean(TrendColumnData mChannelBean) {
        this.mSection = mChannelBean;
    }

    /**
     * Stores the section in the arguments, which onCreate reads back into mSection, the field
     * that setNewsHomeChannelBean fills.
     */
    public HistoricalImprintFragment init(TrendColumnData newsHomeChannel) {
        Bundle args = new Bundle();
        args.putSerializable("section", newsHomeChannel);
        setArguments(args);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made through init, or rebuilt by the system from it, has its section only
        // in the arguments.
        if (getArguments() != null) {
            // When arguments exist, this overwrites whatever setNewsHomeChannelBean stored, even
            // with null if the key is absent.
            mSection = (TrendColumnData) getArguments().getSerializable("section");
        }
        // Recreated by the system, the page got no queue from its host: it takes its own, stopped
        // in onDestroy.
        if (mQueue == null) {
            // Only a fragment that received no queue from setNetQuene before onCreate builds its
            // own; both fields then point at the same queue.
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

        // Assigned before initView and the banner click handler, which use it to start activities.
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_historicalimprint_layout, container, false);
        initView();
        initListener();
        // Runs on every view creation, so a view rebuilt from the back stack reloads from page 1.
        onRefresh();

        return layoutView;
    }


    private void initListener() {

        //添加Listview头部轮播的监听事件
        this.mNewsContentListView.setOnRefreshListener(this);
        this.mNewsContentListView.setOnLoadMoreListener(this);
        mImageCycleView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // While the default image is shown, banners is empty, so a click falls outside the
                // list and does nothing; items with an empty link URL are also ignored.
                if (position < banners.size()) {
                    NewsContentSection ContentSection = banners.get(position);
                    if (!TextUtils.isEmpty(ContentSection.getLinkUrl())) {
                        Intent intent;
                        intent = new Intent(mContext, BaseNewsContentActivity.class);
                        intent.putExtra("DocID", ContentSection.getDocID());
                        intent.putExtra("Title", ContentSection.getTitle());
                        intent.putExtra("IsLink", ContentSection.getIsLink());
                        intent.putExtra("LinkUrl", ContentSection.getLinkUrl());
                        intent.putExtra("picLink", ContentSection.getPicLinks());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }

    private void initView() {
        if (this.mInflater == null) {
            this.mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // The header is inflated with no parent, and the list adds it below.
        layoutHeaderView = this.mInflater.inflate(R.layout.fragment_news_home_header, null);
        mImageCycleView = (Banner) layoutHeaderView.findViewById(R.id.news_banner);
        //不显示播放按钮
        mImageCycleView.getPlayButton().setVisibility(View.GONE);
        //设置图片加载器
        mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
        mImageCycleView.setBannerAnimation(DepthPageTransformer.class);
        mImageCycleView.isAutoPlay(true);
        mImageCycleView.setDelayTime(3500);
        mImageCycleView.setIndicatorGravity(Banner.RIGHT);
        mNewsContentListView = (SwipeRecyclerView) layoutView
                .findViewById(R.id.history_list_view);
        ivBackgroud = (ImageView) layoutView
                .findViewById(R.id.history_bg);
        // The header is added before the adapter is set on the list.
        mNewsContentListView.addHeaderView(layoutHeaderView);// 把轮播头部添加到列表
        newsHomeAdapter = new HistoricalImprintAdapter(ContentSections, getActivity(), this);
        mNewsContentListView.setAdapter(newsHomeAdapter);

        String url = "http://www.portal.example/info/mobile0101/images/history-bg.jpg";
        // Loaded with an Authorization header from getHeaderUrl; if the load fails,
        // FileUtil.loadFileType chooses a fallback image from the section's option id, so mSection
        // must already be set.
        GlideApp.with(this).load(getHeaderUrl(url))
                .error(FileUtil.loadFileType(mSection.getOptionId())).into(ivBackgroud);

        mBgLayout = (LinearLayout) layoutView.findViewById(R.id.news_top_layout);
        // An alpha of 83 out of 255 leaves the top layout's background about one third opaque.
        mBgLayout.getBackground().setAlpha(83);
    }

    //获取Header的Url
    public GlideUrl getHeaderUrl(String url) {
        // An empty URL gives null; otherwise the URL is wrapped with a lazily built Authorization
        // header.
        GlideUrl iconUrl = null;
        if (!TextUtils.isEmpty(url)) {
            iconUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
            return iconUrl;
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mImageCycleView.startAutoPlay();
        // onCreateView's refresh has just stamped lastupdatetime, so the first resume only redraws
        // the banner; a resume six minutes after the last list request triggers a full refresh.
        if (System.currentTimeMillis() - lastupdatetime > 5 * 60 * 1000) {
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
        // The swipe gesture may already have started the animation; it is started here only for
        // programmatic refreshes.
        if (!mNewsContentListView.isRefreshing())
            mNewsContentListView.setRefreshing(true);
        mPageNo = MPAGESTART;
        // Auto-play stays off while data reloads; initBanner turns it back on once banner items
        // are drawn.
        mImageCycleView.stopAutoPlay();
        initData();
    }

    private void initData() {
        downLoadBannerData();
        downLoadListData();
    }

    /**
     * Stamped when a list request is sent, not when it is answered.
     */
    private long lastupdatetime = 0;


    @Override
    public void onLoadMore() {
        // mPageNo is not reset here, so this asks for the page after the last one received.
        if (!mIsLoadingMore) {
            mImageCycleView.stopAutoPlay();
            mIsLoadingMore = true;
            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    private void downLoadBannerData() {
        //获取轮播的接口
        String REQUEST_URL_HEADER = "http://api.portal.example/nodeart/page?nid="
                + mSection.getOptionId()
                + String.format("&pgnum=%d&cnt=%d&attr=%d", mPageNo,
                10, 61);
        JsonObjectRequest bannerRequest = new JsonObjectRequest(Request.Method.GET,
                REQUEST_URL_HEADER,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String str = response.toString();
                        Gson gson = new Gson();
                        NewsContentData message = gson.fromJson(str, NewsContentData.class);

                        // A failed or empty banner answer keeps the previous banners and leaves
                        // auto-play as it was.
                        if ((message.getStatus() == 0) && message.getData() != null && message.getData().getList() != null) {
                            ArrayList<NewsContentSection> list = message.getData().getList();
                            if (list != null && list.size() > 0) {
                                banners = list;
                                initBanner();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors only show a toast; the banner keeps its current content.
                int state = ErrorUtil.VolleyErrorState(volleyError);
                switch (state) {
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

            }
        }, false);
        mQueue.add(bannerRequest);
    }

    private void initBanner() {
        // Images, titles and doc IDs are filled as parallel lists, so index i in each belongs to
        // banners.get(i).
        List<String> titles = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        if (banners != null && banners.size() != 0) {
            List<String> imges = new ArrayList<String>();
            for (int i = 0; i < banners.size(); i++) {
                NewsContentSection banner = banners.get(i);
                imges.add(banner.getPicLinks());
                titles.add(banner.getTitle());
                types.add(banner.getDocID());
            }
            mImageCycleView.update(imges, titles, types);
        } else {
            // With no banner data, a single default drawable is shown with an empty title and
            // type.
            List<Integer> imges = new ArrayList<Integer>();
            imges.add(R.mipmap.news_banner_default_image);
            titles.add("");
            types.add("");
            mImageCycleView.update(imges, titles, types);
        }
        mImageCycleView.startAutoPlay();
    }

    private void downLoadListData() {
        // Stamped before sending, so the five-minute check in onResume counts from the request.
        lastupdatetime = System.currentTimeMillis();
        String REQUEST_URL = "http://api.portal.example/nodeart/page?nid="
                + mSection.getOptionId()
                + String.format("&pgnum=%d&cnt=%d&attr=%d", mPageNo,
                MPAGESIZE, 63);
        // The page at send time is captured so a reply for an older page can be told apart.
        final int pageNo = mPageNo;
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET,
                REQUEST_URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer for a page other than the one now awaited, such as a later
                        // page that comes back after a refresh restarted from page 1, is dropped.
                        if (pageNo != mPageNo) {
                            mIsLoadingMore = false;
                            return;
                        }
                        mNewsContentListView.setRefreshing(false);
                        String str = response.toString();
                        Gson gson = new Gson();
                        NewsContentData message = gson.fromJson(str, NewsContentData.class);

                        if ((message.getStatus() == 0) && message.getData() != null
                                && message.getData().getList() != null) {
                            List<NewsContentSection> list = message.getData().getList();
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int size = list.size();
                                //如果是第一页，则数据从0开始
                                if (mPageNo == MPAGESTART) {
                                    ContentSections.clear();
                                }
                                ContentSections
                                        .addAll(message.getData().getList());
                                newsHomeAdapter.setItemList(ContentSections);
                                //只有第一页设置
                                if (mPageNo == MPAGESTART) {
                                    // On page 1, a full page of 10 shows the load footer; 7 items
                                    // hide it and show the empty footer instead.
                                    mNewsContentListView.toggleLoadFooter(size >= MPAGESIZE);
                                    mNewsContentListView.toggleEmptyFooter(size >= MPAGESIZE ? false : true);
                                    // Scrolling to the top puts a refreshed list back at its
                                    // start.
                                    mNewsContentListView.scrollToPosition(0);
                                }
                                newsHomeAdapter.notifyDataSetChanged();
                                //页码数递增
                                mPageNo++;
                            } else {
                                // An empty page shows the empty footer; if it is page 1, the whole
                                // list is hidden.
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                if (mPageNo == MPAGESTART) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // A failed status shows the empty footer and keeps the items already
                            // loaded.
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        mIsLoadingMore = false;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                // The list is made visible again only past the first page; after a failed first
                // page, its visibility stays as it was.
                if (mPageNo != MPAGESTART) {
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                int state = ErrorUtil.VolleyErrorState(volleyError);
                switch (state) {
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

            }
        }, false);
        mQueue.add(listRequest);
    }


    /**
     * A queue set before onCreate stops the fragment from creating its own, and a host-supplied
     * queue is never stopped by onDestroy.
     */
    public void setNetQuene(RequestQueue netQuene) {
        this.mQueue = netQuene;
    }
}
