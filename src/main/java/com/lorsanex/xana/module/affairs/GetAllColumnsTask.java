/*
 * Fetches the column list from AFFAIRS_COLUMN_URL with Volley and saves the node2 part of it
 * through LanMuDataHelper. doInBackground only builds a RequestQueue from the passed Context,
 * queues the request and returns 1 at once. Volley delivers the reply later, so the task result
 * says nothing about success. A reply is parsed with Gson into ColumnBean, stamped by
 * modifyTrendColumnData and written to the _trend_column_info table. A failure only shows a toast.
 */
package com.lorsanex.xana.module.affairs;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.R;
import com.lorsanex.xana.db.LanMuDataHelper;
import com.lorsanex.xana.model.AffairsColumnData;
import com.lorsanex.xana.model.BaseType;
import com.lorsanex.xana.model.ColumnBean;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class GetAllColumnsTask extends AsyncTask<Context, Void, Integer> {

    public static final String AFFAIRS_COLUMN_URL = "http://data.portal.example/nodup/nodupdate";

    /**
     * Starts empty, and an AsyncTask instance can execute only once, so this list gathers the
     * columns of a single reply.
     */
    private ArrayList<TrendColumnData> trendColumnList;
    private ArrayList<AffairsColumnData> affairsColumnList;
    private Context mContext;
    private RequestQueue mQueue;

    public GetAllColumnsTask() {
        this.trendColumnList = new ArrayList<TrendColumnData>();
        this.affairsColumnList = new ArrayList<AffairsColumnData>();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Context... params) {
        // The Context must be passed as the first execute argument; calling execute with none
        // throws ArrayIndexOutOfBoundsException.
        mContext = params[0];
        // Each run creates its own request queue from the given Context.
        mQueue = Volley.newRequestQueue(mContext);
        getAllColumnRequest();
        return 1;
    }


    public void getAllColumnRequest() {
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("name", "xiongan");
        param.put("version", "0");
        JsonObjectRequest listNewsRequest = new JsonObjectRequest(Request.Method.GET,
                AFFAIRS_COLUMN_URL,
                param,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The JSON text is mapped field by field onto ColumnBean; only node2 is
                        // used afterwards.
                        ColumnBean message = new Gson().fromJson(response.toString(), ColumnBean.class);
                        ArrayList<TrendColumnData> node2Columns = message.getNode2();
                        message.getNode3();
                        LanMuDataHelper helper = new LanMuDataHelper(mContext);
                        // The helper is opened for this one write and closed at the end of the
                        // callback, whether or not node2 had entries.
                        helper.open();
                        if (node2Columns != null && node2Columns.size() > 0) {
                            trendColumnList.addAll(modifyTrendColumnData(node2Columns, false));
                            // Java generics are invariant, so the TrendColumnData items are copied
                            // one by one into an ArrayList<BaseType> for the helper.
                            ArrayList<BaseType> columnListTran = new ArrayList<>();
                            for (int i = 0; i < trendColumnList.size(); i++) {
                                columnListTran.add(trendColumnList.get(i));
                            }
                            helper.insertAllColumnDatas("_trend_column_info", columnListTran, true);
                        }
                        helper.close();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure nothing is written, so whatever the table held before stays.
                        ToastUtil.showToast(R.string.request_failed);
                    }
                },
                false);

        mQueue.add(listNewsRequest);
    }


    /**
     * Changes the given items in place and returns them in a new list in the same order, with
     * order set to the index. Remote items (isLocal false) get isFrom "1", are marked subscribed
     * and get an optionType cycling 0, 1, 2; five items get 0, 1, 2, 0, 1. Local items get isFrom
     * "0", are unsubscribed and keep their optionType.
     */
    private ArrayList<TrendColumnData> modifyTrendColumnData(ArrayList<TrendColumnData> columnList, boolean isLocal) {
        ArrayList<TrendColumnData> list = new ArrayList();
        for (int i = 0; i < columnList.size(); i++) {
            TrendColumnData infor = columnList.get(i);
            if (isLocal) {
                infor.setIsFrom("0");
                infor.setSubcribe(false);
            } else {
                infor.setIsFrom("1");
                infor.setSubcribe(true);
                infor.setOptionType(String.valueOf(i % 3));
            }
            infor.setOrder(i);
            list.add(infor);
        }
        return list;
    }


    /**
     * Applies the same isFrom, subscribe and order stamping as modifyTrendColumnData but never
     * touches optionType.
     */
    private ArrayList<TrendColumnData> modifyAffairsColumnData(ArrayList<TrendColumnData> columnList, boolean isLocal) {
        ArrayList<TrendColumnData> list = new ArrayList();
        for (int i = 0; i < columnList.size(); i++) {
            TrendColumnData infor = columnList.get(i);
            if (isLocal) {
                infor.setIsFrom("0");
                infor.setSubcribe(false);
            } else {
                infor.setIsFrom("1");
                infor.setSubcribe(true);
            }
            infor.setOrder(i);
            list.add(infor);
        }
        return list;
    }
}
