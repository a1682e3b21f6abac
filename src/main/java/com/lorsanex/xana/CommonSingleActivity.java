/*
 * Shows one channel's articles as a paged, pull-to-refresh list, with the row adapter chosen by
 * the "type" extra. onCreate reads the title, channel id and type, builds the views, then calls
 * onRefresh to load page one. Reaching the end of the list calls onLoadMore for the next page.
 * Both go through loadData, which fetches pgnum=mPageNo with Volley and, on success, either
 * replaces (page one) or extends the shared ContentSections list and advances mPageNo. For the
 * MECHANISM type, each load also runs loadColumnData, which stores the fetched column nodes in the
 * static nodes field.
 */
package com.lorsanex.xana;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.governmentService.adapter.CommonSingleAdapter;
import com.lorsanex.xana.module.governmentService.adapter.LeaderAdapter;
import com.lorsanex.xana.module.governmentService.adapter.MechanismAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.RecyclerWrapAdapter;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommonSingleActivity extends BaseActivity implements View.OnClickListener,
        SwipeRecyclerView.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    private String acTitle;
    private String channelAddress;

    /**
     * Values of the "type" extra: initView maps NO_COMMENT, MECHANISM and LEADER to their own
     * adapters, and any other value, NORMAL included, to the default CommonSingleAdapter.
     */
    public static final int MECHANISM = 3;
    public static final String MECHANISM_URL = "http://feed.example/nodup/nodupdate?name=xiongan&spid=11171059&version=0";
    public static final int LEADER = 5;
    public static final int NORMAL = 1;
    public static final int NO_COMMENT = 2;
    private int type;

    /**
     * Static, so the column nodes are shared by every instance and outlive this screen;
     * loadColumnData overwrites them only when a reply carries a non-null list.
     */
    public static ArrayList<TrendColumnData> nodes;
    private static final int MPAGESTART = 1;
    private static final int MPAGESIZE = 10;
    /**
     * Next page to request; onRefresh resets it to 1, and only a non-empty successful reply moves
     * it on, so a failed or empty page is asked for again on the next load.
     */
    private int mPageNo = MPAGESTART;

    private Context mContext;
    private RelativeLayout mBtnBack;
    private RequestQueue mQueue;

    private RecyclerWrapAdapter mAapter;
    private TextView mEmptyView;
    private SwipeRecyclerView mContentListView;

    /**
     * The one list handed to whichever adapter initView builds; loadData clears and refills this
     * same object, and the adapter shows the change after notifyDataSetChanged.
     */
    private List<NewsContentSection> ContentSections = new ArrayList<NewsContentSection>();
    /**
     * Set while a load-more request is in flight, so repeated end-of-list callbacks do not queue
     * duplicate requests for the same page; both reply listeners in loadData clear it.
     */
    private boolean mIsLoadingMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_common_single);
        Intent intent = getIntent();
        acTitle = intent.getStringExtra("acTitle");
        channelAddress = intent.getStringExtra("channelAddress");
        // A missing extra falls back to NORMAL, which gives the default adapter.
        type = intent.getIntExtra("type", NORMAL);
        initView();
        initListener();
        // Starts the first load at once, so the list fills without a pull gesture.
        onRefresh();
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText(acTitle);
        mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        mContentListView = (SwipeRecyclerView) findViewById(R.id.common_listview);
        mEmptyView = (TextView) findViewById(R.id.information_empty_view);

        if (type == NO_COMMENT) {
            mAapter = new CommonSingleAdapter(ContentSections, mContext, false);
        } else if (type == MECHANISM) {
            mAapter = new MechanismAdapter(ContentSections, mContext);
        } else if (type == LEADER) {
            mAapter = new LeaderAdapter(ContentSections, mContext);
        } else {
            mAapter = new CommonSingleAdapter(ContentSections, mContext);
        }
        mContentListView.setAdapter(mAapter);
        mQueue = Volley.newRequestQueue(this);
    }

    private void initListener() {
        mBtnBack.setOnClickListener(this);
        mContentListView.setOnLoadMoreListener(this);
        mContentListView.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Switches the spinner on only when it is off, so a refresh from the user's pull and the
        // one called from onCreate end in the same state.
        if (!mContentListView.isRefreshing()) {
            mContentListView.setRefreshing(true);
        }
        // Going back to page one makes loadData's reply clear the old rows before adding the new
        // ones.
        mPageNo = MPAGESTART;
        loadData();
        if (type == MECHANISM)
            loadColumnData();
    }

    private void loadColumnData() {
        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET,
                MECHANISM_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                        if (message.getNodes() != null) {
                            nodes = message.getNodes();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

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
        mQueue.add(columnRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // For example, while page 2 is still loading a second callback is ignored; once a listener
        // resets the flag, the next callback asks for mPageNo, which a successful page-2 reply has
        // already set to 3.
        if (!mIsLoadingMore) {
            mIsLoadingMore = true;
            // The loading footer replaces any "no more" footer while the request runs.
            mContentListView.toggleLoadFooter(true);
            mContentListView.toggleEmptyFooter(false);
            loadData();
            if (type == MECHANISM)
                loadColumnData();
        }
    }

    private void loadData() {
        // The query always sends orderby=1 and cnt=10 with the current page, so with no failures
        // the third load-more asks for pgnum=4.
        String REQUEST_URL = "http://feed.example/nodeart/page?" +
                "nid=" + channelAddress + String.format(
                "&orderby=%d&pgnum=%d&cnt=%d",
                1, mPageNo, MPAGESIZE);
        // The reply works on the page it asked for: a refresh may have reset mPageNo meanwhile.
        final int pageNo = mPageNo;

        JsonObjectRequest pageRequest = new JsonObjectRequest(Request.Method.GET,
                REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mContentListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(response.toString(),
                                NewsContentData.class);
                        // A reply counts as data only with status 0 and a list; otherwise the
                        // empty footer is shown and the rows stay as they were.
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            List<NewsContentSection> list = message.getData().getList();
                            // Undoes the GONE set earlier when page one came back empty or failed.
                            mContentListView.setVisibility(View.VISIBLE);
                            if (list != null && list.size() > 0) {
                                int curCount = list.size();
                                if (pageNo == MPAGESTART) {
                                    // Clearing only for page one lets a refresh replace the rows,
                                    // while later pages append to them.
                                    ContentSections.clear();
                                }
                                ContentSections.addAll(message.getData().getList());

                                // The concrete adapter gets the list through its own setItemList,
                                // and which branch runs depends on the type chosen in initView.
                                if (mAapter instanceof CommonSingleAdapter)
                                    ((CommonSingleAdapter) mAapter).setItemList(ContentSections);
                                else if (mAapter instanceof MechanismAdapter)
                                    ((MechanismAdapter) mAapter).setItemList(ContentSections);
                                else if (mAapter instanceof LeaderAdapter)
                                    ((LeaderAdapter) mAapter).setItemList(ContentSections);
                                // A full first page hints at more: 10 rows show the load footer,
                                // while for example 7 rows show the empty footer instead; later
                                // pages leave the footers as onLoadMore set them.
                                if (pageNo == MPAGESTART) {
                                    mContentListView.toggleLoadFooter(curCount >= MPAGESIZE);
                                    mContentListView.toggleEmptyFooter(!(curCount >= MPAGESIZE));
                                    mContentListView.scrollToPosition(0);
                                }
                                mAapter.notifyDataSetChanged();
                                // Advances from the page this reply answered: page 1 sets 2, page
                                // 2 sets 3.
                                mPageNo = pageNo + 1;
                            } else {
                                // An empty list means there are no more rows; on page one the
                                // whole list is swapped for the empty view.
                                ToastUtil.showToast(R.string.no_more);
                                mContentListView.toggleEmptyFooter(true);
                                if (pageNo == MPAGESTART) {
                                    mEmptyView.setVisibility(View.VISIBLE);
                                    mContentListView.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mContentListView.toggleEmptyFooter(true);
                        }

                        // Cleared on every success path so the next onLoadMore can run.
                        mIsLoadingMore = false;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mIsLoadingMore = false;
                        mContentListView.setRefreshing(false);
                        // Only a failed first page hides the list; a failed later page keeps the
                        // rows already shown.
                        if (pageNo == MPAGESTART) {
                            mEmptyView.setVisibility(View.VISIBLE);
                            mContentListView.setVisibility(View.GONE);
                        }
                        // Error kinds other than timeout, network and server show no toast.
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
        mQueue.add(pageRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is this screen's own: its pending replies are dropped and its threads end
        // with the screen.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mQueue.stop();
    }
}
