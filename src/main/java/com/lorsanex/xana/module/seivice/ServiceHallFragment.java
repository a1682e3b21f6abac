/*
 * Shows a grid of service categories fetched from the server, keeping only the entries whose
 * titles match one of nine known names. The constructor fills two maps keyed by lower-case title:
 * one gives each category a document ID, the other an icon resource. onCreateView inflates the
 * layout once and starts a fetch on every call; a good reply is filtered in initViewData, where
 * each kept entry is tagged with its ID, and initView then builds the grid adapter and click
 * listener. Tapping a cell opens CommonSingleActivity with that entry's title and document ID.
 */
package com.lorsanex.xana.module.seivice;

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
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentData;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.serviceHall.GridViewMenuAdapter;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ErrorUtil;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ServiceHallFragment extends BaseFragment  {
    /**
     * Shared instance handed out by getInstance, created on the first call.
     */
    private static ServiceHallFragment mServiceHallFragment;
    private GridView mGridView;
    private View mView;
    private Context mContext;
    /**
     * Entries from the last accepted reply, after filtering; the grid adapter and the click
     * listener both index into this list, so their positions line up.
     */
    private List<NewsContentSection> titlelist;
    /**
     * Raw maps keyed by lower-case title; values are document ID strings here and drawable
     * resource IDs in the image map.
     */
    private HashMap CONVENIENCE_DOCID_MAP = new HashMap();
    private HashMap CONVENIENCE_IMG_MAP = new HashMap();
    private GridViewMenuAdapter simpleAdapter;
    private RequestQueue mQueue;

    /**
     * Keys must be lower case because initViewData lowercases each server title before comparing.
     */
    public ServiceHallFragment() {
        CONVENIENCE_DOCID_MAP.put("transportation", "11170800");
        CONVENIENCE_DOCID_MAP.put("dining", "11170801");
        CONVENIENCE_DOCID_MAP.put("hotels", "11170802");
        CONVENIENCE_DOCID_MAP.put("shopping", "11170804");
        CONVENIENCE_DOCID_MAP.put("education", "11170805");
        CONVENIENCE_DOCID_MAP.put("health care", "11170806");
        CONVENIENCE_DOCID_MAP.put("attractions", "11170807");
        CONVENIENCE_DOCID_MAP.put("investment", "11170808");
        CONVENIENCE_DOCID_MAP.put("weather", "11171248");

        CONVENIENCE_IMG_MAP.put("transportation", R.mipmap.convenience_button_jtcx);
        CONVENIENCE_IMG_MAP.put("dining", R.mipmap.convenience_button_tscy);
        CONVENIENCE_IMG_MAP.put("hotels", R.mipmap.affairs_button_csjs);
        CONVENIENCE_IMG_MAP.put("shopping", R.mipmap.affairs_button_tdsy);
        CONVENIENCE_IMG_MAP.put("education", R.mipmap.welfare_button_whjy);
        CONVENIENCE_IMG_MAP.put("health care", R.mipmap.welfare_button_ylws);
        CONVENIENCE_IMG_MAP.put("attractions", R.mipmap.convenience_button_jqjd);
        CONVENIENCE_IMG_MAP.put("investment", R.mipmap.welfare_button_nslc);
        CONVENIENCE_IMG_MAP.put("weather", R.mipmap.affairs_button_slsw);
    }


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ServiceHallFragment getInstance() {
        if (mServiceHallFragment == null) {
            mServiceHallFragment = new ServiceHallFragment();
        }
        return mServiceHallFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and queue come from the host activity, so they are set up here before
        // onCreateView starts a request.
        mContext = getActivity();
        mQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is created again; the
        // fetch, however, runs every time.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_servicehall_layout, null);
            mGridView = (GridView) mView.findViewById(R.id.mechanism_gridview);
        }
        loaddata();
        return mView;
    }

    private void initView() {
        if (titlelist != null) {
            // The icon map is passed so the adapter can pick each cell's image; the listener is
            // attached only once an adapter exists.
            simpleAdapter = new GridViewMenuAdapter(titlelist, mContext);
            simpleAdapter.setDefaultImge(CONVENIENCE_IMG_MAP);
            mGridView.setAdapter(simpleAdapter);
            initListener();
        }
    }

    private void loaddata() {
        // Fixed query with no extra parameters, so null is passed as the parameter map.
        String REQUEST_URL = "http://data.example/nodeart/page?cnt=99&nid=11170784&art=9";
        JsonObjectRequest listRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        NewsContentData message = new Gson().fromJson(response.toString(), NewsContentData.class);
                        // Only status 0 with a non-null list is accepted; any other reply is
                        // dropped without a message and the grid stays as it was.
                        if (message.getStatus() == 0 && message.getData().getList() != null) {
                            ServiceHallFragment.this.titlelist = message.getData().getList();
                            initViewData();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Timeouts and network failures share one message, server errors get
                        // another, and any other error state shows nothing.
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

    /**
     * Works on titlelist in place: matching entries get their document ID, the rest are dropped,
     * and the grid is then built from what remains.
     */
    private void initViewData() {
        Set<Object> keys = CONVENIENCE_DOCID_MAP.keySet();
        List<NewsContentSection> titlerem = new ArrayList<>();
        // For each key, all titles are scanned. Titles that match no key are queued for removal; a
        // title can be queued more than once, and removeAll handles the duplicates.
        for (Object mkey : keys) {
            for (NewsContentSection title : titlelist) {
                // The server title is lowercased, so "Dining" matches the key dining and its entry
                // gets that key's ID, while a title like "News" matches no key.
                if (mkey.toString().equals(title.getTitle().toLowerCase())) {
                    title.setDocID(CONVENIENCE_DOCID_MAP.get(mkey).toString());
                } else if (!keys.contains(title.getTitle().toLowerCase())) {
                    titlerem.add(title);
                }
            }
        }
        // Removing after the loops avoids changing titlelist while it is being iterated.
        titlelist.removeAll(titlerem);
        initView();
    }

    private void initListener() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes titlelist directly, matching the adapter built from the same
                // filtered list.
                Intent intent = new Intent(getActivity(), CommonSingleActivity.class);
                intent.putExtra("acTitle",titlelist.get(position).getTitle());
                intent.putExtra("channelAddress",titlelist.get(position).getDocID());
                startActivity(intent);
            }
        });
    }

}
