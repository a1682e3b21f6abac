/*
 * Loads one page of sections for a channel over Volley. It picks a few of them by their attr code
 * into the list that TopNewsAdapter shows, and sets the header image through Glide. Creating the
 * view calls onRefresh, which shows the swipe spinner and calls downLoadListData. The response
 * callback parses the JSON with Gson and hands the list to updateView. Every request is tagged
 * with this fragment so onDestroy can cancel it.
 */
package com.lorsanex.xana.module.MillenniumPlan;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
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
import com.lorsanex.xana.module.MillenniumPlan.adapter.TopNewsAdapter;
import com.lorsanex.xana.module.dynamic.fragment.BaseSectionFragment;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.FileUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment that shows a short top-news list over a background image. The host calls
 * setNetQuene before the view is created, because onCreateView starts a load at once and
 * downLoadListData adds the request to mQueue; a page the system recreates takes its own queue.
 */
public class TopNewsFragment extends BaseSectionFragment implements SwipeRefreshLayout.OnRefreshListener{
    private View layoutView;
    private RequestQueue mQueue;
    /**
     * Set only when onCreate had to build a queue; it marks the one queue this page may stop,
     * while mQueue may belong to the host.
     */
    private RequestQueue mOwnQueue;
    private SwipeRecyclerView mTopListView;
    private  TopNewsAdapter mAdapter;
    private static final int MPAGESIZE = 10;
    private TrendColumnData mSection;
    /**
     * Shared by reference with mAdapter: updateView clears and refills this same instance, so
     * replacing it with a new list would leave the adapter showing the old one.
     */
    private List<NewsContentSection> ContentSectionList = new ArrayList<>();
    private ImageView ivBackgroud;
    private LinearLayout mBgLayout;
    /**
     * Picks made by updateView, reset to null at the start of each pass so a section from an older
     * response never lingers.
     */
    private NewsContentSection topNewsScction;
    private NewsContentSection backGroundScction;
    private NewsContentSection videoScction;
    /**
     * Fills mSection directly. init stores the section in the arguments Bundle instead, and
     * onCreate reads it back from there.
     */
    public void  setNewsHomeChannelBean(TrendColumnData section){
        mSection  = section;
    }
    /**
     * Puts the section in the arguments Bundle, which the framework keeps across recreation, and
     * returns this so it can follow the constructor, as in new TopNewsFragment().init(section).
     */
    public TopNewsFragment init(TrendColumnData section){
        Bundle args = new Bundle();
        args.putSerializable("section", section);
        this.setArguments(args);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSection = (TrendColumnData) getArguments().getSerializable("section");
        }
        // Recreated by the system, the page got no queue from its host: it takes its own, stopped
        // in onDestroy.
        if (mQueue == null) {
            mOwnQueue = mQueue = Volley.newRequestQueue(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView reads mContext when it builds the adapter, so this must come first.
        mContext = getActivity();
        layoutView = inflater.inflate(R.layout.fragment_top_layout, container, false);
        initView();
        initListener();
        // Starts the first load at once, so mSection and mQueue must already be set, either
        // through init and onCreate or by the host.
        onRefresh();
        return layoutView;
    }
    private void initView() {
        mTopListView  = (SwipeRecyclerView) layoutView.findViewById(R.id.top_list_view);
        mAdapter = new TopNewsAdapter(ContentSectionList,mContext,this);
        mTopListView.setAdapter(mAdapter);
        ivBackgroud = (ImageView) layoutView.findViewById(R.id.top_bg);
        mBgLayout = (LinearLayout) layoutView.findViewById(R.id.news_top_layout);
        mBgLayout.getBackground().setAlpha(83);
    }

    private void initListener() {
        mTopListView.setOnRefreshListener(this);
    }

    /**
     * 获取接口网络数据
     */
    private void downLoadListData() {
        if(mSection != null){
            // With getOptionId() giving 12 the URL ends in ?nid=12&cnt=10; there is no offset, so
            // every refresh asks for the same first page of MPAGESIZE items.
            String REQUEST_URL = "http://api.example/nodeart/page?nid=" + mSection.getOptionId()+ String.format("&cnt=%d",MPAGESIZE);
            JsonObjectRequest listRequest = new JsonObjectRequest(
                    Request.Method.GET,
                    REQUEST_URL, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The spinner is stopped before parsing, so it clears even when the status is
                    // non-zero and nothing changes on screen.
                    mTopListView.setRefreshing(false);
                    NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                    // Only status 0 with a non-null list updates the page; any other status leaves
                    // the old rows without a message, and an empty list only shows the no_more
                    // toast.
                    if(message.getStatus() == 0 && message.getData().getList() != null){
                        List<NewsContentSection> list = message.getData().getList();
                        if (list != null && list.size() > 0) {
                            updateView(list);
                        }else {
                            ToastUtil.showToast(R.string.no_more);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    TopNewsFragment.this.mTopListView.setRefreshing(false);
                    int status  = ErrorUtil.VolleyErrorState (error);
                    // Timeouts and network faults share net_error, server faults get data_error,
                    // and any other state only stops the spinner.
                    switch (status){
                        case ErrorUtil.STATE_ERROR_TIMEOUT:
                        case ErrorUtil.STATE_ERROR_NETWORK:
                            ToastUtil.showToast(R.string.net_error);
                            break;
                        case ErrorUtil.STATE_ERROR_SERVER:
                            ToastUtil.showToast(R.string.data_error);
                            break;
                    }
                }
            },false);
            // Tagged with this page, so onDestroy can cancel it on the host's shared queue.
            listRequest.setTag(this);
            mQueue.add(listRequest);
        }
    }

    /**
     * Keeps the first section of each of attr 62, 60 and 51 and up to four of attr 63, in response
     * order, and ignores other attrs. Rows then go attr 51, attr 62, then the attr-63 ones. For
     * attrs [63, 62, 63, 60, 51, 63, 63, 63] the rows are 51, 62 and the first four 63s; the fifth
     * 63 is dropped, and the 60 only feeds the background.
     */
    private void updateView( List<NewsContentSection> list ) {
        ContentSectionList.clear();
        topNewsScction = null;
        backGroundScction = null;
        videoScction = null;
        List<NewsContentSection> scctionList = new ArrayList<>();
        for(int i = 0; i<list.size() ; i++){
            NewsContentSection scction  = list.get(i);
            if(scction.getAttr()== 62){//资讯类型
                if(topNewsScction == null){
                    topNewsScction = scction;
                }
            }else if(scction.getAttr()== 60){//频道头条类型
                if(backGroundScction == null){
                    backGroundScction = scction;
                }
            }else if(scction.getAttr() == 51){
                if(videoScction == null){
                    videoScction = scction;
                }
            }else if(scction.getAttr()== 63){//资讯类型
               if(scctionList.size() <4){
                   scctionList.add(scction);
               }
            }
        }
        if(videoScction!= null){
            ContentSectionList.add(videoScction);
        }
        if(topNewsScction != null){
            ContentSectionList.add(topNewsScction);
        }
        ContentSectionList.addAll(scctionList);
        mAdapter.setItemList(ContentSectionList);
        mAdapter.notifyDataSetChanged();
        // The attr-60 section's picture is used when it has one; otherwise, or with no attr-60
        // section, the image comes from FileUtil.loadFileType for the channel id. mSection is
        // non-null here because downLoadListData only sends a request when it is set.
        if(backGroundScction!=null){
            if(!TextUtils.isEmpty(  backGroundScction.getPicLinks())){
                GlideApp.with(this).
                        load(getHeaderUrl( backGroundScction.getPicLinks())).
                        placeholder(R.mipmap.news_banner_default_image).
                        into(ivBackgroud);
            }else {
                GlideApp.with(this).
                        load(FileUtil.loadFileType(mSection.getOptionId())).
                        into(ivBackgroud);
            }
        }else {
            GlideApp.with(this).
                    load(FileUtil.loadFileType(mSection.getOptionId())).
                    into(ivBackgroud);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A reply that arrived after this would load the background into a fragment that is no
     * longer attached, which Glide refuses by throwing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag removes only this page's requests, which matters when mQueue is the
        // host's shared queue.
        if (mQueue != null) {
            mQueue.cancelAll(this);
        }
        // Only a queue this page built is stopped; a queue passed in through setNetQuene stays
        // running for the host.
        if (mOwnQueue != null) {
            mOwnQueue.stop();
        }
    }

    /**
     * Takes effect in onCreate only if called before it: once mQueue is set, onCreate builds no
     * queue of its own.
     */
    public void setNetQuene (RequestQueue netQuene){
        mQueue = netQuene;
    }

    /**
     * Returns null for a null or empty url; updateView calls it only after its own emptiness
     * check. Every image request built here carries the Authorization header.
     */
    public GlideUrl getHeaderUrl(String url){
        GlideUrl glideUrl = null;
        if (!TextUtils.isEmpty(url)){
            glideUrl =  new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "YOUR_AUTH_TOKEN")
                    .build());
        }
        return glideUrl;
    }

    @Override
    public void onRefresh() {
        // The check skips turning the spinner on again after a swipe, where it already shows; the
        // call from onCreateView turns it on here.
        if(!mTopListView.isRefreshing()){
            mTopListView.setRefreshing(true);
        }
        downLoadListData();
    }

}
