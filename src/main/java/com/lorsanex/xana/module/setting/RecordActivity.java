/*
 * Shows a web page tied to the stored login token in a WebView and restyles it after each load.
 * onCreate sets up the views, loads the page with the token as a query parameter plus an
 * Authorization header, then hooks the back controls. MyWebViewClient catches every link, sending
 * image links to AlbumRawImageActivity, and after each finished load runs imgReset. imgReset
 * injects script that sizes or hides images and sets text classes from stored preferences. Page
 * script can also open images through JsInterface, and a touch listener tells taps from drags.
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

public class RecordActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    private WebView mWebView;
    private RequestQueue mQueue;
    private TextView mTVTitle;
    private MyWebViewClient mMyWebViewClient;
    private Context mContext;

    private LinearLayout newsContentHeadBackLayout;
    private ImageView titleLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        mQueue = Volley.newRequestQueue(this);
        mContext = this;
        initView();

        initData();

        initListener();
    }

    private void initView() {
        newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
        titleLeft = (ImageView) findViewById(R.id.news_content_head_back);
        mTVTitle = (TextView) findViewById(R.id.head_title);
        mTVTitle.setText(R.string.setting_record);
        mMyWebViewClient  = new MyWebViewClient();
        mWebView = (WebView) findViewById(R.id.webView);
        // Cached copies are used whenever present, even expired ones; the network is used only
        // when nothing is cached.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // 启用支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);

        // setOverScrollMode exists only from API level 9, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Page script reaches JsInterface.click as imageClick.click(msg), which works only because
        // JavaScript is enabled above.
        mWebView.addJavascriptInterface(new JsInterface(this),"imageClick");
        // onTouch returns false, so the WebView still gets every event and keeps scrolling and
        // handling links itself.
        mWebView.setOnTouchListener(this);
    }

    private void initListener() {
        titleLeft.setOnClickListener(this);
        newsContentHeadBackLayout.setOnClickListener(this);
    }

    private void initData() {
        String token ;
        token = SharedPreferencesUtil.readString("token","");
        String tokenString ;
        // An empty token, which is also the default when none is saved, leaves the address without
        // a query. Otherwise "?tk=" plus the token is appended: token "abc" adds "?tk=abc".
        if(token.equals("")){
            tokenString = "";
        }else{
            tokenString = "?tk="+token;
        }
        String linkUrl = "https://msg.xiongan.gov.cn/zhengji/upload.html"+tokenString;
        Map<String,String> map = new HashMap<>();
        // The header map goes with this request only; no link is followed later anyway, because
        // shouldOverrideUrlLoading returns true.
        map.put("Authorization","1234512345123451234512345");
        mWebView.loadUrl(linkUrl, map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.news_content_head_back_layout:
            case R.id.news_content_head_back:
                this.finish();
                break;
        }
    }

    /**
     * Tap start position in density-independent units, kept from ACTION_DOWN until ACTION_UP.
     */
    float x;
    float y;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap detection runs unless the launching intent carries a nonzero "IsLink" extra;
        // SettingActivity starts this screen with no extras, so it runs.
        if(getIntent().getIntExtra("IsLink",0) ==0) {
            float density = getResources().getDisplayMetrics().density;
            float x1 = event.getX() / density;
            float y1 = event.getY() / density;
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                x = x1;
                y = y1;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                float dx = Math.abs(x1 - x);
                float dy = Math.abs(y1 - y);
//          判断相对距离，如果相对距离小，说明没有滑动，是一次click
//          choose your own limit length
                if (dx < (10.0 / density) && dy < (10.0 / density)) {
                    clickImage(x1,y1);
                }
            }
        }
        return false;
    }

    private void clickImage(float x,float y){
   //  这里的代码,方法就不要了

    }

    /**
     * Builds one javascript: URL and loads it into the current page so the script runs there.
     * "small" and "big" in the "font" setting pick their own class sets; "middle", the default, or
     * any other value keeps the first set. Images always get 100% max width and auto height, and
     * with "photoToggle" true they are also hidden.
     */
    private void imgReset(){
        String mFontSize = SharedPreferencesUtil.readString("font","middle");
        String TitleCssName = "ulev11 f-wei";
        String SourceCssName = "uinn-c5tb ulev-1";
        String ContentCssName = "ulev02";
        if(mFontSize.equals("small")){
            TitleCssName = "ulev1 f-wei";
            SourceCssName = "uinn-c5tb ulev-2";
            ContentCssName = "ulev03";
        }else if(mFontSize.equals("big")){
            TitleCssName = "ulev2 f-wei";
            SourceCssName = "uinn-c5tb ulev0";
            ContentCssName = "ulev01";
        }

        boolean hideImages = SharedPreferencesUtil.readBoolean("photoToggle", false);
        StringBuilder jstr = new StringBuilder();
        jstr.append("javascript:(function(){")
                .append("var objs = document.getElementsByTagName('img');")
                .append(" for(var i=0;i<objs.length;i++) ")
                .append(" {var img = objs[i];       ")
                .append("img.style.maxWidth = '100%'; img.style.height = 'auto';  ")
                .append(hideImages?"    img.style.display = 'none'":"")
                .append("}");

        // The elements with ids Title, Source and Content have their class replaced. If one is
        // missing, getElementById gives null, the script stops at that assignment and the later
        // ones are not made.
        jstr.append("objs = document.getElementById('Title');");
        jstr.append("objs.className = '").append(TitleCssName).append("'; ");
        jstr.append("objs = document.getElementById('Source');");
        jstr.append("objs.className = '").append(SourceCssName).append("'; ");
        jstr.append("objs = document.getElementById('Content');");
        jstr.append("objs.className = '").append(ContentCssName).append("'; ");

        jstr.append("})()");

        mWebView.loadUrl(jstr.toString());
    }

    class JsInterface {
        Context context;
        public JsInterface(Context context) {
            this.context = context;
        }
        @JavascriptInterface
        public void click(String msg) {
            Intent intent = new Intent(mContext, AlbumRawImageActivity.class);
            intent.putExtra("extra",msg);
            mContext.startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        /**
         * 给当前的webView加载页面的时候的时候调用,处理连接拦截
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for every URL keeps the WebView from navigating anywhere. Only URLs
            // ending in ".jpg" or "png" do anything: they open AlbumRawImageActivity with the URL
            // as "extra". Every other link is dropped.
            if(url.endsWith(".jpg")||url.endsWith("png")){
                Intent intent = new Intent(mContext, AlbumRawImageActivity.class);
                intent.putExtra("extra",url);
                mContext.startActivity(intent);
            }
            return true;
        }
        /**
         * 当加载开始的时候调用
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // This showProgress is paired with dismissProgress in onPageFinished.
            showProgress();
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every finished load, so the styling is applied again to each page; the
            // script needs the DOM, which is ready only at this point.
            imgReset();
            dismissProgress();
        }
    }
}
