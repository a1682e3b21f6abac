/*
 * Shows a message board page in a WebView, appending the stored login token as the query string
 * when one exists. onTouch detects taps on the page and turns each one into a JavaScript call that
 * finds the element at that point. If that element has an image source, the script calls back
 * through the imageClick bridge to open AlbumRawImageActivity. When a page finishes loading,
 * MyWebViewClient restyles its images and its title, source and content blocks to match the font
 * and photo preferences. A progress indicator spans each page load.
 */
package com.lorsanex.xana.module.interaction;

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

public class EchoActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
    private WebView mWebView;
    private Context mContext;
    private MyWebViewClient mMyWebViewClient;
    private RequestQueue mQueue;
    private LinearLayout newsContentHeadBackLayout;
    private ImageView titleLeft;
    private TextView mTVTitle;
    /**
     * Coordinates of the last ACTION_DOWN in density-independent units, compared with the matching
     * ACTION_UP to decide whether the gesture was a tap.
     */
    float x,y;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messageboard);
        mQueue = Volley.newRequestQueue(this);
        mContext = this;
        // initView must run before initData, because initData loads the page into the WebView that
        // initView finds and configures.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        newsContentHeadBackLayout= (LinearLayout) findViewById(R.id.news_content_head_back_layout);
        titleLeft= (ImageView) findViewById(R.id.news_content_head_back);
        mTVTitle= (TextView) findViewById(R.id.head_title);
        mTVTitle.setText(R.string.setting_messageboard);
        mMyWebViewClient = new MyWebViewClient();
        mWebView= (WebView) findViewById(R.id.webView);
        // Serves cached content whenever it is available, even if stale, and goes to the network
        // only otherwise.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(mMyWebViewClient);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // JavaScript is needed for the tap script in clickImage, the restyling in imgReset and the
        // imageClick bridge.
        mWebView.getSettings().setJavaScriptEnabled(true);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.GINGERBREAD){
            mWebView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        }
        // Exposes JsInterface to page scripts as window.imageClick, which the script built in
        // clickImage calls.
        mWebView.addJavascriptInterface(new JsInterface(this), "imageClick");
        mWebView.setOnTouchListener(this);
    }

    private void initListener() {
        titleLeft.setOnClickListener(this);
        newsContentHeadBackLayout.setOnClickListener(this);
    }

    private void initData() {
        // An empty stored token leaves the URL with no query; otherwise the raw token string
        // follows a question mark as the whole query.
        String token= SharedPreferencesUtil.readString("token","");
        String params="";
        if(!token.equals("")){
            params="?"+token;
        }

        mWebView.loadUrl("http://10.125.8.14/messageBoard/messageBoard.html"+params);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.news_content_head_back_layout:
            case R.id.news_content_head_back:
                finish();
                break;
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Tap handling runs only when the launching intent carries IsLink 0 or no IsLink extra.
        // InteractionFragment starts this activity with no extras, so from there it always runs.
        if(getIntent().getIntExtra("IsLink", 0) == 0){

            float density = getResources().getDisplayMetrics().density; //获取当前屏幕的像素密度

            // Both the point and the threshold are divided by density, so a tap means less than 10
            // raw pixels of movement on each axis. At density 2, raw moves of 8 and 6 px become 4
            // and 3, both below 5.
            float ex = event.getX() / density;   //点击的位置x坐标

            float ey = event.getY() / density;  //点击的位置y坐标

            if(event.getAction() == MotionEvent.ACTION_DOWN){   //如果是down则保存当前的xy坐标

                x=ex;

                y=ey;

            }

            if(event.getAction() == MotionEvent.ACTION_UP){    //如果是up.判断此ex和之前保存的x的差异，如果小于10认为是点击事件

                if(Math.abs(ex-x)<10.0/density&&Math.abs(ey-y)<10.0/density){

                    clickImage(ex, ey);

                }

            }



        }
        // Returning false lets the WebView still receive every event, so scrolling and links keep
        // working alongside the tap check.
        return false;
    }
    private void clickImage(float x,float y){
        // elementFromPoint receives the density-scaled coordinates. The bridge is called, with the
        // element's src, only when the element at that point has a src.
        String jstr="javascript:(function(){var  obj=document.elementFromPoint("+x+","+y+");if(obj.src!=null){ window.imageClick.click(obj.src);}})()";
        mWebView.loadUrl(jstr);
    }

    private void imgReset() {
        // Any stored font value other than small or big, including the middle default, keeps the
        // first set of class names.
        String mFontSize = SharedPreferencesUtil.readString("font", "middle");
        String title ="ulev11 f-wei";
        String original ="uinn-c5tb ulev-1";
        String content ="ulev02";
        if(mFontSize.equals("small")){
            title ="ulev1 f-wei";
            original ="uinn-c5tb ulev-2";
            content ="ulev03";
        }else if(mFontSize.equals("big")){
            title ="ulev2 f-wei";
            original ="uinn-c5tb ulev0";
            content ="ulev01";
        }


        // When photoToggle is true, the script also sets display none on every image, hiding them.
        boolean display = SharedPreferencesUtil.readBoolean("photoToggle",false);

        // The script limits every image to the page width, then replaces the class of the elements
        // with ids Title, Source and Content. The page must contain all three ids for every
        // assignment to run.
        String jstr="javascript:("+
                "function(){var objs = document.getElementsByTagName('img'); "+
                "for(var i=0;i<objs.length;i++)  "+
                "{var img = objs[i]; "+
                "      img.style.maxWidth = '100%'; img.style.height = 'auto';  "+
                (display? "    img.style.display = 'none'" : "")+
                "}"+
                "objs = document.getElementById('Title');"+
                "objs.className = '"+title+"'; "+
                "objs = document.getElementById('Source');"+
                "objs.className = '"+original+"'; "+
                "objs = document.getElementById('Content');"+
                "objs.className = '"+content+"'; "+
                "})()";
        mWebView.loadUrl(jstr);
    }
    class JsInterface{
        Context context;

        public JsInterface(Context context) {
            this.context=context;
        }

        @JavascriptInterface
        public void click(String url) {
            Intent intent=new Intent(mContext, AlbumRawImageActivity.class);
            intent.putExtra("extra",url);
            mContext.startActivity(intent);
        }

    }
    class MyWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Restyling runs after the page finishes, when the images and the Title, Source and
            // Content elements exist.
            imgReset();
            dismissProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links ending in .jpg or png open in the image viewer. Because true is returned in
            // every case, no link, image or not, navigates the WebView itself.
            if(url.endsWith(".jpg") || url.endsWith("png") ){
                Intent intent=new Intent(mContext, AlbumRawImageActivity.class);
                intent.putExtra("extra",url);
                mContext.startActivity(intent);
            }
            return true ;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Paired with dismissProgress in onPageFinished.
            showProgress();
        }
    }
}
