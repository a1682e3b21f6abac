/*
 * Shows the message board web page in a WebView. The first load carries the saved login token as a
 * tk query parameter and an Authorization header. The custom WebViewClient shows progress while a
 * page loads. When loading finishes, it injects script that fits images to the width, optionally
 * hides them, and sets CSS classes on the Title, Source and Content elements according to the
 * saved font size. Links are never followed inside the WebView: URLs ending in jpg or png open
 * AlbumRawImageActivity, as do calls from page script to imageClick.click. A touch listener
 * detects taps by comparing the down and up positions.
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
import com.lorsanex.xana.module.news.AlbumRawImageActivity;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 留言板
 */
public class MessageboardActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

    private RequestQueue mQueue;
    private LinearLayout newsContentHeadBackLayout;
    private ImageView titleLeft;
    private TextView mTVTitle;

    private WebView mWebView;
    private Context mContext;
    private MyWebViewClient mMyWebViewClient;
    /**
     * Position of the last ACTION_DOWN, in dp. It is kept between touch events so the matching
     * ACTION_UP can measure how far the finger moved.
     */
    float x, y;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageboard);
        mQueue = Volley.newRequestQueue(this);
        mContext = this;
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        newsContentHeadBackLayout = (LinearLayout)findViewById(R.id.news_content_head_back_layout);
        titleLeft = (ImageView) findViewById(R.id.news_content_head_back);
        mTVTitle = (TextView) findViewById(R.id.head_title);
        mTVTitle.setText(R.string.information_train);
        // The client is set before initData loads the URL, so the first page's start and finish
        // callbacks drive the progress indicator and imgReset.
        mMyWebViewClient = new MyWebViewClient();
        mWebView = (WebView) findViewById(R.id.webView);//initialize view
        // Cached content is used whenever present, even if stale; the network is used only on a
        // cache miss.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // JavaScript is needed both for the javascript: URL that imgReset loads and for the
        // imageClick bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Exposes JsInterface to page script as window.imageClick. Only its @JavascriptInterface
        // methods can be called from the page.
        mWebView.addJavascriptInterface(new JsInterface(this), "imageClick");
        mWebView.setOnTouchListener(this);

    }

    /**
     * 初始化监听
     */
    private void initListener() {
        titleLeft.setOnClickListener(this);
        newsContentHeadBackLayout.setOnClickListener(this);
    }
    /**
     * 初始化评论数据
     */
    private void initData() {
        String token = SharedPreferencesUtil.readString("token", "");
        String tokenString;
        // An empty token leaves the URL without a query instead of ending in "?tk=" with no value.
        if (token.equals("")) {
            tokenString = "";
        } else {
            tokenString = "?tk=" + token;
        }
        String linkUrl ="https://board.example/messageBoard/messageBoard.html"+tokenString;
        Map<String, String> map = new HashMap<String, String>();
        String authorization = "YOUR_AUTHORIZATION";
        map.put("Authorization",authorization);
        // The header map applies to this load request only.
        mWebView.loadUrl(linkUrl, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_content_head_back_layout:
            case R.id.news_content_head_back: //返回
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap detection runs only when the launching intent has no IsLink extra or has it set to
        // 0.
        if(getIntent().getIntExtra("IsLink",0)==0){
            final float scale = getResources().getDisplayMetrics().density;
            float ex, ey;

            // Dividing by display density converts touch pixels to dp.
            ex = event.getX() / scale;
            ey = event.getY() / scale;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                x = ex;
                y = ey;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float dx = Math.abs(ex - x);
                float dy = Math.abs(ey - y);

                // The allowed movement is 10/scale dp on each axis. Example: at density 2 the
                // limit is 5 dp, so a move of 3 dp across and 1 dp down counts as a tap and
                // reaches clickImage.
                if (dx < 10.0 / scale && dy < 10.0 / scale) { // 计算并判断抬起那点位置

                    clickImage(ex, ey);
                }
            }

        }
        // Returning false leaves the event to the WebView, so scrolling and its own touch handling
        // still work.
        return false;
    }

    private void clickImage(float ex, float ey) {
    }

    private void imgReset() {
        // "small" and "big" swap in other class sets. The default "middle", and any other stored
        // value, keeps the initial classes below.
        String mFontSize = SharedPreferencesUtil.readString("font", "middle");

        String titleFont = "ulev11 f-wei";
        String subtitleFont = "uinn-c5tb ulev-1";
        String contentFont = "ulev02";

        if (mFontSize.equals("small"))
        {
            titleFont = "ulev1 f-wei";
            subtitleFont = "uinn-c5tb ulev-2";
            contentFont = "ulev03";
        } else if (mFontSize.equals("big")) {
            titleFont = "ulev2 f-wei";
            subtitleFont = "uinn-c5tb ulev0";
            contentFont = "ulev01";
        }

        // When true, the loop also sets display = 'none' on each img, hiding every image. When
        // false, images are only resized.
        boolean display = SharedPreferencesUtil.readBoolean("photoToggle", false);
        // The class assignments run in the order Title, Source, Content. If an id is absent,
        // getElementById returns null and the next className assignment throws, so the later
        // assignments do not run.
        String jstr = "javascript:(function(){var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  "
                + "{var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  "
                + (display ? "    img.style.display = 'none'" : "")
                + "}"
                +

                "objs = document.getElementById('Title');" +
                "objs.className = '" + titleFont + "'; " +

                "objs = document.getElementById('Source');" +
                "objs.className = '" + subtitleFont + "'; " +

                "objs = document.getElementById('Content');" +
                "objs.className = '" + contentFont + "'; "
                +

                "})()";

        // Loading a javascript: URL runs the script inside the current page instead of navigating.
        mWebView.loadUrl(jstr);
    }
    class JsInterface {
        Context context;

        public JsInterface(Context context) {
            this.context = context;
        }

        /**
         * Required for page script to reach this method on API 17 and later. WebView calls it on a
         * background thread, not the UI thread. It builds the same image intent that
         * shouldOverrideUrlLoading builds.
         */
        @JavascriptInterface
        public void click(String url)
        {
            Intent i = new Intent(mContext, AlbumRawImageActivity.class);
            i.putExtra("extra", url);
            mContext.startActivity(i);
        }
    }
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page finishes, so the style script sees the loaded document.
            imgReset();

            dismissProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only these suffixes open the image viewer. The second check has no dot, so any URL
            // ending in "png" matches.
            if (url.endsWith(".jpg") || url.endsWith("png")) {
                Intent i = new Intent(mContext, AlbumRawImageActivity.class);
                i.putExtra("extra", url);
                mContext.startActivity(i);
            }
            // Returning true for every URL keeps the WebView from navigating anywhere; non-image
            // links do nothing.
            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with dismissProgress in onPageFinished.
            showProgress();
        }
    }
}
