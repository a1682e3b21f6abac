/*
 * Runs a question-and-answer chat screen: a grid of topic categories is the header of a chat list,
 * and both typed questions and category taps send GET requests through one Volley queue. Replies
 * arrive as JSON arrays, which are turned into numbered HTML links of candidate questions and
 * appended as robot bubbles through showData. When one of those links is tapped, TalkingAdapter
 * calls setAnswer, which fetches the answer and appends its body. The chat list, the three menu
 * lists and the queue are shared by every callback. onCreate must create the queue and the chat
 * list before initViews and initData, since both use them.
 */
package com.lorsanex.xana.module.robot;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.model.RobotMenuBean;
import com.lorsanex.xana.model.TalkingBean;
import com.lorsanex.xana.net.JsonArrayRequest;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.ToastUtil;
import com.zzhoujay.richtext.RichText;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RobotActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate; every request on this screen is added to this queue.
     */
    private RequestQueue mQueue;

    /**
     * Receives the typed question as the "keyword" parameter built in getDataFromServer.
     */
    private static final String ROBOT_URL = "http://robot.xiongan.gov.cn/jsonProblem.do";
    /**
     * The two menu URLs differ only in pageNumber and are requested together by showMenu.
     */
    private static final String MENU_URL_1 = "http://robot.xiongan.gov.cn/webAction.do?method=pCJsonP&pageNumber=1&_ksTS=1518051422939_164";
    private static final String MENU_URL_2 = "http://robot.xiongan.gov.cn/webAction.do?method=pCJsonP&pageNumber=2&_ksTS=1518051422939_164";

    private TextView mTVTitle;
    private RelativeLayout mBtnBack;
    private RecyclerView listView;
    /**
     * Passed by reference to TalkingAdapter, so adding here and then notifying the adapter is how
     * a new bubble appears.
     */
    private List<TalkingBean> liaoTianBeans;
    private TalkingAdapter adpter;
    private EditText editText;
    private Button sendButton;
    /**
     * Overwritten on every send; it holds the last cleaned input.
     */
    private String sendMessage;


    private LayoutInflater mInflater;
    private View layoutHeaderView;
    private GridView mGridView;
    private MenuAdapter mMenuAdapter;
    /**
     * These three lists are parallel: index i in each describes the same category, and grid
     * position i is looked up in mId when tapped. Both menu pages append to them in whatever order
     * their responses arrive.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    private ArrayList<String> mTitle = new ArrayList<>();
    private ArrayList<Integer> mId = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot);
        // Must exist before initData, whose requests are added to it.
        mQueue = Volley.newRequestQueue(this);
        // Must exist before initViews, because the adapter constructor receives this list.
        liaoTianBeans = new ArrayList<>();
        initViews();
        setListener();
        initData();
    }

    private void initData() {
        showMenu();
    }

    /**
     * Issues both page requests at once. Each successful response appends its items to the three
     * lists, and whichever response brings the total to nine builds the grid.
     */
    private void showMenu() {

        // 创建请求
        JsonObjectRequest menuNewsRequest1 = new JsonObjectRequest(Request.Method.GET,  // 方法
                MENU_URL_1, // url
                null,       // 参数
                new Response.Listener<JSONObject>() {   // 请求成功回调
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is parsed with Gson; a null or empty content list
                        // adds nothing and skips the size check.
                        RobotMenuBean message = new Gson().fromJson(response.toString(), RobotMenuBean.class);//对于复杂的json数据用gson解析
                        if(message.getContent()!= null && message.getContent().size() > 0)
                        {
                            for(int i = 0; i < message.getContent().size();i++)
                            {
                                mImageUrls.add(message.getContent().get(i).getImageUrl());
                                mTitle.add(message.getContent().get(i).getClassName());
                                mId.add(Integer.valueOf(message.getContent().get(i).getClassId()));
                            }

                            // 两页菜单都加载完成后再显示
                            if(mImageUrls.size()==9){
                                setGridMenu();
                            }
                        }
                    }
                }, new Response.ErrorListener() {   // 请求失败回调
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown and nothing is retried, so the grid appears only if the
                // items that did arrive still total nine.
                RobotActivity.this.showToast(R.string.request_failed);
            }
        },false);

        // 创建请求
        JsonObjectRequest menuNewsRequest2 = new JsonObjectRequest(Request.Method.GET,  // 方法
                MENU_URL_2, // url
                null,       // 参数
                new Response.Listener<JSONObject>() {   // 请求成功回调
                    @Override
                    public void onResponse(JSONObject response) {
                        RobotMenuBean message = new Gson().fromJson(response.toString(), RobotMenuBean.class);//对于复杂的json数据用gson解析
                        if(message.getContent()!= null && message.getContent().size() > 0)
                        {
                            for(int i = 0; i < message.getContent().size();i++)
                            {
                                mImageUrls.add(message.getContent().get(i).getImageUrl());
                                mTitle.add(message.getContent().get(i).getClassName());
                                mId.add(Integer.valueOf(message.getContent().get(i).getClassId()));
                            }

                            if(mImageUrls.size()==9){
                                setGridMenu();
                            }
                        }
                    }
                }, new Response.ErrorListener() {   // 请求失败回调
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RobotActivity.this.showToast(R.string.request_failed);
            }
        },false);


        // Volley may finish these in either order, which is why both listeners carry the same size
        // check.
        mQueue.add(menuNewsRequest1);
        mQueue.add(menuNewsRequest2);

    }

    /**
     * Binds the collected image URLs and titles to the grid. Tapping position i requests the
     * question list for category mId.get(i).
     */
    private void setGridMenu() {

        mMenuAdapter =  new MenuAdapter(this,mImageUrls,mTitle);
        mGridView.setAdapter(mMenuAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

              // The category id is the only variable part; the remaining query is fixed.
              String REQUEST_URL = "http://robot.xiongan.gov.cn/jsonCQuestions.do?classId=" +
                      mId.get(i)+"&pageNumber=1&_ksTS=1518070832417_187";

                // 创建请求
                JsonArrayRequest listNewsRequest = new JsonArrayRequest(Request.Method.GET,  // 方法
                        REQUEST_URL, // url
                        null,       // 参数
                        new Response.Listener<JSONArray>() {   // 请求成功回调
                            @Override
                            public void onResponse(JSONArray response) {

                                // An empty array produces a toast and no chat bubble.
                                if (response.length() == 0) {
                                    RobotActivity.this.showToast(getString(R.string.null_result));
                                } else {
                                    try {

                                        // Builds one HTML string of numbered links. Items 1 to n-1
                                        // are each followed by a line break, and the last item has
                                        // none. For two items: "1.<a …>Q1</a><br />2.<a …>Q2</a>".
                                        StringBuffer answer = new StringBuffer("");
                                        for (int i = 0; i < response.length()-1; i++) {
                                            JSONObject jb = response.getJSONObject(i);
                                            answer.append((i+1)+".");
                                            // Each href carries the item's problemId and contains
                                            // "jsonAnswer", which TalkingAdapter uses to route the
                                            // tap to setAnswer.
                                            answer.append("<a href=\"http://robot.xiongan.gov.cn/jsonAnswer.do?problemid=" + jb.get("problemId") + "\">");
                                            answer.append(jb.get("problem").toString());
                                            answer.append("</a>");
                                            answer.append("<br />");
                                        }
                                        answer.append(response.length()+".");
                                        answer.append("<a href=\"http://robot.xiongan.gov.cn/jsonAnswer.do?problemid=" + response.getJSONObject(response.length()-1).get("problemId") + "\">");
                                        answer.append(response.getJSONObject(response.length()-1).get("problem").toString());
                                        answer.append("</a>");
                                        showData(answer.toString());

                                    } catch (Exception e) {

                                    }
                                }
                            }
                        }, new Response.ErrorListener() {   // 请求失败回调
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        RobotActivity.this.showToast(R.string.request_failed);
                    }
                },false);
                // 将请求添加到队列
                mQueue.add(listNewsRequest);
            }
        });
    }

    /**
     * RichText's cache directory is set up before the adapter can bind any HTML row.
     */
    public void initViews() {
        RichText.initCacheDir(this);
        mTVTitle = (TextView) findViewById(R.id.top_title);
        mTVTitle.setText(R.string.ai_qa);

        if(mInflater == null)
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; it is attached only when the adapter shows it as the header
        // row.
        layoutHeaderView = mInflater.inflate(R.layout.robot_menu_header,null);

        mGridView = (GridView) layoutHeaderView.findViewById(R.id.menu_grid_view);
        mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        listView = (RecyclerView) findViewById(R.id.talking_list);
        adpter = new TalkingAdapter(liaoTianBeans, this);
        editText = (EditText) findViewById(R.id.et_send_message);
        sendButton = (Button) findViewById(R.id.btn_talking_send);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(linearLayoutManager);

        // add header
        adpter.setHeaderView(layoutHeaderView);
        listView.setAdapter(adpter);
    }

    public void setListener() {
        mBtnBack.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    /**
     * Trims the input and rejects empty text. It then clears the box, appends a user bubble and
     * asks the server for a reply.
     */
    private void sendData() {
        sendMessage = editText.getText().toString().trim();
        // Whitespace-only input trims to an empty string and gets the empty-message toast.
        if (sendMessage != null && sendMessage.length() != 0) {
            editText.setText("");
            // Inner newlines are removed, so "a\nb" is sent as "ab".
            sendMessage = sendMessage.replaceAll("\n", "").trim();

            // 添加数据
            TalkingBean liaoTianBean = new TalkingBean();
            liaoTianBean.setMessage(sendMessage);
            // State 1 marks a user message; the adapter draws any state other than 2 as a user
            // bubble.
            liaoTianBean.setState(1);

            liaoTianBeans.add(liaoTianBean);
            // The list size equals the new item's adapter position because the header takes
            // position 0. Example: the first message makes the size 1, and it sits at adapter
            // position 1.
            adpter.notifyItemInserted(liaoTianBeans.size());
            listView.smoothScrollToPosition(liaoTianBeans.size());

            getDataFromServer(sendMessage);
        } else {
            ToastUtil.showToast(getString(R.string.null_message));
        }
    }

    /**
     * The typed text is URL-encoded before it goes into the parameter map; with the
     * single-argument encoder, "a b" becomes "a+b".
     */
    public void getDataFromServer(String sendMessage) {

        HashMap<String, String> param = new HashMap<>();
        param.put("keyword", URLEncoder.encode(sendMessage));

        // 创建请求
        JsonArrayRequest listNewsRequest = new JsonArrayRequest(Request.Method.GET,  // 方法
                ROBOT_URL, // url
                param,       // 参数
                new Response.Listener<JSONArray>() {   // 请求成功回调
                    @Override
                    public void onResponse(JSONArray response) {

                        // Same handling as the category tap: an empty array gives a toast, and
                        // otherwise a numbered link list is built.
                        if (response.length() == 0) {
                            RobotActivity.this.showToast(getString(R.string.null_result));
                        } else {
                            try {

                                StringBuffer answer = new StringBuffer("");
                                for (int i = 0; i < response.length()-1; i++) {
                                    JSONObject jb = response.getJSONObject(i);
                                    answer.append((i+1)+".");
                                    answer.append("<a href=\"http://robot.xiongan.gov.cn/jsonAnswer.do?problemid=" + jb.get("problemId") + "\">");
                                    answer.append(jb.get("problem").toString());
                                    answer.append("</a>");
                                    answer.append("<br />");
                                }

                                // The last item is written outside the loop so that it gets no
                                // trailing line break.
                                answer.append(response.length()+".");
                                answer.append("<a href=\"http://robot.xiongan.gov.cn/jsonAnswer.do?problemid=" + response.getJSONObject(response.length()-1).get("problemId") + "\">");
                                answer.append(response.getJSONObject(response.length()-1).get("problem").toString());
                                answer.append("</a>");
                                showData(answer.toString());

                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {   // 请求失败回调
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RobotActivity.this.showToast(R.string.request_failed);
            }
        },false);

        // 将请求添加到队列
        mQueue.add(listNewsRequest);
    }

    /**
     * Appends a robot bubble (state 2) whose message is HTML rendered by RichText in the adapter.
     * The position arithmetic is the same as in sendData.
     */
    private void showData(String message) {
        TalkingBean liaoTianBean = new TalkingBean();
        liaoTianBean.setMessage(message);
        liaoTianBean.setState(2);
        liaoTianBeans.add(liaoTianBean);
        adpter.notifyItemInserted(liaoTianBeans.size());
        listView.smoothScrollToPosition(liaoTianBeans.size());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                RobotActivity.this.finish();
                break;
            case R.id.btn_talking_send:
                sendData();
                break;
            default:
                break;
        }
    }

    /**
     * Called by TalkingAdapter with the tapped link's URL, used unchanged. The first element of
     * the returned array, as a string, becomes the robot bubble.
     */
    public void setAnswer(String url) {
        // 创建请求
        JsonArrayRequest listNewsRequest = new JsonArrayRequest(Request.Method.GET,  // 方法
                url, // url
                null,       // 参数
                new Response.Listener<JSONArray>() {   // 请求成功回调
                    @Override
                    public void onResponse(JSONArray response) {

                        if (response.length() == 0) {
                            RobotActivity.this.showToast(getString(R.string.null_result));
                        } else {
                            try {
                                String body = response.get(0).toString();
                                  showData(body);
                            } catch (Exception e) {

                            }
                        }
                    }
                }, new Response.ErrorListener() {   // 请求失败回调
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike the other requests, this shows Volley's own error message. String.valueOf
                // turns a null message into "null" for the log.
                ToastUtil.showToast(volleyError.getLocalizedMessage());
                Log.i("volleyError",String.valueOf(volleyError.getLocalizedMessage()));
            }
        },false);
        // 将请求添加到队列
        mQueue.add(listNewsRequest);
    }
}
