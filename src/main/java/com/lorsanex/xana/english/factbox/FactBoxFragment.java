/*
 * Shows a paged list of news items under an auto-playing image carousel, fetching both from JSON
 * endpoints with Volley and parsing the replies with Gson into NewsContentData. onCreateView
 * inflates the layout, builds the header and adapter in initView, wires the refresh, load-more and
 * banner-click handlers in initListener, and then calls onRefresh. onRefresh resets the page to
 * the first and fetches both banners and list. onLoadMore fetches the next page and is guarded by
 * mIsLoadingMore. A list reply for the first page replaces ContentSections, any later page is
 * appended, and mPageNo then moves past the page that was answered. The request queue and the
 * banner list are static, so all instances share them.
 */
package com.lorsanex.xana.english.factbox;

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
import com.lorsanex.xana.view.banner.transformer.DepthPageTransformer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FactBoxFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the object that getInstance creates on its first call and returns on every later call.
     */
    public static FactBoxFragment newsFragment;

    private Banner mImageCycleView;
    private static RequestQueue mQueue;

    /**
     * Set when a list request is sent; onResume refreshes once this is more than five minutes old.
     */
    private long lastupdatetime = 0;

    /**
     * Number of items asked for per page; a reply this large is taken as a sign that more pages
     * may follow.
     */
    private static final int MPAGESIZE = 10;
    private static final int MPAGESTART = 1;
    private int mPageNo = MPAGESTART;
    private TextView mEmptyView;
    /**
     * True while a load-more request is in flight; both the reply and error handlers clear it.
     */
    private boolean mIsLoadingMore;
    private SwipeRecyclerView mNewsContentListView;
    private LinearLayout isLoading;
    private LayoutInflater mInflater;
    private View layoutHeaderView;
    private View layoutView;
    /**
     * Static, so it outlives any single instance; a non-empty banner reply replaces the whole
     * list.
     */
    private static ArrayList<NewsContentSection> banners = new ArrayList<NewsContentSection>();

    /**
     * Backing list shared with newsHomeAdapter; the list reply handler clears it and appends to
     * it.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<>();

    public static FactBoxFragment getInstance() {
        if (newsFragment == null) {
            newsFragment = new FactBoxFragment();
        }
        return newsFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        //在创建回调里初始化请求队列
        mQueue = Volley.newRequestQueue(getActivity());
    }
    private NewsHomeAdapter newsHomeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = getActivity();
        // attachToRoot is false, so the framework adds the returned view to the container itself.
        layoutView = inflater.inflate(R.layout.fragment_dynamic_home_layout, container, false);
        isLoading = (LinearLayout) layoutView.findViewById(R.id.dynamic_layout_isloading);
        // The loading overlay stays visible until the first list reply or error hides it.
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView = (TextView) layoutView.findViewById(R.id.dynamic_empty_view);
        initView();
        initListener();
        // Must run after initView, because onRefresh uses the list view and the carousel that
        // initView creates.
        onRefresh();
        return layoutView;
    }

    private void initListener() {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
        mImageCycleView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The bounds check matters when banners is empty and the carousel shows the
                // default image: position 0 is then out of range, so the click does nothing.
                if(position<banners.size()){
                    NewsContentSection ContentSection=banners.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID",ContentSection.getDocID());
                    intent.putExtra("Title",ContentSection.getTitle());
                    intent.putExtra("IsLink",ContentSection.getIsLink());
                    intent.putExtra("LinkUrl",ContentSection.getLinkUrl());
                    intent.putExtra("picLink",ContentSection.getPicLinks());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        //添加顶部滚动图片
        if (mInflater == null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        }
        // Inflated with no parent and then added to the list as a header view.
        layoutHeaderView = mInflater.inflate(R.layout.fragment_news_home_header, null);
        mImageCycleView = (Banner) layoutHeaderView.findViewById(R.id.news_banner);
        mImageCycleView.getPlayButton().setVisibility(View.GONE);

        mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
        mImageCycleView.setBannerAnimation(DepthPageTransformer.class);
        mImageCycleView.isAutoPlay(true);
        mImageCycleView.setDelayTime(3500);//设置轮播时间
        mImageCycleView.setIndicatorGravity(Banner.RIGHT);
        mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.news_content);
        mNewsContentListView.addHeaderView(layoutHeaderView);
        // The adapter receives ContentSections itself, so the list reply changes what the adapter
        // holds.
        newsHomeAdapter = new NewsHomeAdapter(ContentSections,getActivity(), FactBoxFragment.this);

        mNewsContentListView.setAdapter(newsHomeAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        mImageCycleView.startAutoPlay();

        // 5 * 60 * 1000 is 300000 ms. On the first resume, onCreateView's onRefresh has just set
        // lastupdatetime, so no second fetch is started.
        if ((System.currentTimeMillis() - lastupdatetime) > 5 * 60 * 1000) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mImageCycleView.stopAutoPlay();

    }

    /**
     * Resets paging to the first page and pauses the carousel. Autoplay resumes only when a
     * non-empty banner reply reaches initBanner, or on the next onResume.
     */
    @Override
    public void onRefresh() {
        if (!mNewsContentListView.isRefreshing()) {
            mNewsContentListView.setRefreshing(true);
        }
        mPageNo = MPAGESTART;
        mImageCycleView.stopAutoPlay();
        initData();
    }

    @Override
    public void onLoadMore() {
        // Ignores the call while a previous page is still loading, so pages are never requested
        // twice at once.
        if (!mIsLoadingMore) {
            mImageCycleView.stopAutoPlay();
            mIsLoadingMore = true;
            //footview
            mNewsContentListView.toggleLoadFooter(true);
            // Shows the loading footer and hides the end-of-list footer while the next page is
            // fetched.
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    //初始化数据
    private void initData() {
        downLoadBannerData();
        downLoadListData();
    }

    /**
     * With no banners, shows one bundled default image with an empty title and type. Otherwise the
     * loop runs once, so only the first banner is shown, with its DocID carried in types. Either
     * way, autoplay is restarted at the end.
     */
    private void initBanner(){
        List<String> titles = new ArrayList<>();
        List<String> types = new ArrayList<>();

        if(banners==null||banners.size()==0){
            List<Integer> imges = new ArrayList<>();
            imges.add(R.mipmap.news_banner_default_image);
            titles.add("");
            types.add("");
            mImageCycleView.update(imges, titles, types);
        }else{
            List<String> imges = new ArrayList<>();
            for(int i=0;i<1;i++){
                NewsContentSection banner=banners.get(i);
                imges.add(banner.getPicLinks());
                titles.add(banner.getTitle());
                types.add(banner.getDocID());
            }
            mImageCycleView.update(imges, titles, types);
        }
        mImageCycleView.startAutoPlay();
    }
    private void downLoadBannerData() {

        // Reached only through onRefresh, so mPageNo is 1 here and the query ends
        // "&pgnum=1&cnt=10&orderby=1".
        String REQUEST_URL_HEADER = "http://api.newsfeed.example/nodeart/page?nid=11171275" + String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
        JsonObjectRequest bannerRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL_HEADER, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        // A status of 0 counts as success. An empty list, a non-zero status or a
                        // failed request leaves the previous banners on screen and skips
                        // initBanner.
                        if (message.getStatus() == 0) {
                            if(message.getData().getList()!=null){
                                ArrayList<NewsContentSection> list = message.getData().getList();
                                if (list != null && list.size() > 0) {
                                    banners=list;
                                    initBanner();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and network errors show net_error, server errors show data_error, and
                // any other error is silent.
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
    private void downLoadListData() {
        // Stamped when the request is sent, not when it succeeds, so a failed fetch still holds
        // off onResume's refresh for five minutes.
        lastupdatetime = System.currentTimeMillis();
        // The reply works on the page it asked for, since a refresh may reset mPageNo meanwhile.
        final int pageNo = mPageNo;
        // mPageNo still equals pageNo at this point, so the URL and the reply handler refer to the
        // same page.
        String REQUEST_URL = "http://api.newsfeed.example/nodeart/page?nid=11171276" + String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE, 1);
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //请求完成设置 false
                        mNewsContentListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        // Both a status of 0 and a non-null list are required; otherwise the
                        // end-of-list footer is shown and the list is left unchanged.
                        if (message.getStatus() == 0 && message.getData().getList()!=null) {
                            List<NewsContentSection> list =message.getData().getList();
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int currentlistsize = list.size();
                                // A first-page reply replaces the current items instead of adding
                                // to them.
                                if (pageNo == MPAGESTART) {
                                    ContentSections.clear();
                                }

                                ContentSections.addAll(message.getData().getList());
                                newsHomeAdapter.setItemList(ContentSections);
                                // A full page keeps the loading footer. For example, 10 items out
                                // of 10 suggests more may follow, while 7 shows the end-of-list
                                // footer instead.
                                mNewsContentListView.toggleLoadFooter(currentlistsize >= MPAGESIZE);
                                mNewsContentListView.toggleEmptyFooter(currentlistsize < MPAGESIZE);
                                if (pageNo == MPAGESTART) {
                                    mNewsContentListView.scrollToPosition(0);
                                }
                                newsHomeAdapter.notifyDataSetChanged();
                                // Advances from the requested page rather than the current
                                // counter, so a reply for page 1 always sets the counter to 2.
                                mPageNo = pageNo + 1;
                            } else {
                                // An empty page means there are no more items. If it was the first
                                // page, the list is hidden entirely.
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                if (pageNo == MPAGESTART) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        // Every reply path ends by clearing the flag and hiding the loading
                        // overlay.
                        mIsLoadingMore = false;
                        isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                // For pages after the first, the error keeps the list visible and hides the empty
                // view; a first-page error leaves visibility as it was.
                if (pageNo != MPAGESTART) {
                    mEmptyView.setVisibility(View.GONE);
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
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
     * Replaces the shared static queue. If this is called before onCreate, onCreate overwrites it
     * with a new queue.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }


}
