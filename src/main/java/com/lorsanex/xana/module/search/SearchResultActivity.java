/*
 * Shows one search keyword's results as a paged list: onCreate reads the keyword from the
 * launching intent, builds the views and at once calls onRefresh to fetch page one. A
 * pull-to-refresh resets to page 1 and replaces the list, while reaching the bottom asks for
 * m_pageNum and appends it. m_mode records which gesture owns the request in flight; each request
 * captures it when sent, and its reply is handled only if m_mode still matches, after which m_mode
 * returns to WAIT. The reply and error paths both clear the refresh spinner, the loading flag and
 * the progress overlay before choosing which footer to show.
 */
package com.lorsanex.xana.module.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.SearchResult;
import com.lorsanex.xana.model.SearchResultBean;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * m_mode takes one of these three values; requestNewsData copies it into each request so that
     * a reply can tell whether its gesture is still current.
     */
    public static final int REFRESH = 1; //下拉刷新

    public static final int LOAD_MORE = 2; //上拉加载更多

    public static final int WAIT = 0; //空闲状态

    private SwipeRecyclerView mResultList;

    private SearchResultAdapter mResultAdapter;

    // 每一页展示10条数据
    private int mPageSize = 10;

    /**
     * Created in initView and stopped in onDestroy; every list request goes through it.
     */
    private RequestQueue mQueue;

    private Context mContext;

    // 数据是否正在加载中
    private boolean isLoadingMore = false;

    // 下一次请求的页码
    private int m_pageNum = 1;

    /**
     * Gesture owning the request in flight; onRefresh or onLoadMore sets it just before sending,
     * and it goes back to WAIT once a matching reply or error has been handled.
     */
    private int m_mode = WAIT;

    private String mKeywords;

    /**
     * Holds the page most recently received; the adapter is first built around this list, and each
     * successful reply replaces the reference with the new page's list.
     */
    private List<SearchResult> mSearchNewsList = new ArrayList<SearchResult>();

    private LinearLayout mBack;

    private TextView mTitle;

    /**
     * Order matters: the keyword must be read before initView puts it in the title, the views must
     * exist before initListener attaches to them, and onRefresh needs the request queue made in
     * initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_layout);
        mContext = this;
        initData();
        initView();
        initListener();
        this.onRefresh();
    }

    private void initData() {
        mKeywords = getIntent().getStringExtra("mKeyWords");
    }

    private void initView() {
        // The overlay stays up until the first reply or error arrives, or until onRefresh finds no
        // network.
        CustomLoadView.getInstance(mContext).showProgress();
        mQueue = Volley.newRequestQueue(this.mContext);
        mBack = (LinearLayout) findViewById(R.id.head_back_layout);
        mTitle = (TextView) findViewById(R.id.head_title);
        mTitle.setText(mKeywords);
        this.mResultList = (SwipeRecyclerView) this.findViewById(R.id.listview_search_result);
        this.mResultAdapter = new SearchResultAdapter(SearchResultActivity.this.mContext, mSearchNewsList);
        this.mResultList.setAdapter(this.mResultAdapter);
        this.mResultList.setEnabled(false);
    }

    private void initListener() {
        this.mResultList.setOnRefreshListener(this);
        this.mResultList.setOnLoadMoreListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are sent once the activity
        // is gone.
        mQueue.stop();
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // Without a connection nothing is sent and m_mode is left as it was; the spinner and the
        // startup overlay are still cleared so the screen does not stay in a loading state.
        if (!NetStateConect.hasNetWorkConection(this)) {
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
            mResultList.setRefresh(false);
            CustomLoadView.getInstance(mContext).dismissProgress();
        } else {
            // Page numbering restarts at 1; m_pageNum only advances when a reply brings back at
            // least one item.
            m_mode = REFRESH;
            m_pageNum = 1;
            requestNewsData(m_pageNum);
        }
    }


    /**
     * 请求列表数据
     *
     * @param pageNum
     */
    private void requestNewsData(int pageNum) {
        // The query is made of fixed parameters plus page size, keyword and page number; for
        // example, the first refresh asks for pageNo 1 with pageSize 10.
        String REQUEST_URL = "http://203.0.113.10/inter/xiongAnPageNews";

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("siteIdXml", "11325");
        param.put("pageSize", String.valueOf(mPageSize));
        param.put("keyWord", mKeywords);
        param.put("pageNo", String.valueOf(pageNum));
        // Captured now because m_mode may change before the reply arrives; both listeners compare
        // this copy with the current value.
        final int mode = m_mode;

        JsonObjectRequest listNewsRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, param,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply whose gesture was overtaken by a later one (a pull during a
                        // load-more) is dropped; the later request's reply does the work.
                        if (mode != m_mode) {
                            return;
                        }
                        // From here the reply is accepted, so every loading indicator is cleared
                        // before parsing, whatever the outcome.
                        mResultList.setRefresh(false);
                        isLoadingMore = false;
                        CustomLoadView.getInstance(mContext).dismissProgress();

                        // The JSON is turned back into text and mapped onto SearchResultBean with
                        // Gson; success is signalled by the string code "200" in the body.
                        SearchResultBean message = new Gson().fromJson(response.toString(), SearchResultBean.class);

                        if (("200").equals(message.getCode())) {
                            // The new page replaces mSearchNewsList; a null or empty page leaves
                            // the rows on screen unchanged, and on a load-more it switches to the
                            // empty footer to show there is nothing further.
                            mSearchNewsList = message.getContent().getResult();
                            if (mSearchNewsList == null || mSearchNewsList.size() <= 0) {
                                showToast(mContext.getResources().getString(R.string.no_content_tips));
                                if (m_mode == LOAD_MORE) {
                                    mResultList.toggleEmptyFooter(true);
                                    mResultList.toggleLoadFooter(false);
                                }
                            } else {
                                mResultAdapter.setKeyWords(mKeywords);
                                // A refresh empties the adapter's old list and then points the
                                // adapter at the new page; a load-more appends the page to the
                                // adapter's own list in place, so earlier pages stay.
                                if (m_mode == REFRESH) {
                                    mResultAdapter.clearData();
                                    mResultAdapter.setItemList(mSearchNewsList);
                                } else if (m_mode == LOAD_MORE) {
                                    List<SearchResult> newList = mResultAdapter.getItemList();
                                    newList.addAll(mSearchNewsList);
                                    mResultAdapter.setItemList(newList);
                                }

                                if (m_mode == REFRESH) {
                                    // Only a refresh sets the footers from the page size: with
                                    // mPageSize 10, a first page of 7 items shows the empty footer
                                    // and hides the load footer, while a page of 10 keeps the load
                                    // footer so another page can be requested.
                                    mResultList.toggleEmptyFooter(mSearchNewsList.size() < mPageSize);
                                    mResultList.toggleLoadFooter(mSearchNewsList.size() < mPageSize ? false : true);
                                    mResultList.scrollToPosition(0);
                                }
                                mResultAdapter.notifyDataSetChanged();
                                // After page 1 is shown this becomes 2, the page onLoadMore asks
                                // for next.
                                m_pageNum += 1;
                            }
                        } else {
                            // Any other code is shown to the user as it is, and a load-more again
                            // ends on the empty footer.
                            showToast(message.getCode());
                            if (m_mode == LOAD_MORE) {
                                mResultList.toggleEmptyFooter(true);
                                mResultList.toggleLoadFooter(false);
                            }
                        }
                        // Going back to WAIT also means any other reply still in flight no longer
                        // matches and is ignored.
                        m_mode = WAIT;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (mode != m_mode) {
                            return;
                        }
                        mResultList.setRefresh(false);
                        isLoadingMore = false;
                        CustomLoadView.getInstance(mContext).dismissProgress();

                        // Every error shows the same generic message; a failed load-more turns to
                        // the empty footer, while a failed refresh keeps the current rows.
                        SearchResultActivity.this.showToast(mContext.getResources().getString(R.string.data_error_tips));
                        if (m_mode == LOAD_MORE) {
                            mResultList.toggleEmptyFooter(true);
                            mResultList.toggleLoadFooter(false);
                        }
                        m_mode = WAIT;
                    }
                }, false);

        mQueue.add(listNewsRequest);
    }


    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // isLoadingMore blocks repeated bottom-of-list callbacks while one page is pending; only
        // the reply and error handlers clear it.
        if (!this.isLoadingMore) {
            if (!NetStateConect.hasNetWorkConection(this)) {
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                // Without a connection the empty footer replaces the loading footer, and
                // isLoadingMore stays false so a later scroll can try again.
                mResultList.setRefresh(false);
                mResultList.toggleEmptyFooter(true);
                mResultList.toggleLoadFooter(false);
            } else {
                isLoadingMore = true;
                // Setting m_mode here means any refresh reply still outstanding no longer matches
                // and will be dropped.
                m_mode = LOAD_MORE;
                mResultList.setRefresh(false);
                mResultList.toggleEmptyFooter(false);
                mResultList.toggleLoadFooter(true);
                requestNewsData(m_pageNum);
            }
        }
    }
}
