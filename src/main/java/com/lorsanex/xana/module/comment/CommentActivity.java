/*
 * Shows the comments of one article and posts new comments or replies to them. onCreate reads the
 * article id from the contentId extra and fetches the list. onCommentList then flattens the hot
 * and latest comments into one list that is shared with CommentAdapter. A reply tap in the adapter
 * stores the target comment id, which switches sendComment to the reply endpoint; a successful
 * post clears that target and fetches the list again. Every request carries servicecode, time and
 * sign from LoginManager, and posts also add the saved token.
 */
package com.lorsanex.xana.module.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.EmotionView;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.net.GsonRequest;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.net.MarkedJsonObjectRequest;
import com.lorsanex.xana.net.RequestUtil;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一篇文章的评论：热门和最新评论、引用楼层，底部输入框发表评论或回复
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, EmotionView.OnItemClickListener,
        CommentAdapter.OnReplyCommListerner, IMarkedListener<JSONObject>, Response.ErrorListener {

    /**
     * The list is fetched with GET. Add and reply are sent with POST, with their parameters passed
     * through RequestUtil.addBodyAsPostfix.
     */
    private static final String URL_COMMENT_LIST = "http://user.portal.example/servlet/user/commentList";
    private static final String URL_ADD_COMMENT = "http://user.portal.example/servlet/user/addComment";
    private static final String URL_REPLY_COMMENT = "http://user.portal.example/servlet/user/replyComment";

    /**
     * Marks set on post requests. The two-argument onResponse does not branch on them, so add and
     * reply share one success path.
     */
    private static final int REQUEST_ADD_COMMENT = 1;
    private static final int REQUEST_REPLY_COMMENT = 2;

    private RelativeLayout m_btnBack;
    private TextView m_txtTitle;
    private ListView m_lvComment;
    private EditText m_etComment;
    private ImageButton m_btFace;
    private EmotionView m_evEmotion;
    private Button m_btSend;

    private RequestQueue mQueue;
    private CommentAdapter m_adapter;
    /**
     * This is the same list object the adapter was given, so it is changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Comment> m_comments = new ArrayList<>();
    private String m_contentId;
    /**
     * 回复的评论，为空时发表新评论
     */
    private String m_replyCommentId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mQueue = Volley.newRequestQueue(this);
        // Read once here and reused by every list request and every post.
        m_contentId = getIntent().getStringExtra("contentId");
        initView();
        // initView must run first because onCommentList calls m_adapter.notifyDataSetChanged when
        // the reply arrives.
        requestComments();
    }

    private void initView() {
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        m_txtTitle = (TextView) findViewById(R.id.top_title);
        m_txtTitle.setText(R.string.comment_title);
        m_lvComment = (ListView) findViewById(R.id.lv_comment);
        m_etComment = (EditText) findViewById(R.id.et_comment);
        m_btFace = (ImageButton) findViewById(R.id.bt_face_keyboard);
        m_evEmotion = (EmotionView) findViewById(R.id.emotion);
        m_btSend = (Button) findViewById(R.id.bt_send);

        // The activity passes itself, and it implements CommentAdapter.OnReplyCommListerner, so
        // reply taps come back to onReplyComm.
        m_adapter = new CommentAdapter(this, m_comments, this, 0);
        m_lvComment.setAdapter(m_adapter);
        // 滚动时点楼层不弹出菜单
        m_lvComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // True for both touch scrolling and fling, and false only once the list is idle.
                m_adapter.setScrollFlag(scrollState != SCROLL_STATE_IDLE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        m_btnBack.setOnClickListener(this);
        m_btFace.setOnClickListener(this);
        m_btSend.setOnClickListener(this);
        m_evEmotion.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
            case R.id.bt_face_keyboard:
                // 在表情面板和键盘之间切换，图标显示切换后的方式
                if (m_evEmotion.isShown()) {
                    m_evEmotion.setVisibility(View.GONE);
                    m_btFace.setImageResource(R.drawable.btn_insert_face);
                } else {
                    m_evEmotion.setVisibility(View.VISIBLE);
                    m_btFace.setImageResource(R.drawable.btn_insert_keyboard);
                }
                break;
            case R.id.bt_send:
                sendComment();
                break;
        }
    }

    @Override
    public void onItemClick(int position, String faceContent, int faceId) {
        // 表情代码插入到光标处
        int index = m_etComment.getSelectionStart();
        // If text is selected, the emotion code is inserted before the selection rather than
        // replacing it.
        m_etComment.getText().insert(index, faceContent);
    }

    @Override
    public void onReplyComm(int groupPosition, int childPosition, String commentId, String userName) {
        // Kept until a successful post clears it in onResponse. A failed post leaves the reply
        // target in place, so sending again still replies to the same comment.
        m_replyCommentId = commentId;
        m_etComment.setHint(getString(R.string.comment_reply_hint, userName));
        m_etComment.requestFocus();
    }

    private void requestComments() {
        // A fresh time and sign are made on every call, because signParams asks LoginManager for
        // them each time.
        HashMap<String, String> param = signParams();
        param.put("contentId", m_contentId);
        GsonRequest<CommentList> r = new GsonRequest<>(Request.Method.GET, URL_COMMENT_LIST, param, CommentList.class,
                new Response.Listener<CommentList>() {
                    @Override
                    public void onResponse(CommentList response) {
                        onCommentList(response);
                    }
                }, this, false);
        mQueue.add(r);
    }

    /**
     * 热门在前、最新在后，各自的第一条带分组头
     */
    private void onCommentList(CommentList response) {
        // Any result other than the text "0" counts as failure and leaves the current list
        // untouched.
        if (!"0".equals(response.result)) {
            showToast(String.valueOf(response.errmsg));
            return;
        }
        // The list is cleared before refilling, so a refetch after posting replaces the list
        // rather than duplicating it.
        m_comments.clear();
        if (response.hot != null && response.hot.size() > 0) {
            // Example: 3 hot and 5 latest comments give 8 rows, with type 1 on row 0 and type 2 on
            // row 3; every other row keeps whatever type it was parsed with.
            response.hot.get(0).setCommentType(1);
            m_comments.addAll(response.hot);
        }
        if (response.latest != null && response.latest.size() > 0) {
            response.latest.get(0).setCommentType(2);
            m_comments.addAll(response.latest);
        }
        m_adapter.notifyDataSetChanged();
    }

    private void sendComment() {
        String content = m_etComment.getText().toString();
        // StringUtil.isEmpty decides what counts as empty; otherwise the text is sent exactly as
        // typed, without trimming.
        if (StringUtil.isEmpty(content)) {
            showToast(R.string.comment_empty);
            return;
        }
        HashMap<String, String> param = signParams();
        // This is an empty string when no token is saved, and the request is still sent.
        param.put("token", SharedPreferencesUtil.readString("token", ""));
        param.put("contentId", m_contentId);
        param.put("content", content);
        String url = URL_ADD_COMMENT;
        int requestType = REQUEST_ADD_COMMENT;
        if (!StringUtil.isEmpty(m_replyCommentId)) {
            param.put("commentId", m_replyCommentId);
            url = URL_REPLY_COMMENT;
            requestType = REQUEST_REPLY_COMMENT;
        }
        MarkedJsonObjectRequest r = new MarkedJsonObjectRequest(Request.Method.POST, RequestUtil.addBodyAsPostfix(url, param), this, this, false);
        r.setRequestType(requestType);
        mQueue.add(r);
        // The progress indicator is dismissed in onResponse on a reply, or in onErrorResponse on a
        // network error.
        showProgress();
    }

    /**
     * Order matters: getTime stores the time that getSign then signs, so calling getSign first
     * would sign the previous time.
     */
    private HashMap<String, String> signParams() {
        LoginManager manager = LoginManager.getInstance();
        HashMap<String, String> param = new HashMap<>();
        param.put("servicecode", manager.getServiceCode());
        param.put("time", manager.getTime());
        param.put("sign", manager.getSign());
        return param;
    }

    @Override
    public void onResponse(JSONObject response) {
    }

    @Override
    public void onResponse(Object requestType, Map<String, Object> response) {
        dismissProgress();
        // String.valueOf turns a missing result into "null", which counts as failure like any
        // non-zero code.
        if ("0".equals(String.valueOf(response.get("result")))) {
            showToast(R.string.comment_success);
            m_etComment.setText("");
            m_etComment.setHint(R.string.comment_hint);
            // Cleared so the next send is a new comment again, matching the hint that was just
            // reset.
            m_replyCommentId = null;
            requestComments();
        } else {
            showToast(String.valueOf(response.get("errmsg")));
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        dismissProgress();
        showToast(R.string.net_error);
    }

    /**
     * 评论列表接口的返回
     */
    static class CommentList {
        String result;
        String errmsg;
        ArrayList<Comment> hot;
        ArrayList<Comment> latest;
    }
}
