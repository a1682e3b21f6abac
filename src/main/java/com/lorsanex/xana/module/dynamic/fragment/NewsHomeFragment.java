/*
 * The home news tab: a banner carousel header above a paged news list, each fed from its own
 * TrendColumnData (mBanner and mSection). Both beans and the request queue must be supplied
 * through setNewsHomeChannelBean and setNetQuene before the view is created, because onCreateView
 * ends in onRefresh, which sends both requests at once. onRefresh resets to page 1 and loads the
 * banner and the list; onLoadMore loads only the list, at mPageNo. Here mPageNo moves forward only
 * after a non-empty page has been shown. onResume reloads when the last list request is more than
 * five minutes old, and otherwise only redraws the banner from the static banners list.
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

public class NewsHomeFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{

    private SwipeRecyclerView mNewsContentListView;
    private TextView     mEmptyView;
    private View         layoutHeaderView;
    private View         layoutView;
    private Banner       mImageCycleView;  //顶部banner
    private LinearLayout isLoading;
    private boolean      mIsLoadingMore;
    private TrendColumnData mBanner;  //头条顶部配置
    private TrendColumnData mSection;  //头条列表配置
    public  NewsHomeFragment baseFragment;
    private RequestQueue   mQueue;
    /**
     * Time in ms when the last list request was sent. onResume compares against it, and the
     * initial 0 makes the first check always pass.
     */
    private long lastupdatetime = 0;
    private LayoutInflater mInflater;
    /**
     * The next page to request, advanced only after a non-empty page is appended.
     */
    private  int mPageNo =MPAGESTART;
    private final static int    MPAGESIZE = 10;
    /**
     * Also sent as the orderby value in both request URLs.
     */
    private final static int    MPAGESTART = 1;
    private NewsHomeAdapter newsHomeAdapter;
    private List<NewsContentSection> ContentSections = new ArrayList<>();  //列表数据
    /**
     * Static, so it is shared by every instance and outlives view rebuilds. A banner reply with a
     * non-empty list replaces it as a whole.
     */
    private static ArrayList<NewsContentSection> banners = new ArrayList<>();  //banner数据

    /**
     * Both beans must be set before any download, since downLoadBannerData and downLoadListData
     * call getOptionId on them without null checks.
     */
    public void setNewsHomeChannelBean(TrendColumnData _banner,TrendColumnData _mSection)
    {
        mSection = _mSection;
        mBanner = _banner;
    }

    /**
     * Stores the section under "section" on this instance and returns the same instance so calls
     * can be chained.
     */
    public NewsHomeFragment init(TrendColumnData section)
    {

        Bundle args = new Bundle();
        args.putSerializable( "section", section );
        this.setArguments( args );
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated anew on every call, so each rebuild reloads the banner and the list
        // through onRefresh.
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_dynamic_home_layout, container, false);
        isLoading = (LinearLayout)layoutView.findViewById(R.id.dynamic_layout_isloading);
        isLoading.setVisibility(View.VISIBLE);
        mEmptyView          = (TextView) layoutView.findViewById(R.id.dynamic_empty_view);
        initView();
        initListener();
        onRefresh();

        return layoutView;
    }

    private void initListener()
    {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
        mImageCycleView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position)
            {

                // Positions at or past banners.size() are ignored. With the placeholder showing,
                // banners is empty, so a tap at position 0 opens nothing.
                if(position<banners.size())
                {
                    NewsContentSection ContentSection = banners.get(position);
                    Intent intent = new Intent(mContext, BaseNewsContentActivity.class);
                    intent.putExtra("DocID", ContentSection.getDocID());
                    intent.putExtra("Title", ContentSection.getTitle());
                    intent.putExtra("IsLink", ContentSection.getIsLink());
                    // The LinkUrl extra is filled from the banner's subtitle.
                    intent.putExtra("LinkUrl", ContentSection.getSubTitle());
                    intent.putExtra("picLink", ContentSection.getPicLinks());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    private void initView()
    {
        if ( mInflater == null )
        {
            mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Inflated without a parent because the list adds it as its header view.
        layoutHeaderView = mInflater.inflate( R.layout.fragment_news_home_header, null );
        mImageCycleView = (Banner)layoutHeaderView.findViewById(R.id.news_banner);
        mImageCycleView.getPlayButton().setVisibility(View.VISIBLE);
        mImageCycleView.setImageLoader(new GlideImageLoader(AppApplication.getInstance()));
        mImageCycleView.setBannerStyle(Banner.CIRCLE_INDICATOR_TITLE_INSIDE);
        mImageCycleView.setBannerAnimation(DepthPageTransformer.class);
        mImageCycleView.isAutoPlay(true);
        mImageCycleView.setDelayTime(3500);
        mImageCycleView.setIndicatorGravity(Banner.RIGHT);
        mNewsContentListView  = (SwipeRecyclerView) layoutView.findViewById(R.id.news_content);
        mNewsContentListView.addHeaderView(layoutHeaderView);
        newsHomeAdapter = new NewsHomeAdapter(ContentSections, getActivity(),this);
        mNewsContentListView.setAdapter(newsHomeAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mImageCycleView.startAutoPlay();
        // 5 * 60 * 1000 = 300000 ms. Past that the tab reloads; within it the stored banners are
        // redrawn, which also restarts autoplay.
        if (System.currentTimeMillis() - lastupdatetime > 5 * 60 * 1000)
        {
            onRefresh();
        }else
            {
                initBanner();
            }

    }

    @Override
    public void onPause() {
        super.onPause();
        mImageCycleView.stopAutoPlay();
    }

    @Override
    public void onRefresh()
    {
        if ( !mNewsContentListView.isRefreshing() )
        {
            mNewsContentListView.setRefreshing( true );
        }
        mPageNo = MPAGESTART;
        // Autoplay stays stopped during the load; initBanner restarts it once a banner reply or a
        // handled list reply arrives.
        mImageCycleView.stopAutoPlay();
        initData();
    }

    @Override
    public void onLoadMore()
    {
        if ( !mIsLoadingMore )
        {
            // mPageNo is not raised here; the request uses the page the last non-empty reply
            // advanced to.
            mImageCycleView.stopAutoPlay();
            mIsLoadingMore = true;
            mNewsContentListView.toggleLoadFooter( true );
            mNewsContentListView.toggleEmptyFooter( false );
            downLoadListData();
        }
    }

    private void initData()
    {
        downLoadBannerData();
        downLoadListData();
    }
    private void initBanner()
    {
        List<String> titles = new ArrayList<>();
        List<String> types = new ArrayList<>();
        // With no banners, one default image with an empty title and type is shown so the carousel
        // is never empty.
        if(banners==null || banners.size()==0){
            List<Integer> imges = new ArrayList<>();
            imges.add(R.mipmap.news_banner_default_image);
            titles.add("");
            types.add("");
            mImageCycleView.update(imges,titles,types);
        }else {

                List<String> imges = new ArrayList<>();
                // Images, titles and DocIDs are built in the same order as banners, so a clicked
                // position maps back to banners.get(position).
                for(int i = 0 ; i <banners.size() ; i++)
                {
                    NewsContentSection banner = banners.get(i);
                    imges.add(banner.getPicLinks());
                    titles.add(banner.getTitle());
                    types.add(banner.getDocID());
                }
                mImageCycleView.update(imges,titles,types);
            }
        mImageCycleView.startAutoPlay();
    }

    private void downLoadBannerData()
    {
        String REQUEST_URL_HEADER;
        // Only reached through onRefresh after mPageNo is reset, so the URL always carries
        // pgnum=1&cnt=10&orderby=1.
        REQUEST_URL_HEADER = "http://news-api.example/nodeart/page?nid=" + mBanner.getOptionId() + String.format("&pgnum=%d&cnt=%d&orderby=%d",mPageNo,MPAGESIZE,MPAGESTART);
        JsonObjectRequest bannerRequest = new JsonObjectRequest(Request.Method.GET,
                REQUEST_URL_HEADER, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Gson _gson = new Gson();
                        NewsContentData message = _gson.fromJson(response.toString(), NewsContentData.class);
                        // A failed or empty reply keeps the previous banners on screen.
                        if (message.getStatus()==0 && message.getData().getList()!=null) {
                            ArrayList<NewsContentSection> list = message.getData().getList();
                            if ( list != null && list.size()>0 ) {
                                banners = list;
                                initBanner();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // error states: 0 and 1 are network problems, 2 is a bad server reply
                switch (ErrorUtil.VolleyErrorState( volleyError ))
                {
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
    private void downLoadListData()
    {
        // Set when the request is sent, not when it succeeds, so a failed load also delays the
        // onResume reload by five minutes.
        lastupdatetime = System.currentTimeMillis();
        // The page this request asks for; a reply for any other page than the list now expects
        // (a load-more overtaken by a refresh) is dropped.
        final int pageNo = mPageNo;
        String REQUEST_URL;
        REQUEST_URL = "http://news-api.example/nodeart/page?nid=" + mSection.getOptionId() + String.format("&pgnum=%d&cnt=%d&orderby=%d", mPageNo, MPAGESIZE,MPAGESTART);
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET,
                REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (pageNo != mPageNo) {
                            return;
                        }
                        mNewsContentListView.setRefreshing( false );
                        Gson _gson = new Gson();
                        NewsContentData message = _gson.fromJson(response.toString(), NewsContentData.class);
                        if (message.getStatus()==0 && message.getData().getList()!=null) {
                            List<NewsContentSection> list = message.getData().getList();
                            //update UI  显示新闻
                            mNewsContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size()>0) {
                                int count = list.size();
                                // Page 1 replaces the list, and later pages append to it.
                                if (mPageNo == MPAGESTART) {
                                    ContentSections.clear();
                                }
                                ContentSections.addAll(message.getData().getList());
                                newsHomeAdapter.setItemList(ContentSections);
                                // A full page of 10 keeps the load-more footer; a shorter page,
                                // such as 4 items, shows the end footer instead.
                                mNewsContentListView.toggleLoadFooter(count >= MPAGESIZE);
                                mNewsContentListView.toggleEmptyFooter(count >= MPAGESIZE ? false : true);
                                if (mPageNo == MPAGESTART) {
                                    mNewsContentListView.scrollToPosition( 0 );
                                }
                                newsHomeAdapter.notifyDataSetChanged();
                                // An empty, failed or dropped reply leaves mPageNo as it was, so
                                // the next load-more asks for the same page again.
                                mPageNo = mPageNo + 1;
                            }else{
                                ToastUtil.showToast(R.string.no_more);
                                mNewsContentListView.toggleEmptyFooter(true);
                                // On page 1 the empty list is hidden, and this handler does not
                                // show the empty view.
                                if (mPageNo == MPAGESTART) {
                                    mNewsContentListView.setVisibility(View.GONE);
                                }
                            }
                        }else{
                            // A non-zero status or a null list is treated as the end of the list.
                            mNewsContentListView.toggleEmptyFooter(true);
                        }
                        // Runs after every handled list reply, restarting the autoplay that
                        // onRefresh and onLoadMore stopped.
                        initBanner();
                        mIsLoadingMore = false;
                        isLoading.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing( false );
                // mPageNo was never advanced for the failed page, so nothing is rolled back; later
                // pages keep the list visible.
                if (mPageNo != MPAGESTART) {
                    mEmptyView.setVisibility(View.GONE);
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                // error states: 0 and 1 are network problems, 2 is a bad server reply
                switch (ErrorUtil.VolleyErrorState( volleyError ))
                {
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
     * Must be called before onCreateView, whose onRefresh adds requests to this queue.
     */
    public void setNetQuene(RequestQueue netQuene)
    {
        mQueue = netQuene;
    }
}
