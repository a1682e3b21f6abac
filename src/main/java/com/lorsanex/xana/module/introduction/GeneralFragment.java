/*
 * Shows an introduction page made of a Glide background image and a pull-to-refresh list of eight
 * items built from two Volley requests. Once a queue is set, onCreateView calls onRefresh, which
 * sends a six-item news request and a two-item video request. Each answer goes to updateView,
 * which files its items into fixed slots of the sections array. updateView hands the eight slots
 * to the adapter only when both answers are in, so the order in which they arrive does not change
 * the list.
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
import com.lorsanex.xana.module.introduction.adapter.GeneralAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GeneralFragment extends BaseSectionFragment implements
        SwipeRefreshLayout.OnRefreshListener{

    private static final String BG_URL = "http://www.portal.example/info/mobile0101/images/intro-bg.jpg";
    /**
     * Item count for the news request; updateView places a news list only when it has exactly this
     * many items.
     */
    private static final int MPAGESIZE = 6;

    /**
     * Single shared instance handed out by getInstance and kept in a static field.
     */
    public static GeneralFragment newsFragment;

    private Context mContext;

    private View mView;
    private ImageView ivBackgroud;
    private SwipeRecyclerView mSwipeListView;
    private GeneralAdapter mAdapter;
    private RequestQueue mQueue;

    /**
     * Backing list passed to GeneralAdapter; updateView refills it from the eight slots.
     */
    private List<NewsContentSection> ContentSectionList = new ArrayList<NewsContentSection>();

    // slots filled by the two responses; the list is published once both halves have arrived
    private NewsContentSection[] sections = new NewsContentSection[8];

    public static GeneralFragment getInstance() {
        if (null == newsFragment) {
            newsFragment = new GeneralFragment();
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

        mView = inflater.inflate(R.layout.fragment_general, container, false);
        initView();
        initListener();
        // A page the fragment manager restores after a recreation never got its queue, and
        // SceneFragment builds new pages for its pager, so that one loads nothing.
        if (mQueue != null) {
            onRefresh();
        }
        return mView;
    }

    /**
     * Must be set before onCreateView for loading to start; downLoadListData adds both requests to
     * this queue.
     */
    public void setNetQuene(RequestQueue netQuene) {
        mQueue = netQuene;
    }

    private void initListener() {
        mSwipeListView.setOnRefreshListener(this);
    }

    private void initView() {
        ivBackgroud = (ImageView)mView.findViewById(R.id.general_bg);
        mSwipeListView = (SwipeRecyclerView) mView.findViewById(R.id.general_swipe_view);

        mAdapter = new GeneralAdapter(ContentSectionList, mContext, GeneralFragment.this);
        mSwipeListView.setAdapter(mAdapter);

        GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(BG_URL))
                .placeholder(R.mipmap.intro_bg)
                .into(ivBackgroud);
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
        // Turns the spinner on for refreshes started from code; a pull gesture already shows it.
        if(!mSwipeListView.isRefreshing()) {
            mSwipeListView.setRefreshing(true);
        }
        downLoadListData();
    }

    // loads two node lists and merges them into one list for the adapter
    private void downLoadListData() {
        // The news request asks for MPAGESIZE (6) items and the video request for the 2 that
        // updateView places, for example "...?nid=11170952&cnt=2".
        String REQUEST_VIDEO_URL = "http://api.newsfeed.example/nodeart/page?nid=11170952";
        REQUEST_VIDEO_URL += String.format("&cnt=%d",2);

        String REQUEST_NEWS_URL = "http://api.newsfeed.example/nodeart/page?nid=11173698";
        REQUEST_NEWS_URL += String.format("&cnt=%d",MPAGESIZE);

        JsonObjectRequest newsRequest = new JsonObjectRequest(Request.Method.GET,REQUEST_NEWS_URL,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each response stops the spinner, so the first of the two answers to
                        // arrive hides it even while the other is still pending.
                        mSwipeListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        // A status of 0 with a non-empty list is passed to updateView; an empty
                        // list only shows a toast.
                        if(message.getStatus() == 0) {
                            if (message.getData() != null && message.getData().getList() != null) {
                                List<NewsContentSection> list = message.getData().getList();
                                if (list != null && list.size() > 0) {
                                    updateView(list);

                                }else {
                                    ToastUtil.showToast(R.string.no_more);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeListView.setRefreshing(false);
                // Timeouts and network errors both show the network toast, server errors show the
                // data toast, and any other state stays silent.
                int state = ErrorUtil.VolleyErrorState(volleyError);
                switch (state){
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
        },false);

        JsonObjectRequest videoRequest = new JsonObjectRequest(Request.Method.GET,REQUEST_VIDEO_URL,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mSwipeListView.setRefreshing(false);
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        if(message.getStatus() == 0) {
                            if (message.getData() != null && message.getData().getList() != null) {
                                List<NewsContentSection> list = message.getData().getList();
                                if (list != null && list.size() > 0) {
                                    updateView(list);
                                }else {
                                    ToastUtil.showToast(R.string.no_more);
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mSwipeListView.setRefreshing(false);
                int state = ErrorUtil.VolleyErrorState(volleyError);
                switch (state){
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
        },false);
        // The two requests run independently and can answer in either order; updateView handles
        // both orders.
        mQueue.add(newsRequest);
        mQueue.add(videoRequest);
    }

    /**
     * Slot layout: a 2-item list fills slots 7 and 4, and a 6-item list fills slots 0 to 3, 5 and
     * 6; a list of any other size fills no slot. Synchronized so two calls cannot interleave while
     * slots are filled and copied.
     */
    private synchronized void updateView(List<NewsContentSection> list){

        if(list.size() == 2){
            sections[7] = list.get(0);
            sections[4] = list.get(1);
        }else if(list.size() == 6){
            sections[0] = list.get(0);
            sections[1] = list.get(1);
            sections[2] = list.get(2);
            sections[3] = list.get(3);

            sections[5] = list.get(4);
            sections[6] = list.get(5);
        }

        // Both halves must be in, since slot 0 comes only from the news list and slot 4 only from
        // the video list. For example, news arriving first fills 0–3, 5 and 6 and returns here;
        // the video answer then fills 7 and 4, and the list is built as news 1–4, video 2, news
        // 5–6, video 1.
        if(sections[0] == null || sections[4] == null){
            return;
        }
        // A second refresh would append to the eight items already shown, so the list is cleared
        // first to keep it at eight.
        if(ContentSectionList.size() >= 8){
            ContentSectionList.clear();
        }
        for(int i = 0; i < sections.length ; i++){
            ContentSectionList.add(sections[i]);
            // Slots are emptied after copying so the next refresh again waits for both answers.
            sections[i] = null;
        }

        // The adapter gets the list only when it holds exactly eight items.
        if(ContentSectionList.size() == 8){
            mAdapter.setItemList(ContentSectionList);
            mAdapter.notifyDataSetChanged();
        }
    }

}
