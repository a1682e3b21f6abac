/*
 * Shows a grid of service entries for one node, built from two Volley requests made one after the
 * other. The first fetches up to 99 articles for the node as the grid's titles, and only on
 * success does it ask for the node's child nodes; the grid adapter and click listener are set only
 * after both have succeeded. A tap finds the child node whose name equals the tapped title and
 * opens BaseContentActivity with it as "nid" when viewIndex is below 2, and CommonSingleActivity
 * with it as "channelAddress" otherwise. setQueueParameter must be called before the view is
 * created, or nothing is loaded.
 */
package com.lorsanex.xana.module.serviceHall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.model.fakeData.FakeModelForSeiviceHall;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ServiceContentFragment extends BaseFragment{
    private Context mContext;
    private GridView mGridView;
    private View mView;
    /**
     * The page position passed in setQueueParameter; the click handler uses it to pick which
     * screen a tap opens.
     */
    private int viewIndex;
    private RequestQueue mQueue;
    private GridViewMenuAdapter simpleAdapter;
    private String nid;
    private List<NewsContentSection> titlelist;
    private List<TrendColumnData> nidlist;
    private HashMap CONVENIENCE_IMG_MAP = new HashMap();

    /**
     * These values are held only in fields, so each new instance needs them before onCreateView
     * runs.
     */
    public void setQueueParameter(int postion,RequestQueue mQueue,String nid){
        this.viewIndex = postion;
        this.mQueue = mQueue;
        this.nid = nid;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mView == null){
            mView = inflater.inflate(R.layout.fragment_servicehall_layout, null);
            mGridView = (GridView) mView.findViewById(R.id.mechanism_gridview);
            // Loaded only on the first view inflation; a reused view keeps its earlier grid. A page
            // the fragment manager restores after a recreation never got its queue and node, and
            // the activity builds new pages for its pager, so that one loads nothing.
            if(mQueue != null){
                loaddata();
            }
        }
        return mView;
    }

    private void initView(){
        // Called only after the node list arrives, so by the time the click listener is set,
        // titlelist and nidlist are both filled.
        if(titlelist != null){
            simpleAdapter = new GridViewMenuAdapter(titlelist,mContext);
            mGridView.setAdapter(simpleAdapter);
            initListener();
        }
    }

    private void loaddata(){
        // Asks for at most 99 articles, in a single page, for this node.
        String REQUEST_URL = "http://data.service.example/nodeart/page?cnt=99&nid=" +nid;
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        // On any other reply nothing happens: the grid stays empty and no toast is
                        // shown.
                        if (message.getStatus() == 0 && message.getData() != null && message.getData().getList() != null) {
                            titlelist = message.getData().getList();
                            // The grid is shown once the node list has arrived, since a tap
                            // looks its title up in nidlist.
                            loadnid();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and network errors share one message; other error states show nothing,
                // and the grid stays empty.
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
        mQueue.add(listRequest);
    }

    private void loadnid(){
        // Looks up the child nodes of this node by passing it as spid, with a fixed name and a
        // count of 99.
        String REQUEST_URL = "http://data.service.example/nodup/nodupdate?name=xiongan&cnt=99&spid=" +nid;
        JsonObjectRequest columnRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                        // This reply is accepted on a non-null node list alone; no status is
                        // checked.
                        if (message.getNodes() != null) {
                            nidlist = message.getNodes();
                            initView();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same error mapping as loaddata; on failure the grid is never shown.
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

    private ArrayList<Map<String, Object>> initViewData(){
        ArrayList<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
        Map<String, Object> listem;
        switch (viewIndex){
            case 1:
                for (int i = 0; i < FakeModelForSeiviceHall.WELFARE_TITLE_LIST.length; i++) {
                    listem = new HashMap<String, Object>();
                    listem.put("title", getString(FakeModelForSeiviceHall.WELFARE_TITLE_LIST[i]));
                    listem.put("image",FakeModelForSeiviceHall.WELFARE_IMAGE_LIST[i]);
                    listems.add(listem);
                }
                break;
            case 3:
                for (int i = 0; i < FakeModelForSeiviceHall.CONVENIENCE_TITLE_LIST.length; i++) {
                    listem = new HashMap<String, Object>();
                    listem.put("title", getString(FakeModelForSeiviceHall.CONVENIENCE_TITLE_LIST[i]));
                    listem.put("image",FakeModelForSeiviceHall.CONVENIENCE_IMAGE_LIST[i]);
                    listems.add(listem);
                }
                break;

            default:
                for (int i = 0; i < FakeModelForSeiviceHall.Affairs_TITLE_LIST.length; i++) {
                    listem = new HashMap<String, Object>();
                    listem.put("title", getString(FakeModelForSeiviceHall.Affairs_TITLE_LIST[i]));
                    listem.put("image", FakeModelForSeiviceHall.Affairs_IMAGE_LIST[i]);
                    listems.add(listem);
                }
                break;
        }
        return listems;
    }

    private void initListener(){
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 前两个页签打开分栏列表，其余打开单页
                if(viewIndex < 2){
                    // If no node's name matches the title, the intent has no nid, so
                    // BaseContentActivity shows its bad-parameter toast and builds no pages.
                    Intent intent = new Intent(getActivity(), BaseContentActivity.class);
                    intent.putExtra("acTitle", titlelist.get(position).getTitle());
                    for(TrendColumnData bean:nidlist){
                        // Titles and node names must match exactly; the first match wins.
                        if(bean.getOptionName().equals(titlelist.get(position).getTitle())){
                            intent.putExtra("nid", bean.getOptionId());
                            break;
                        }
                    }
                    startActivity(intent);
                }else{
                    // From the third page on, the matched node id is passed as "channelAddress"
                    // instead, and no extra is added when nothing matches.
                    Intent intent = new Intent(getActivity(), CommonSingleActivity.class);
                    intent.putExtra("acTitle", titlelist.get(position).getTitle());
                    for(TrendColumnData bean:nidlist){
                        if(bean.getOptionName().equals(titlelist.get(position).getTitle())){
                            intent.putExtra("channelAddress", bean.getOptionId());
                            break;
                        }
                    }
                    startActivity(intent);
                }
            }
        });
    }
}
