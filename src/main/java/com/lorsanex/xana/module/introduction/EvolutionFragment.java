/*
 * Shows a paged list of nodes for one section in a pull-to-refresh SwipeRecyclerView, with a
 * header image loaded through Glide. The host must hand in the section and a Volley queue before
 * the view is built. onCreateView then calls onRefresh, which resets to page 1, while onLoadMore
 * asks for the current page number. Both go through requestData, whose callback replaces or
 * appends the adapter's list, sets the footers and advances m_pageNum. The fields m_mode,
 * m_pageNum, isLoadingMore and isFistLoading are shared between these triggers and the callbacks,
 * and they decide which answers are kept and when the progress dialog closes.
 */
package com.lorsanex.xana.module.introduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.module.introduction.adapter.EvolutionAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.net.NetStateConect;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 进化历程
 */
public class EvolutionFragment extends BaseSectionFragment implements View.OnClickListener,
        SwipeRecyclerView.OnLoadMoreListener,SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values of m_mode: WAIT before any request, REFRESH while page 1 is being reloaded, LOAD_MORE
     * while the next page is fetched.
     */
    public static final int WAIT = 0;
    public static final int REFRESH = 1;
    public static final int LOAD_MORE = 2;
    public EvolutionFragment newsFragment;
    private RequestQueue mQueue;
    private TrendColumnData mSection;
    private View horizLine;
    //this params is to decide load more or refresh
    private int m_pageNum = 1;
    /**
     * Items asked for per page; a refresh answer shorter than this means there is no further page.
     */
    private int mPageSize = 15;
    private int m_mode = WAIT;
    private String url;
    private Context mContext;
    private View mView;
    private SwipeRecyclerView mList;
    private EvolutionAdapter mAdapter;
    private List<NewsContentSection> listItems = new ArrayList<NewsContentSection>();
    private CustomLoadView mLoading;
    private RelativeLayout noContent;
    private ImageView ivBackgroud;
    /**
     * True while the full-screen CustomLoadView progress is showing; whichever path ends the load
     * first clears it and dismisses the dialog once.
     */
    private boolean isFistLoading = false;
    /**
     * Keeps onLoadMore from sending a second request while one is in flight; every callback resets
     * it.
     */
    private boolean isLoadingMore = false;

    private ImageView mReLoad;

    private LinearLayout mBgLayout;

    /**
     * Must be called before the view is created, since requestData builds its URL from the
     * section's option id.
     */
    public void setNewsHomeChannelBean(TrendColumnData _mSection) {
        this.mSection = _mSection;
    }

    /**
     * Returns the fragment cached in this object's newsFragment field, creating it on the first
     * call; the returned fragment is a different instance from the one the call is made on.
     */
    public EvolutionFragment init() {
        if (newsFragment == null) {
            newsFragment = new EvolutionFragment();
        }
        return newsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view built earlier is reused, but it is first removed from its old parent, because a
        // view can have only one parent and the container adds it again.
        if (mView != null) {
            if (mView.getParent() != null) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.fragment_evolution_layout, null);
        ivBackgroud = (ImageView) mView.findViewById(R.id.evolution_bg);
        horizLine = mView.findViewById(R.id.evolution_horiz_line);
        noContent = (RelativeLayout)mView.findViewById(R.id.no_content);
        mReLoad = (ImageView)mView.findViewById(R.id.reload);
        mList = (SwipeRecyclerView) mView.findViewById(R.id.evolution_dispath_list);
        mAdapter = new EvolutionAdapter(mContext,listItems,this);
        mList.setAdapter(mAdapter);

        mReLoad.setOnClickListener(this);
        mList.setOnRefreshListener(this);
        mList.setOnLoadMoreListener(this);
        // A page the fragment manager restores after a recreation never got its section and
        // queue, and SceneFragment builds new pages for its pager, so that one loads nothing.
        if (mSection == null) {
            return mView;
        }

        // Set before the progress is shown and onRefresh runs, so the first answer, error or
        // no-network path dismisses that progress.
        isFistLoading = true;
        CustomLoadView.getInstance(getActivity()).showProgress(" ");

        String bgUrl = "http://www.portal.example/info/mobile0101/images/history-bg.jpg";

        GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(bgUrl))
                .placeholder(R.mipmap.news_banner_default_image)
                .into(ivBackgroud);

        mBgLayout = (LinearLayout)mView.findViewById(R.id.news_top_layout);
        // Drawable alpha runs from 0 to 255, so 83 leaves the top layout's background mostly
        // see-through.
        mBgLayout.getBackground().setAlpha(83);

        onRefresh();

        return mView;
    }

    /**
     * Wraps the URL with an Authorization header for Glide and returns null for a null or empty
     * URL.
     */
    public GlideUrl getHeaderUrl(String url){
        GlideUrl glideUrl = null;
        if (!TextUtils.isEmpty(url)){
            glideUrl =  new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "AUTHORIZATION_TOKEN_PLACEHOLDER")
                    .build());
        }
        return glideUrl;
    }

    @Override
    public void onRefresh() {
        // Without a connection the refresh ends at once: the spinner stops, the first-load
        // progress closes, and the no-content view appears only when nothing is listed yet, so
        // items already shown stay visible.
        if(!NetStateConect.hasNetWorkConection(mContext)) {
            ToastUtil.showToast(R.string.net_error,Toast.LENGTH_LONG);
            mList.setRefresh(false);
            if(isFistLoading) {
                isFistLoading = false;
                CustomLoadView.getInstance(getActivity()).dismissProgress();
            }

            if(listItems.size() ==0){
                noContent.setVisibility(View.VISIBLE);
            }
            return;
        }
        noContent.setVisibility(View.GONE);


        // Setting REFRESH and page 1 before sending means any load-more answer still in flight no
        // longer matches, and the response guard drops it.
        m_mode = REFRESH;
        m_pageNum = 1;
        requestData(m_pageNum);
    }

    @Override
    public void onLoadMore() {
        // m_pageNum already points at the next unseen page because each non-empty answer
        // increments it; after a refresh that returned 15 items it is 2.
        if(!isLoadingMore) {
            isLoadingMore = true;
            if(!NetStateConect.hasNetWorkConection(mContext)) {
                ToastUtil.showToast(R.string.net_error,Toast.LENGTH_LONG);
                isLoadingMore = false;
                mList.setRefresh(false);
                // With no network the empty footer replaces the load footer, so the list end stops
                // showing a spinner.
                mList.toggleEmptyFooter(true);
                mList.toggleLoadFooter(false);
                return;
            }
            mList.setRefresh(false);
            mList.toggleEmptyFooter(false);
            mList.toggleLoadFooter(true);
            m_mode = LOAD_MORE;
            requestData(m_pageNum);
        }
    }

    /**
     * Builds a GET for page num with mPageSize items, for example page 2 gives
     * "...&pgnum=2&cnt=15&orderby=1", and adds it to mQueue, so setNetQuene must have been called
     * first.
     */
    private void requestData(final int num) {

        String REQUEST_URL = "http://api.newsfeed.example/nodeart/page?nid=" + mSection.getOptionId();
        REQUEST_URL += String.format("&pgnum=%d&cnt=%d&orderby=%d",
                num, mPageSize,1);

        // The mode is copied into a final local so the callback can compare the mode at send time
        // with the mode current when the answer arrives.
        final int mode = m_mode;
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET,REQUEST_URL,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Reset before the stale-answer check so that a dropped answer still lets
                        // the next load-more start.
                        isLoadingMore = false;
                        // An answer asked in another mode or for another page than the one now
                        // awaited, such as a later page that comes back after a refresh restarted
                        // from page 1, is dropped.
                        if (mode != m_mode || num != m_pageNum) {
                            return;
                        }
                        mList.setRefresh(false);
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        if(isFistLoading) {
                            isFistLoading = false;
                            CustomLoadView.getInstance(getActivity()).dismissProgress();
                        }
                        if(message.getStatus()==0&&message.getData()!=null&&message.getData().getList()!=null){
                            horizLine.setVisibility(View.VISIBLE);
                            // listItems now holds only the page just received, so the size checks
                            // that follow look at that page and not at the whole list.
                            listItems = message.getData().getList();
                            if(listItems!=null&&listItems.size()>0){
                                // REFRESH replaces the adapter's list with the new page; LOAD_MORE
                                // appends the page to the list the adapter already holds.
                                if(m_mode==REFRESH){
                                    mAdapter.setItemList(listItems);
                                } else if(m_mode==LOAD_MORE){
                                    List<NewsContentSection> newList = mAdapter.getItemList();
                                    newList.addAll(listItems);
                                    mAdapter.setItemList(newList);
                                }
                                // Only a refresh sets the footers: a full page of 15 shows the
                                // load footer and a shorter page shows the empty footer. A
                                // non-empty load-more page leaves the footers as they are, and
                                // only an empty or failed load-more ends paging.
                                if(m_mode==REFRESH){
                                    //每页15条
                                    mList.toggleEmptyFooter(listItems.size() < mPageSize);
                                    mList.toggleLoadFooter(listItems.size() < mPageSize ? false : true);
                                }
                                mAdapter.notifyDataSetChanged();
                                // Advanced only after a non-empty page: a refresh leaves it at 2,
                                // and a load-more of page 2 makes it 3.
                                m_pageNum++;
                            } else {
                                if(m_mode==LOAD_MORE){
                                    mList.toggleEmptyFooter(true);
                                    mList.toggleLoadFooter(false);
                                }
                            }
                        } else {
                            // A non-zero status or missing data ends paging in load-more mode, and
                            // the no-content view shows only if listItems is empty.
                            if(m_mode==LOAD_MORE){
                                mList.toggleEmptyFooter(true);
                                mList.toggleLoadFooter(false);
                            }
                            if(listItems!=null&&listItems.size()==0){
                                noContent.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On any Volley error every loading state is cleared and the divider is hidden;
                // items already listed stay.
                isLoadingMore = false;
                mList.setRefresh(false);
                mList.toggleLoadFooter(false);
                horizLine.setVisibility(View.GONE);
                if(isFistLoading) {
                    isFistLoading = false;
                    CustomLoadView.getInstance(getActivity()).dismissProgress();
                }
                if(listItems!=null&&listItems.size()==0){
                    noContent.setVisibility(View.VISIBLE);
                }
            }
        },false);

        mQueue.add(listRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null by reflection
            // after detach; if the field is absent or cannot be written, the failure is rethrown
            // as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reload:
                // Reload from the no-content view shows the progress again and sets the flag so
                // the result dismisses it.
                isFistLoading = true;
                CustomLoadView.getInstance(getActivity()).showProgress(" ");
                onRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * Volley queue that requestData adds to; it must be set before the view is created.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
