/*
 * A single channel's news list with pull-to-refresh and load-more, fetched from a web endpoint ten
 * items per page. The channel comes from the "section" argument that init stores and onCreate
 * reads back. Becoming visible, pull-to-refresh and a tap on the empty view all reset mPageNo to
 * page 1 and call downloaddata. onLoadMore raises mPageNo first and then calls downloaddata.
 * Replies write into ContentSections, the list the adapter was built with: page 1 replaces its
 * contents and later pages append. A reply is dropped when mPageNo has moved past the page it
 * asked for.
 */
package com.lorsanex.xana.module.dynamic.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.adapter.NewsHomeAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsCommonFragment extends BaseSectionFragment implements SwipeRecyclerView.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener{
    private SwipeRecyclerView mNewsContentListView;
    private TextView          mEmptyView;
    private View              layoutView;
    private LinearLayout      isLoading;
    /**
     * Set while a load-more request is pending so a second scroll to the bottom sends nothing; the
     * reply and error handlers clear it.
     */
    private boolean           mIsLoadingMore;
    private TrendColumnData mSection;
    /**
     * onCreate later reassigns mSection from the "section" argument, so a value set here before
     * onCreate is replaced.
     */
    public void setNewsHomeChannelBean(TrendColumnData _mSection)
    {
        mSection = _mSection;
    }

    private RequestQueue        mQueue;
    private NewsHomeAdapter newsHomeAdapter;
    /**
     * Handed to the adapter in initView and changed in place (cleared, appended) rather than
     * replaced.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<>();  //列表数据
    private final static int    START_PAGE_NO = 1;
    /**
     * The page most recently requested, starting at 1.
     */
    private int                 mPageNo = START_PAGE_NO;
    private final static int    MPAGESIZE = 10;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needs arguments set by init; getArguments() is dereferenced without a check.
        mSection              = (TrendColumnData)getArguments().getSerializable( "section" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept across onCreateView calls. On a repeat call it is detached
        // from its old parent first, because Android refuses to add a view that already has one.
        // The request queue, views and listeners are built only on the first call.
        if (layoutView != null)
        {
            ViewGroup parent = (ViewGroup) layoutView.getParent();
            if (parent != null)
            {
                parent.removeView(layoutView);
            }
        }else
            {
                mContext = getActivity();
                mQueue = Volley.newRequestQueue(getActivity());
                layoutView = inflater.inflate(R.layout.fragment_news_common, container, false);
                initView();

            }
        return layoutView;

    }

    public static NewsCommonFragment init( TrendColumnData section)
    {
        NewsCommonFragment fragment = new NewsCommonFragment();

        Bundle args = new Bundle();
        args.putSerializable( "section", section );
        fragment.setArguments( args );

        return fragment;
    }

    private void initView()
    {
        mEmptyView          = (TextView) layoutView.findViewById(R.id.empty_view);
        isLoading = (LinearLayout)layoutView.findViewById(R.id.layout_isloading);
        // The loading indicator stays up until the first handled reply or error hides it.
        isLoading.setVisibility(View.VISIBLE);
        mNewsContentListView  = (SwipeRecyclerView) layoutView.findViewById(R.id.news_content);
        newsHomeAdapter = new NewsHomeAdapter(ContentSections, mContext,this);
        mNewsContentListView.setAdapter(newsHomeAdapter);
        initListener();

    }
    /**
     * Each time the page becomes visible it reloads from the first page. This can run before
     * onCreateView, so the load is posted to run after the current message rather than called at
     * once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        if (isVisibleToUser)
        {

            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    mPageNo = START_PAGE_NO;
                    downloaddata();
                }
            });
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initListener()
    {
        mNewsContentListView.setOnRefreshListener(this);
        mNewsContentListView.setOnLoadMoreListener(this);
        mEmptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The empty view hides itself, and page 1 is reloaded 500 ms later through
                // onRefresh, which also shows the refresh spinner.
                mEmptyView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                    }
                }, 500);
            }
        });
    }
    private void downloaddata()
    {
        // Without a section or option id nothing is sent, so the spinner and loading indicator
        // keep their current state.
        if(mSection!=null && mSection.getOptionId()!=null) {
            // The page this request asks for; a reply for any other page than the list now
            // expects (a load-more overtaken by a refresh) is dropped.
            final int pageNo = mPageNo;
            String REQUEST_URL;
            // For example, option id 7 on page 2 gives "...page?nid=7&pageNo=2&pageSize=10".
            REQUEST_URL = "http://news-api.example/nodeart/page?nid=" + mSection.getOptionId() + String.format("&pageNo=%d&pageSize=%d", mPageNo, MPAGESIZE);
            JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET,
                    REQUEST_URL, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (pageNo != mPageNo) {
                                return;
                            }
                            mIsLoadingMore = false;
                            mNewsContentListView.setRefreshing( false );
                            Gson _gson = new Gson();
                            NewsContentData message = _gson.fromJson(response.toString(), NewsContentData.class);
                            // Success means status 0 and a non-null list; anything else only shows
                            // a failure toast and leaves the list untouched.
                            if (message.getStatus()==0 && message.getData().getList()!=null) {
                                List<NewsContentSection> list = message.getData().getList();
                                //update UI  显示新闻
                                mNewsContentListView.setVisibility(View.VISIBLE);
                                if (list != null && list.size()>0) {
                                    int count = list.size();
                                    // Page 1 replaces the whole list, while later pages add to its
                                    // end.
                                    if (mPageNo == START_PAGE_NO) {
                                        ContentSections.clear();
                                    }
                                    ContentSections.addAll(message.getData().getList());
                                    newsHomeAdapter.setItemList(ContentSections);
                                    // A full page of 10 shows the load-more footer because more
                                    // may follow; a shorter page, such as 7 items, shows the end
                                    // footer instead.
                                    mNewsContentListView.toggleLoadFooter(count >= MPAGESIZE);
                                    mNewsContentListView.toggleEmptyFooter(count >= MPAGESIZE ? false : true);
                                    if (mPageNo == START_PAGE_NO) {
                                        mNewsContentListView.scrollToPosition( 0 );
                                    }
                                    newsHomeAdapter.notifyDataSetChanged();
                                }else{
                                    // An empty page marks the end of the list. On page 1 the list
                                    // is swapped for the empty view, and a tap on it retries.
                                    ToastUtil.showToast(R.string.no_more);
                                    mNewsContentListView.toggleEmptyFooter(true);
                                    if (mPageNo == START_PAGE_NO) {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                        mEmptyView.setText(R.string.data_error);
                                        mNewsContentListView.setVisibility(View.GONE);
                                    }
                                }
                            }else{
                                showToast( R.string.request_failed );
                            }
                            // Hidden only on replies that are handled; a dropped reply leaves the
                            // indicator as it is.
                            isLoading.setVisibility(View.GONE);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mIsLoadingMore = false;
                    mNewsContentListView.setRefreshing( false );
                    // A failed later page keeps the items already shown visible, and the next
                    // load-more asks for it again. On page 1 the current visibility is left as it
                    // is.
                    if (mPageNo != START_PAGE_NO) {
                        mPageNo--;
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
            // Add the request to the RequestQueue.
            mQueue.add(listRequest);
        }

    }

    @Override
    public void onRefresh()
    {

        // A pull gesture has already turned the spinner on; a call from the empty-view tap has
        // not.
        if ( !mNewsContentListView.isRefreshing() )
        {
            mNewsContentListView.setRefreshing( true );
        }
        mPageNo = START_PAGE_NO;
        downloaddata();
    }

    @Override
    public void onLoadMore()
    {
        // Ignored while a previous load-more is pending, so mPageNo rises once per request.
        if ( !mIsLoadingMore )
        {
            mIsLoadingMore = true;
            // The page is increased before the request is sent; it is rolled back on error but not
            // on an empty page.
            mPageNo++;
            mNewsContentListView.toggleLoadFooter( true );
            mNewsContentListView.toggleEmptyFooter( false );
            downloaddata();
        }
    }
}
