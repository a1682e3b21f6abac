/*
 * Shows a community forum page in a WebView once a login ticket request has finished. initData
 * registers for the ticket result messages and asks LoginManager for a ticket; OnReceiveMessage
 * then either loads the page through loadContent or shows a toast and closes. loadContent reads
 * the ticket from shared preferences, appends it to the page URL, loads the page a single time and
 * clears the stored ticket. The WebViewClient shows progress while a page loads, restyles it with
 * injected JavaScript when it finishes, and sends image links to an image viewer activity.
 */
package com.lorsanex.xana.module.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.CMType;
import com.lorsanex.xana.common.message.MapMessage;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.module.news.AlbumRawImageActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;

public class BBSActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener{

    /**
     * Aliases of the login message types, used for registering, matching and removing the ticket
     * listeners.
     */
    private static final int GET_TICKET_SUCC = CMType.LOGIN_GET_TICKET_SUCCESS;
    private static final int GET_TICKET_FAIL = CMType.LOGIN_GET_TICKET_FAIL;

    private RequestQueue mQueue;
    private ImageView titleLeft;
    private TextView mTVTitle;
    private WebView mWebView;

    private LinearLayout newsContentHeadBackLayout;
    private Context mContext;
    private MyWebViewClient mMyWebViewClient;
    /**
     * Assigned nowhere in the shown code; the ticket that loadContent uses is read from shared
     * preferences.
     */
    String currentTicket = "";

    /**
     * Set to false after the first load, so later ticket-success messages do not reload the page.
     */
    Boolean m_first = true;
    /**
     * Set just before the ticket request; both message branches act only while it is true.
     */
    Boolean m_needTicket = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mQueue = Volley.newRequestQueue(this);
        mContext=this;
        initView();
        initData();
        initListener();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the two addCMListener calls in initData, so this screen receives no messages
        // after it is destroyed.
        removeCMListener(GET_TICKET_SUCC);
        removeCMListener(GET_TICKET_FAIL);
    }

    private void initView() {
        newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
        titleLeft = (ImageView)findViewById(R.id.news_content_head_back);

        mTVTitle = (TextView) findViewById(R.id.head_title);
        mTVTitle.setText(R.string.community_list);

        mMyWebViewClient = new MyWebViewClient();
        mWebView = (WebView) findViewById(R.id.webView);
        // Uses a cached copy when one exists, even an expired one, and goes to the network only
        // when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
        // 设置背景颜色 白色
        mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }

        // Page script can call imageClick.click(url) to open that URL in the image viewer.
        mWebView.addJavascriptInterface(new JsInterface(this), "imageClick");
        // Touches are watched here for tap detection; onTouch returns false, so the WebView still
        // scrolls and clicks as usual.
        mWebView.setOnTouchListener(this);
    }

    private void initListener(){
        titleLeft.setOnClickListener(this);
        newsContentHeadBackLayout.setOnClickListener(this);
    }

    private void initData(){
        // Listeners are registered before getTicket is called, so the result message already has a
        // receiver when it arrives.
        addCMListener(GET_TICKET_SUCC);
        addCMListener(GET_TICKET_FAIL);

        // 请求票据,结果通过消息回调
        LoginManager manager = LoginManager.getInstance();
        m_needTicket = true;
        manager.getTicket();

    }

    private void loadContent() {
        // Both flags are needed: m_needTicket shows a ticket was requested, and m_first allows
        // only one load.
        if (m_first && m_needTicket){
            m_first = false;

            String url;
            String ticket = SharedPreferencesUtil.readString("sticket", "");
            // An empty ticket adds nothing to the URL; a ticket such as "abc" becomes the query
            // "?tk=abc".
            if (ticket.equals("")){
                ticket = "";
            }else{
                ticket = "?tk="+ ticket;
            }
            url = "https://bbs.community.example/forum/m/index.do" + ticket;

            mWebView.loadUrl(url);

            // 票据只使用一次
            SharedPreferencesUtil.saveString("sticket", "");
        }
    }


    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        if(pMessage instanceof MapMessage){
            ((MapMessage)pMessage).getContent();
        }
        switch (pMessage.getType()) {
            // On success the page is loaded from the ticket now in shared preferences, not from
            // the message content.
            case GET_TICKET_SUCC:
                if (m_needTicket) {
                    loadContent();
                }
                break;

            case GET_TICKET_FAIL:
                if (m_needTicket) {
                    ToastUtil.showToast(R.string.request_failed);
                    finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_content_head_back_layout:
            {
                finish();
            }
            break;

            case R.id.news_content_head_back:
            {
                finish();
            }
            break;

            default:
                break;
        }
    }

    float x;
    float y ;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float ex, ey;
        // Tap detection runs only when the "IsLink" extra is 0 or absent, because 0 is the
        // default.
        if (getIntent().getIntExtra("IsLink", 0) == 0){
            float density = getResources().getDisplayMetrics().density;
            // Coordinates are converted from pixels to density-independent units by dividing by
            // the screen density.
            ex = event.getX() / density;
            ey = event.getY() / density;


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x = ex;
                y = ey;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float dx = Math.abs(ex - x);
                float dy = Math.abs(ey - y);

                //移动的单位小于十个,认为是单击事件
                if (dx < 10.0 / density && dy < 10.0 / density) {
                    clickImage(ex, ey);
                }
            }
        }

        return false;
    }

    private void clickImage(float ex, float ey) {
    }


    /*
    * 对图片进行文章适配,并按字号设置标题、来源、正文的样式
    * */
    private void imgReset(){
        // Font setting "small" or "big" picks other class names; any other value, including the
        // default "middle", keeps the first set.
        String mFontSize = SharedPreferencesUtil.readString("font","middle");
        String titleFont,subtitleFont,contentFont;
        titleFont= "ulev11 f-wei";
        subtitleFont= "uinn-c5tb ulev-1";
        contentFont= "ulev02";
        if (mFontSize.equals("small")){
            titleFont= "ulev1 f-wei";
            subtitleFont= "uinn-c5tb ulev-2";
            contentFont= "ulev03";
        }else if (mFontSize.equals("big")){
            titleFont= "ulev2 f-wei";
            subtitleFont= "uinn-c5tb ulev0";
            contentFont= "ulev01";
        }

        // When true, the script also hides every image on the page.
        boolean display = SharedPreferencesUtil.readBoolean("photoToggle",false);

        // The script scales every img to the page width, then replaces the class of the elements
        // with ids Title, Source and Content.
        String jstr = "javascript:(function(){" +
                "var objs = document.getElementsByTagName('img'); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{" +
                "var img = objs[i];" +
                "       img.style.maxWidth = '100%'; img.style.height = 'auto';  " +
                (display?"    img.style.display = 'none'":"") +
                "}"+



                "objs = document.getElementById('Title');" +
                "objs.className = '"+titleFont+"'; " +

                "objs = document.getElementById('Source');" +
                "objs.className = '"+subtitleFont+"'; " +

                "objs = document.getElementById('Content');" +
                "objs.className = '"+contentFont+"'; " +
                "})()";

        mWebView.loadUrl(jstr);
    }


    /**
     * The context passed in is stored, but click starts the viewer through the activity's
     * mContext.
     */
    class JsInterface{
        Context context;
        public JsInterface(Context context){
            this.context = context;
        }

        @JavascriptInterface
        public void click(String url){
            Intent intent = new Intent(mContext, AlbumRawImageActivity.class);
            intent.putExtra("extra", url);
            mContext.startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {

        /*
        * 网页加载完成调用
        * */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Restyling runs after each page finishes loading, because the injected script needs
            // the page's DOM.
            imgReset();

            dismissProgress();
        }


        /*
            * 页面跳转调用
            * */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // For example ".../a.jpg" and ".../a.png" match, but ".../a.jpeg" does not; returning
            // true stops the WebView navigating.
            if (url.endsWith(".jpg") || url.endsWith("png")) {
                Intent intent = new Intent(mContext, AlbumRawImageActivity.class);
                intent.putExtra("extra", url);
                mContext.startActivity(intent);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //在页面加载前显示加载框
            showProgress();
        }

    }
}
