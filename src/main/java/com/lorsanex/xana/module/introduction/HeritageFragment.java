/*
 * Shows one section's paged article list under a background image, fetching pages of 20 through a
 * Volley queue the host supplies. The first view creation and each swipe refresh reset to page 1
 * in REFRESH mode, and scrolling to the end sends a LOAD_MORE request for the current page number.
 * Each request records its mode and page, so an answer that no longer matches is dropped before
 * onResponse sees it. onResponse replaces or appends the adapter's items and moves the page
 * counter on only when items arrived. setNewsHomeChannelBean and setNetQuene must be called before
 * the view is created, because the first request reads both.
 */
package com.lorsanex.xana.module.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.HistoricalImprintAdapter;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class HeritageFragment extends BaseSectionFragment implements
        SwipeRecyclerView.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, IMarkedListener<JSONObject>, Response.ErrorListener {

    /**
     * getInstance hands out this single shared instance; it is created on first use and never
     * cleared.
     */
    private static HeritageFragment m_instance;
    /**
     * Static, so every instance of this class shares one page position; it holds the next page to
     * ask for.
     */
    private static int m_pageNum;
    /**
     * Sent as cnt in each URL; onResponse compares the page size with the literal 20, which
     * matches this value.
     */
    private static int m_pageSize;


    private TrendColumnData m_section;
    private View m_view;
    private ImageView m_bg;
    private SwipeRecyclerView m_contentTable;
    private HistoricalImprintAdapter m_adapter;
    private RelativeLayout m_emptyView;
    private ImageView m_btnReload;

    private boolean m_isLoadingMore = false;
    /**
     * True from initData until the first response, error or offline refresh, whichever comes
     * first; that event dismisses the CustomLoadView progress.
     */
    private Boolean m_isFistLoading = false;
    /**
     * Starts at WAIT (0); onRefresh and onLoadMore set it before each request, and onResponse uses
     * it to choose between replacing and appending.
     */
    private int m_mode = 0;
    public static final int WAIT = 0;
    public static final int REFRESH = 1;
    public static final int LOAD_MORE = 2;

    private RequestQueue m_queue;
    /**
     * Given to the adapter at creation. onResponse later points it at each page's list, so after a
     * response it holds only the latest page, and the empty-view checks test that page.
     */
    private List<NewsContentSection> m_contentItems = new ArrayList<>();
    private Context m_context;

    static {
        m_pageNum = 1;
        m_pageSize = 20;
    }

    public static HeritageFragment getInstance(){
        if (null == m_instance){
            m_instance = new HeritageFragment();
        }

        return m_instance;
    }

    public void setNewsHomeChannelBean(TrendColumnData section){
        m_section = section;
    }

    public void setNetQuene(RequestQueue netQuene) {
        m_queue = netQuene;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept; when the framework asks again, it is detached from its
        // old parent first, because a view with a parent cannot be added to a new container.
        if (null != m_view){
            ViewGroup p = (ViewGroup) m_view.getParent();
            if (null != p){
                p.removeView(m_view);
            }
        }
        else {
            // Inflated with a null root, so the layout's root parameters are not resolved against
            // container; this branch alone runs setup and the first load.
            m_view = inflater.inflate(R.layout.fragment_heritage, null);

            initView();
            initListener();
            initData();
        }

        return m_view;
    }

    private void initView() {
        m_bg = (ImageView)m_view.findViewById(R.id.bg);
        m_contentTable = (SwipeRecyclerView) m_view.findViewById(R.id.content_table);
        m_emptyView = (RelativeLayout)m_view.findViewById(R.id.no_content);
        m_adapter = new HistoricalImprintAdapter(m_contentItems, m_context, this);
        m_contentTable.setAdapter(m_adapter);
        m_btnReload = (ImageView)m_view.findViewById(R.id.reload);

        String imgUrl = "http://www.portal.example/info/mobile0101/images/humanity-bg.jpg";
        GlideApp.with(m_context.getApplicationContext())
                .load(imgUrl)
                .placeholder(R.mipmap.bookstore_bg)
                .error(R.mipmap.bookstore_bg)
                .into(m_bg);
    }

    private void initListener() {
        m_btnReload.setOnClickListener(this);
        m_contentTable.setOnLoadMoreListener(this);
        m_contentTable.setOnRefreshListener(this);
    }

    private void initData() {
        m_isFistLoading = true;
        onRefresh();
    }

    /**
     * For page 3 the query ends in "&pgnum=3&cnt=20&orderby=1"; m_section must be set or this line
     * throws.
     */
    private void loadDataRequest(final int pageNum){
        String REQUEST_URL = "http://api.portal.example/nodeart/page?nid=" + m_section.getOptionId() +
                String.format("&pgnum=%d&cnt=%d&orderby=%d", pageNum, m_pageSize, 1);

        // The mode at send time is captured so the listener can tell whether this answer is still
        // the one being waited for.
        final int mode = m_mode;
        JsonObjectRequest r = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An answer asked in another mode or for another page than the one now awaited,
                // such as a later page that comes back after a refresh restarted from page 1, is
                // dropped.
                if (mode != m_mode || pageNum != m_pageNum) {
                    m_isLoadingMore = false;
                    return;
                }
                HeritageFragment.this.onResponse(response);
            }
        }, this, false);

        // m_queue comes only from setNetQuene.
        m_queue.add(r);
    }

    @Override
    public void onResponse(JSONObject response) {
        m_isLoadingMore = false;
        m_contentTable.setRefresh(false);

        Gson gson = new Gson();
        NewsContentData message = gson.fromJson(response.toString(), NewsContentData.class);

        if (m_isFistLoading){
            m_isFistLoading = false;
            CustomLoadView.getInstance(getActivity()).dismissProgress();
        }

        if((message.getStatus() == 0) && message.getData() != null && message.getData().getList() != null){
            m_contentItems = message.getData().getList();
            if(m_contentItems != null && m_contentItems.size() > 0){
                // REFRESH replaces the adapter's items with this page; LOAD_MORE appends this page
                // to the adapter's current list.
                if (m_mode == REFRESH){
                    m_adapter.setItemList(m_contentItems);
                }
                else if (m_mode == LOAD_MORE){
                    List<NewsContentSection> newList = m_adapter.getItemList();
                    newList.addAll(m_contentItems);
                    m_adapter.setItemList(newList);
                }

                // After a refresh the footers show whether more may follow: 12 items gives the
                // empty footer and no load footer, while a full 20 shows the load footer so
                // scrolling can fetch page 2.
                if (m_mode == REFRESH){
                    m_contentTable.toggleEmptyFooter(m_contentItems.size() < 20 ? true : false);
                    m_contentTable.toggleLoadFooter(m_contentItems.size() < 20 ? false : true);
                }

                m_adapter.notifyDataSetChanged();
                // A refresh that returns items leaves the counter at 2, so the next load-more asks
                // for page 2; an empty page leaves it unchanged.
                ++m_pageNum;
            }
            else {
                // An empty page during load-more means the end was reached, so the empty footer
                // replaces the load footer.
                if (m_mode == LOAD_MORE){
                    m_contentTable.toggleEmptyFooter(true);
                    m_contentTable.toggleLoadFooter(false);
                }
            }
        }
        else {
            if (m_mode == LOAD_MORE){
                m_contentTable.toggleEmptyFooter(true);
                m_contentTable.toggleLoadFooter(false);
            }

            // In this branch m_contentItems was not reassigned, so the check tests the list from
            // the last successful page.
            if (m_contentItems != null && m_contentItems.size() == 0){
                m_emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // The loading footer is hidden; the empty footer is left as it was.
        m_isLoadingMore = false;
        m_contentTable.setRefresh(false);
        m_contentTable.toggleLoadFooter(false);

        if (m_isFistLoading){
            m_isFistLoading = false;
            CustomLoadView.getInstance(getActivity()).dismissProgress();
        }

        if (m_contentItems != null && m_contentItems.size() == 0){
            m_emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(Object dynamicTag, Map<String, Object> response) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.reload:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Offline, no request is sent: a toast is shown, the spinner stops, and the empty view
        // appears only if nothing is loaded.
        if (!NetStateConect.hasNetWorkConection(m_context)){
            ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
            m_contentTable.setRefresh(false);
            if (m_isFistLoading){
                m_isFistLoading = false;
                CustomLoadView.getInstance(getActivity()).dismissProgress();
            }

            if (m_contentItems.size() == 0){
                m_emptyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            m_emptyView.setVisibility(View.GONE);
            m_mode = REFRESH;
            // Resetting the counter before sending makes any load-more answer still in flight fail
            // the page check and be dropped.
            m_pageNum = 1;
            loadDataRequest(m_pageNum);
        }
    }

    @Override
    public void onLoadMore() {
        // The flag blocks overlapping load-more calls until a response or error clears it; the
        // offline branch clears it at once.
        if (!m_isLoadingMore){
            m_isLoadingMore = true;

            // The empty footer is shown offline so the list stops offering more.
            if (!NetStateConect.hasNetWorkConection(m_context)){
                ToastUtil.showToast(R.string.net_error, Toast.LENGTH_LONG);
                m_isLoadingMore = false;
                m_contentTable.setRefresh(false);
                m_contentTable.toggleEmptyFooter(true);
                m_contentTable.toggleLoadFooter(false);
            }
            else {
                m_contentTable.setRefresh(false);
                m_contentTable.toggleEmptyFooter(false);
                m_contentTable.toggleLoadFooter(true);

                m_mode = LOAD_MORE;
                // Asks for the page that the last successful response advanced the counter to.
                loadDataRequest(m_pageNum);
            }
        }
    }
}
