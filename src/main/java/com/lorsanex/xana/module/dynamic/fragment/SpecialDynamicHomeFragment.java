/*
 * Shows one section's news list under an optional auto-playing banner header, both fetched as JSON
 * pages from the news API through Volley and parsed with Gson. Callers set the section, banner,
 * option type and request queue through the setters before the view is created, since onCreateView
 * inflates the layout, builds the header and adapter, then calls onRefresh at once. A refresh
 * resets the page counter to 1 and sends the banner and list requests together, and scrolling to
 * the bottom appends the next page through the same list request, guarded by mIsLoadingMore.
 * Banner auto-play stops on pause, refresh and load-more, and starts again on resume or when
 * banner pages are rebuilt.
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

/**
 * 新闻内容页面
 */
public class SpecialDynamicHomeFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {


    private View layoutView;
    private TrendColumnData mSection;
    private TrendColumnData mBanner;

    private SwipeRecyclerView mNewsContentListView;
    private NewsHomeAdapter newsHomeAdapter;
    private TextView mEmptyView;

    /**
     * Items behind the banner pages, index-aligned with banner positions so the click handler can
     * map a position back to its item; a non-empty banner reply replaces it whole.
     */
    private ArrayList<NewsContentSection> banners = new ArrayList<>();
    /**
     * The list the adapter shows; the same instance goes to the adapter at construction and in
     * setItemList, cleared only when a first page arrives with items and appended to otherwise.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<>();

    private LayoutInflater mInflater;
    private View layoutHeaderView;
    private Banner mImageCycleView;
    private LinearLayout isLoading;
    /**
     * Every request goes to mQueue, while mOwnQueue is set only when onCreate built the queue
     * itself, so onDestroy stops a queue this page created and never one handed in through
     * setNetQuene.
     */
    private RequestQueue mQueue;
    private RequestQueue mOwnQueue;
    private String optionType;

    /**
     * True from onLoadMore until the list reply or error arrives, so repeated scroll-to-bottom
     * events start only one request.
     */
    private boolean mIsLoadingMore;

    /**
     * Time of the latest list load attempt in milliseconds, set even when no section is known.
     */
    private long lastupdatetime = 0;
    private static final int MPAGESIZE = 10;
    /**
     * Next page the list asks for; 1 after a refresh and raised only after a non-empty page
     * arrives, so a failed or empty reply leaves the same page to be asked again.
     */
    private int mPageNo = 1;
    private static final int MPAGESTART = 1;

    /**
     * Must run before onCreateView, because initView passes optionType to the adapter and the
     * first onRefresh reads mSection.
     */
    public void setNewsHomeChannelBean(TrendColumnData banner, TrendColumnData section,String _optionType) {
        this.mSection = section;
        this.mBanner = banner;
        this.optionType = _optionType;
    }

    /**
     * Builds and returns a new DynamicHomeFragment carrying the section in its arguments; this
     * instance and its own arguments are left unchanged.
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
        // Recreated by the system, the page got none of the setters' values: the queue is its own,
        // stopped in onDestroy, and without a section no list is asked for.
        if (mQueue == null) {
            mOwnQueue = mQueue = Volley.newRequestQueue(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Non-null only when onCreate had to create the queue.
        if (mOwnQueue != null) {
            mOwnQueue.stop();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initView, which hands it to the adapter; the banner click handler later
        // starts activities from it.
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_dynamic_home_layout,
                container, false);
        isLoading = (LinearLayout) layoutView.findViewById(R.id.dynamic_layout_isloading);
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) layoutView.findViewById(R.id.dynamic_empty_view);

        initView();
        initListener();
        // Starts the first load; the isLoading overlay made visible above stays until a list reply
        // or error hides it.
        onRefresh();
        return layoutView;
    }

    private void initListener() {

        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);

        mImageCycleView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Positions past the banner items are ignored, e.g. position 3 with three items
                // starts nothing.
                if (position < banners.size()) {
                    NewsContentSection ContentSection = banners.get(position);

                    Intent intent = new Intent(mContext,BaseNewsContentActivity.class);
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

        if (mInflater == null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent and hidden, so it only joins the list once a non-empty banner
        // reply adds it as a header.
        layoutHeaderView = mInflater.inflate(
                R.layout.fragment_news_home_header, null);
        mImageCycleView = (Banner) layoutHeaderView
                .findViewById(R.id.news_banner);

        layoutHeaderView.setVisibility(View.GONE);

        mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        // The style, gravity and the 3500 ms delay are passed to the banner as they stand.
        mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
        mImageCycleView.setBannerAnimation(DepthPageTransformer.class);
        mImageCycleView.isAutoPlay(true);
        mImageCycleView.setDelayTime(3500);
        mImageCycleView.setIndicatorGravity(Banner.RIGHT);

        mNewsContentListView = (SwipeRecyclerView) layoutView
                .findViewById(R.id.news_content);

        // The adapter shares ContentSections by reference, so changes there show after
        // notifyDataSetChanged.
        newsHomeAdapter = new NewsHomeAdapter(ContentSections, mContext,optionType,this);
        mNewsContentListView.setAdapter(newsHomeAdapter);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes auto-play whether or not banner data has arrived.
        mImageCycleView.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageCycleView.stopAutoPlay();
    }

    @Override
    public void onRefresh() {
        // A pull gesture already shows the spinner; the call from onCreateView has to turn it on
        // itself.
        if (!mNewsContentListView.isRefreshing()) {
            mNewsContentListView.setRefreshing(true);
        }
        mPageNo = 1;
        // Auto-play stays stopped during a refresh; initBanner restarts it after a banner reply
        // with items, and after an empty or failed banner reply only onResume does.
        mImageCycleView.stopAutoPlay();
        downLoadBannerData();
        downLoadListData();
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mImageCycleView.stopAutoPlay();
            mIsLoadingMore = true;
            // While the next page loads the load footer shows and the end footer hides; the list
            // reply then sets both from the page size.
            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    /**
     * Builds three parallel lists of image, title and doc id, one entry per banner, so banner
     * pages stay index-aligned with banners; with no banners it shows one default image with empty
     * title and type.
     */
    private void initBanner() {
        List<String> titles = new ArrayList<String>();
        List<String> types = new ArrayList<String>();
        //判断是否需要显示默认banner
        if (banners == null || banners.size() == 0) {
            List<Integer> imges = new ArrayList<Integer>();
            imges.add(R.mipmap.news_banner_default_image);
            titles.add("");
            types.add("");
            mImageCycleView.update(imges, titles,types);
        } else {
            List<String> imges = new ArrayList<String>();
            for (int i = 0; i < banners.size(); i++) {
                NewsContentSection banner = banners.get(i);
                imges.add(banner.getPicLinks());
                titles.add(banner.getTitle());
                types.add(banner.getDocID());
            }
            mImageCycleView.update(imges, titles,types);
        }
        mImageCycleView.startAutoPlay();
    }
    private void downLoadListData() {
        lastupdatetime = System.currentTimeMillis();
        // Nothing is sent without a section, so the refresh spinner and loading overlay stay as
        // they are.
        if (mSection == null) {
            return;
        }
        // The page this request asks for; a reply for any other page than the list now expects
        // (a load-more overtaken by a refresh) is dropped.
        final int pageNo = mPageNo;
        String REQUEST_URL = "http://news-api.example/nodeart/page";
        // E.g. a section id of 5 on page 2 gives "?nid=5&pgnum=2&cnt=10&orderby=1&attr=63" after
        // the base URL; the orderby and attr values are sent as they stand.
        REQUEST_URL = String.format("%s?nid=%s&pgnum=%d&cnt=%d&orderby=%d&attr=%d", REQUEST_URL,mSection.getOptionId(),
                mPageNo, MPAGESIZE, 1,63);

        JsonObjectRequest listRequest = new JsonObjectRequest(
                Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (pageNo != mPageNo) {
                            return;
                        }
                        // Only a reply for the awaited page stops the spinner.
                        mNewsContentListView.setRefreshing(false);
                        Gson gson = new Gson();
                        NewsContentData message = gson.fromJson(
                                response.toString(), NewsContentData.class);

                        // Status 0 with a list counts as success; any other status or a null list
                        // shows the end footer and leaves the items and page number unchanged.
                        if (message.getStatus() == 0 && message.getData().getList()!=null) {
                            List<NewsContentSection> list = message
                                    .getData().getList();
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int size = list.size();
                                // Page 1 replaces the items and later pages append, e.g. a refresh
                                // returning 10 items leaves 10 shown and mPageNo 2, then a load of
                                // 4 more leaves 14, the end footer, and mPageNo 3.
                                if (mPageNo == 1) {
                                    ContentSections.clear();
                                }
                                ContentSections.addAll(message
                                        .getData().getList());
                                newsHomeAdapter.setItemList(ContentSections);
                                // A full page of 10 suggests more may follow, so the load footer
                                // shows; fewer than 10 shows the end footer instead.
                                mNewsContentListView
                                        .toggleLoadFooter(size >= MPAGESIZE);
                                mNewsContentListView
                                        .toggleEmptyFooter(size < MPAGESIZE);
                                // Jumps to the top only after a first page, so appended pages keep
                                // the scroll position.
                                if (mPageNo == 1) {
                                    mNewsContentListView.scrollToPosition(0);
                                }
                                newsHomeAdapter.notifyDataSetChanged();
                                mPageNo++;
                            } else {
                                // An empty page keeps the current items and page number; an empty
                                // first page hides the list altogether.
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                if (mPageNo == 1) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        // Cleared on each accepted reply, success or not, so the next scroll to
                        // the bottom can load again.
                        mIsLoadingMore = false;
                        isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // mPageNo is left alone, so the next refresh or scroll asks for the same page
                // again.
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                // After the first page the earlier items stay visible and the empty view hidden;
                // on page 1 visibility is left as it was.
                if (mPageNo != 1) {
                    mEmptyView.setVisibility(View.GONE);
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                // Timeout and network errors share one message, server errors get another, and any
                // other state shows none.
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

    /**
     * Loads the banner header from a fixed node with attr=62 and orderby=2, taking the current
     * list page number as pgnum, which onRefresh has just reset to the first page.
     */
    private void downLoadBannerData() {
        String REQUEST_URL_HEADER = "http://news-api.example/nodeart/page";
        REQUEST_URL_HEADER = String.format("%s?nid=%s&cnt=%d&attr=%d&orderby=%d&pgnum=%d", REQUEST_URL_HEADER,"11142121",
                10, 62, 2, mPageNo);
        JsonObjectRequest bannerRequest = new JsonObjectRequest(
                Request.Method.GET, REQUEST_URL_HEADER, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson gson = new Gson();
                        NewsContentData data = gson
                                .fromJson(response.toString(), NewsContentData.class);
                        // Same success rule as the list; a non-empty reply replaces banners, shows
                        // the header in the list and rebuilds the banner pages.
                        if (data.getStatus() == 0 && data.getData().getList()!=null) {
                            ArrayList<NewsContentSection> list = data
                                    .getData().getList();
                            if (list != null && list.size() > 0) {
                                banners = list;
                                layoutHeaderView.setVisibility(View.VISIBLE);
                                mNewsContentListView.addHeaderView(layoutHeaderView);
                                initBanner();
                            } else {
                                // An empty or failed banner reply hides and removes the header,
                                // while the banners field keeps its earlier items.
                                layoutHeaderView.setVisibility(View.GONE);
                                mNewsContentListView.getListView().removeHeaderView();
                            }
                        }else{
                            layoutHeaderView.setVisibility(View.GONE);
                            mNewsContentListView.getListView().removeHeaderView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Banner errors only show a toast; the header and banners stay as they were.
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
            }
        }, false);
        mQueue.add(bannerRequest);
    }


    /**
     * Must run before onCreate for this queue to be used; otherwise onCreate creates and owns one.
     */
    public void setNetQuene(RequestQueue mQueue) {
        this.mQueue = mQueue;
    }
}
