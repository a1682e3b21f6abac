/*
 * Shows a paged list of revision records under a header that holds a background image, a title and
 * the first record in large form. Each refresh or load-more sends two GET requests through the
 * Volley queue passed in by setNetQuene: one for the header title and one for a page of records.
 * updateView puts each record page into ContentSectionList, which RecordAdapter shows, and then
 * advances mPageNo. mIsLoadingMore blocks overlapping load-more calls and is cleared by every
 * record answer or error. getInstance keeps one static instance, which SceneFragment puts in its
 * pager.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.google.gson.Gson;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.RecordAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeGridViewRecyclerView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 修编记录
 */
public class RecordFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRecyclerView.OnLoadMoreListener {

    /**
     * Instance returned by getInstance; once set, nothing here replaces it.
     */
    public static RecordFragment newsFragment;
    private Context mContext;
    private LayoutInflater mInflater;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeGridViewRecyclerView mSwipeListView;
    private RequestQueue mQueue;
    private View layoutHeaderView;
    /**
     * Next page to request: onRefresh resets it to MPAGESTART and updateView raises it after each
     * non-empty page.
     */
    private int mPageNo = 1;
    private static final int MPAGESTART = 1;
    /**
     * Sent as cnt and also used as the threshold that decides whether the first page shows the
     * load footer.
     */
    private static final int MPAGESIZE = 10;
    /**
     * The list handed to mAdapter at construction and again through setItemList; page 1 clears it
     * and later pages append to it.
     */
    private List<NewsContentSection> ContentSectionList = new ArrayList<>();
    private RecordAdapter mAdapter;
    /**
     * True from onLoadMore until the record request answers or fails, so scroll events in between
     * start no second request.
     */
    private boolean mIsLoadingMore;
    private View mView;
    /**
     * Loaded into ivBackgroud with the Authorization header from getHeaderUrl.
     */
    private static final String BG_URL = "http://www.portal.example/info/mobile0101/images/record-bg.jpg";
    private ImageView ivBackgroud;

    /**
     * 获得入口实例
     */
    public static RecordFragment getInstance() {
        // Lazy creation with no locking; calls on the main thread always get the same object after
        // the first.
        if (newsFragment == null) {
            newsFragment = new RecordFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view.
        mView = inflater.inflate(R.layout.fragment_record, container, false);
        // initView must run before initListener, because the listeners are set on views that
        // initView looks up.
        initView();
        initListener();
        // Starts the first load as soon as the view exists, so mQueue must already be set through
        // setNetQuene before this fragment is shown. A page the fragment manager restores after a
        // recreation never got its queue, and SceneFragment builds new pages for its pager, so
        // that one loads nothing.
        if (mQueue != null) {
            onRefresh();
        }
        return mView;
    }

    /**
     * Must be called before onCreateView for the first load to start; every later request also
     * goes through this queue.
     */
    public void setNetQuene(RequestQueue netQuene) {
        this.mQueue = netQuene;
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeListView.setOnLoadMoreListener(this);
    }

    private void initView() {
        // The inflater is kept in a field and reused when the view is created again.
        if (mInflater == null) {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        mSwipeRefreshLayout = (SwipeRefreshLayout) mView
                .findViewById(R.id.record_swipe_layout);
        // 进度条的颜色进行刷新
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_theme, android.R.color.holo_green_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // Inflated with no parent; the two responses fill its title, first-record photo and
        // first-record text.
        layoutHeaderView = mInflater.inflate(R.layout.list_item_record_header,null);
        ivBackgroud = mView.findViewById(R.id.record_bg);
        mSwipeListView = (SwipeGridViewRecyclerView) mView
                .findViewById(R.id.record_swipe_view);
        mSwipeListView.addHeaderView(layoutHeaderView);
        // The adapter gets the same list object that updateView later clears and fills.
        mAdapter = new RecordAdapter(ContentSectionList, mContext,this);
        mSwipeListView.setAdapter(mAdapter);
        // Loads through the application context, so the request is not tied to this fragment's
        // lifecycle; the bundled record_bg shows while it loads.
        GlideApp.with(AppApplication.getInstance())
                .load(getHeaderUrl(BG_URL))
                .placeholder(R.mipmap.record_bg)
                .into(ivBackgroud);
    }

    /**
     * 获取带授权头的图片url
     */
    public GlideUrl getHeaderUrl(String url) {
        // A null or empty url returns null; otherwise every image request carries the
        // Authorization header.
        GlideUrl glideUrl = null;
        if (!TextUtils.isEmpty(url)) {
            glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN")
                    .build());
        }
        return glideUrl;
    }

    @Override
    public void onRefresh() {
        // Turns the spinner on when the refresh starts in code, as from onCreateView, unless the
        // list view already reports that it is refreshing.
        if (!mSwipeListView.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Going back to page 1 makes updateView clear the list and rebuild the header from the
        // first item.
        mPageNo = MPAGESTART;
        downLoadListData();
    }

    private void downLoadListData() {

        // The title URL has no page number, so it always asks for the first MPAGESIZE items of its
        // node; only the first abstract is used.
        String REQUEST_TITLE_URL = "http://api.example/nodeart/page?nid=11171435" +
                String.format("&cnt=%d", MPAGESIZE);
        // For example, mPageNo 3 gives "&pgnum=3&cnt=10".
        String REQUEST_NEWS_URL = "http://api.example/nodeart/page?nid=11171436" +
                String.format("&pgnum=%d&cnt=%d", mPageNo,MPAGESIZE);

// 获取头部信息
        JsonObjectRequest titleRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_TITLE_URL,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both responses clear the spinner, so whichever request answers first
                        // ends it.
                        mSwipeRefreshLayout.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(
                                response.toString(), NewsContentData.class);
                        // Status 0 counts as success; any other status leaves the header title
                        // unchanged and shows nothing.
                        if (message.getStatus() == 0) {
                            if (message.getData() != null && message.getData().getList() != null) {
                                List<NewsContentSection> list = message
                                        .getData().getList();
                                if (list != null && list.size() > 0) {
                                    TextView title = layoutHeaderView.findViewById(R.id.record_title);
                                    title.setText(list.get(0).getAbstract());
                                } else {
                                    ToastUtil.showToast(R.string.no_more);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeRefreshLayout.setRefreshing(false);
                // Timeout and network errors share net_error, server errors show data_error, and
                // other errors show no toast.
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
//获取修编记录
        final int pageNo = mPageNo;
        // Uses pageNo, captured before sending, to match the answer against the page still
        // awaited.
        JsonObjectRequest recordRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_NEWS_URL,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // An answer for a page other than the one now awaited, such as a later
                        // page that comes back after a refresh restarted from page 1, is dropped.
                        if (pageNo != mPageNo) {
                            // Clears the flag anyway, so the next scroll can request again.
                            mIsLoadingMore = false;
                            return;
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(
                                response.toString(), NewsContentData.class);
                        if (message.getStatus() == 0) {
                            // A missing data block, a missing or empty list and a non-zero status
                            // all show the empty footer and leave mPageNo unchanged, so the next
                            // load-more asks for the same page again.
                            if (message.getData() == null || message.getData().getList() == null) {
                                mSwipeListView.toggleEmptyFooter(true);
                            } else {
                                List<NewsContentSection> list = message
                                        .getData().getList();
                                if (list != null && list.size() > 0) { // 刷新和加载的数据不同
                                    updateView(list);
                                } else {
                                    mSwipeListView.toggleEmptyFooter(true);
                                }
                            }
                        } else {
                            mSwipeListView.toggleEmptyFooter(true);
                        }
                        // Cleared only after the answer is handled, so a scroll during handling
                        // cannot send a duplicate request.
                        mIsLoadingMore = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mIsLoadingMore = false;
                // Errors end the spinner and free load-more, but the list and mPageNo stay as they
                // were.
                mSwipeRefreshLayout.setRefreshing(false);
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
        // Both requests are queued together; they may answer in either order, and each listener
        // works on its own.
        mQueue.add(titleRequest);
        mQueue.add(recordRequest);
    }

    /**
     * 更新列表数据，首页时第一条显示在头部
     */
    private void updateView(List<NewsContentSection> list) {
        int size;
        List<NewsContentSection> tempList = new ArrayList<>();
        // On the first page the header shows item 0 and only the rest go into the grid; a page of
        // 10 puts 1 in the header and 9 in the list.
        if (mPageNo == MPAGESTART) {
            ContentSectionList.clear();
            // The header photo comes from the first item's picLinks and is fetched with the
            // Authorization header.
            ImageView photo = layoutHeaderView.findViewById(R.id.first_record_photo);
            GlideApp.with(AppApplication.getInstance())
                    .load(getHeaderUrl(list.get(0).getPicLinks()))
                    .placeholder(R.mipmap.news_default_img)
                    .into(photo);
            TextView title = layoutHeaderView.findViewById(R.id.first_record_text);
            title.setText(list.get(0).getTitle());
            for (int i = 1; i < list.size(); i++) {
                tempList.add(list.get(i));
            }
            // Size counts the whole page, header item included: 10 items on the first page leave 9
            // for the grid and still show the load footer.
            size = list.size();
            ContentSectionList.addAll(tempList);
        } else {
            // Later pages append every item, since only page 1 feeds the header.
            size = list.size();
            ContentSectionList.addAll(list);
        }
        mAdapter.setItemList(ContentSectionList);
        if (mPageNo == MPAGESTART) {
            // Footers are set only on page 1: 10 items turn the load footer on and the empty
            // footer off, while 6 items do the opposite. Later pages keep the footers that
            // onLoadMore set.
            mSwipeListView.toggleLoadFooter(size >= MPAGESIZE ? true : false);
            mSwipeListView.toggleEmptyFooter(size >= MPAGESIZE ? false : true);
            // A refresh scrolls back to the top so the rebuilt header is in view.
            mSwipeListView.scrollToPosition(0);
        }
        mAdapter.notifyDataSetChanged();
        // Raised only after a page is shown, so a successful page 1 makes the next load-more ask
        // for pgnum=2.
        mPageNo++;
    }

    @Override
    public void onLoadMore() {
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            // Shows the load footer and hides the empty footer before the request, so an earlier
            // "no more" state is cleared while loading.
            mSwipeListView.toggleLoadFooter(true);
            mSwipeListView.toggleEmptyFooter(false);
            downLoadListData();
        }
    }
}
