/*
 * Shows one section's articles as a paged list with pull-to-refresh and load-more. The section
 * comes from init's arguments or a setter. The Volley queue comes from the host, or, when none was
 * given before onCreate, from a queue the fragment creates and later stops. Creating the view,
 * swiping down and resuming more than five minutes after the last request each reload page 1, and
 * reaching the end fetches the next page. A page-1 answer replaces the content and moves items
 * with attr 61 into the banner list, later pages append, and mPageNo advances after each non-empty
 * page.
 */
package com.lorsanex.xana.module.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.HistoricalImprintAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CulturalInheritance extends BaseSectionFragment implements
        SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used for every request; either set by the host through setNetQuene or created in onCreate.
     */
    private RequestQueue mQueue;
    /**
     * Holds a queue only when this fragment created it, so onDestroy stops this fragment's own
     * queue and not one the host passed in.
     */
    private RequestQueue mOwnQueue;


    /**
     * Start time of the last request, load-more included; onResume compares against it to decide
     * whether to reload.
     */
    private long lastupdatetime = 0;
    private static final int MPAGESIZE = 10;
    private static final int MPAGESTART = 1;

    /**
     * Page the next request asks for; onRefresh resets it to 1, and it advances only after a page
     * that returned items.
     */
    private int mPageNo = MPAGESTART;
    private SwipeRecyclerView mNewsContentListView;
    private TrendColumnData mSection;
    private HistoricalImprintAdapter newsHomeAdapter;

    /**
     * Being static, this one list is shared by every instance of the fragment, and a page-1 answer
     * in any instance replaces its content.
     */
    private static ArrayList<NewsContentSection> banners = new ArrayList<>(); //轮播图数据
    private List<NewsContentSection> ContentSections = new ArrayList<>(); //所有数据
    private LayoutInflater mInflater;
    private View layoutView;
    private ImageView ivBackgroud;
    private   boolean mIsLoadingMore;
    private LinearLayout mBgLayout;

    /**
     * A section set here is overwritten in onCreate whenever arguments exist, for example after
     * init.
     */
    public void setNewsHomeChannelBean(TrendColumnData bean) {
        mSection = bean;
    }

    /**
     * Returns this so the call can be chained onto the constructor; the section travels in the
     * arguments bundle, which the system keeps when it recreates the fragment.
     */
    public CulturalInheritance init(TrendColumnData channel) {
        Bundle b = new Bundle();
        b.putSerializable("section", channel);
        this.setArguments(b);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made through init, or rebuilt by the system from it, has its section only
        // in the arguments.
        if (getArguments() != null)
            mSection = (TrendColumnData) getArguments().getSerializable("section");
        // Recreated by the system, the page got no queue from its host: it takes its own, stopped
        // in onDestroy.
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
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_historicalimprint_layout, container, false);
        initView();
        initListener();
        // Loading page 1 here also sets lastupdatetime, so the onResume that follows does not
        // reload a second time.
        onRefresh();
        return layoutView;
    }

    private void initListener() {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
    }

    private void initView() {
        if (mInflater == null)
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mNewsContentListView = (SwipeRecyclerView) layoutView.findViewById(R.id.history_list_view);
        ivBackgroud = (ImageView) layoutView.findViewById(R.id.history_bg);
        newsHomeAdapter = new HistoricalImprintAdapter(ContentSections, getActivity(),this);
        mNewsContentListView.setAdapter(newsHomeAdapter);
        String url = "http://www.portal.example/info/mobile0101/images/humanity-bg.jpg";
        GlideApp.with(this).load(getHeaderUrl(url)).placeholder(R.mipmap.news_banner_default_image).into(ivBackgroud);
        mBgLayout = (LinearLayout) layoutView.findViewById(R.id.news_top_layout);
        // 83 out of 255 leaves the top layout's background about a third opaque.
        mBgLayout.getBackground().setAlpha(83);//0~255透明度值
    }

    public GlideUrl getHeaderUrl(String url) {
        GlideUrl Glideurl = null;
        if (!TextUtils.isEmpty(url)) {
            Glideurl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
        }
        return Glideurl;
    }


    @Override
    public void onResume() {
        super.onResume();
        // 5 * 60 * 1000 is 300000 ms: resuming more than five minutes after the last request
        // reloads page 1, while an earlier return keeps the list as it is.
        if (System.currentTimeMillis() - lastupdatetime > 5 * 60 * 1000) {
            onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // A swipe has already shown the spinner, so it is switched on here only when the refresh
        // was started from code.
        if(!mNewsContentListView.isRefreshing())
            mNewsContentListView.setRefreshing(true);
        mPageNo = MPAGESTART;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag lets only one load-more run at a time. It is reset in both the success and
        // error callbacks, but onRefresh does not check it; a load-more answer that comes back
        // after a refresh is dropped.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            mNewsContentListView.toggleLoadFooter(true);
            mNewsContentListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }

    private void initData() {
        downLoadListData();
    }

    private void downLoadListData() {
        lastupdatetime = System.currentTimeMillis();
        // Page number and size go with every request: page 2 of a section ends in &pgnum=2&cnt=10.
        final String REQUEST_URL = "http://api.feed.example/nodeart/page?nid=" + mSection.getOptionId() + String.format("&pgnum=%d&cnt=%d", mPageNo, MPAGESIZE);
        // Captures the page this request asked for, so the callback can check whether that page is
        // still the one awaited.
        final int pageNo = mPageNo;
        JsonObjectRequest listRequest = new JsonObjectRequest(com.android.volley.Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer for a page other than the one now awaited, such as a later page that
                // comes back after a refresh restarted from page 1, is dropped.
                if (pageNo != mPageNo) {
                    mIsLoadingMore = false;
                    return;
                }
                mNewsContentListView.setRefreshing(false);
                Gson gson = new Gson();
                NewsContentData message = gson.fromJson(response.toString(), NewsContentData.class);


                // A response without a data block reaches the empty-footer branch.
                if (message.getStatus() == 0 && message.getData() != null && message.getData().getList() != null) {

                    List<NewsContentSection> list = message.getData().getList();
                    mNewsContentListView.setVisibility(View.VISIBLE);
                    if (list != null && list.size() > 0) {
                        int length;
                        List<NewsContentSection> temp = new ArrayList<>();
                        // On page 1 the old content is dropped, items with attr 61 go to banners
                        // and all other items go to the list.
                        if (mPageNo == MPAGESTART) {
                            banners.clear();
                            ContentSections.clear();
                            for (int i = 0; i < list.size(); i++) {
                                NewsContentSection item = list.get(i);
                                if (item.getAttr() == 61) {
                                    banners.add(item);
                                }else {
                                    temp.add(item);
                                }
                            }
                            // Length counts the whole page, banner items included, so a full
                            // page of 10 keeps the load footer.
                            length = list.size();
                            ContentSections.addAll(temp);
                        } else {
                            length =list.size();
                            // Later pages are appended whole, with no banner filtering.
                            ContentSections.addAll(list);
                        }

                        newsHomeAdapter.setItemList(ContentSections);
                        if (mPageNo == MPAGESTART) {
                            // The footers are set only on page 1: 10 or more items keep the load
                            // footer, while 7 items hide it and show the empty footer instead.
                            mNewsContentListView.toggleLoadFooter(length >= MPAGESIZE);
                            mNewsContentListView.toggleEmptyFooter(length >= MPAGESIZE?false:true);
                            mNewsContentListView.scrollToPosition(0);
                        }
                        newsHomeAdapter.notifyDataSetChanged();
                        // Advancing only after a non-empty page means that an empty or failed
                        // answer leaves the same page to be asked for again.
                        mPageNo++;
                    }else{
                        ToastUtil.showToast(R.string.no_more);
                        mNewsContentListView.toggleEmptyFooter(true);
                        // An empty first page hides the list altogether, while an empty later page
                        // keeps the items already shown.
                        if(mPageNo == 1){
                            mNewsContentListView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mNewsContentListView.toggleEmptyFooter(true);
                }
           mIsLoadingMore = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoadingMore = false;
                mNewsContentListView.setRefreshing(false);
                // After a failed later page the list stays visible with what it already shows; a
                // failure on page 1 leaves its visibility unchanged.
                if(mPageNo != 1){
                    mNewsContentListView.setVisibility(View.VISIBLE);
                }
                switch (ErrorUtil.VolleyErrorState(error)) {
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
     * Called before onCreate, this keeps the fragment from creating its own queue; called later,
     * it replaces mQueue, but the queue made in onCreate is still stopped in onDestroy.
     */
    public void setNetQuene(RequestQueue netQuene) {
        this.mQueue = netQuene;
    }

}
