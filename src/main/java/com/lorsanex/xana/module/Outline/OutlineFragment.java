/*
 * Shows one fixed web page in a ProgressWebView inflated from fragment_link_text. onCreateView
 * first configures the WebView in initView, then wires the Back key in initListener, and only then
 * loads the page, so the settings and MyWebViewClient are in place before the first request.
 * MyWebViewClient shows a shared CustomLoadView progress while a page loads and records the
 * finished URL in mUrl. Teardown happens in two steps: onDestroyView clears the layout's children,
 * then onDestroy destroys the WebView.
 */
package com.lorsanex.xana.module.Outline;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.view.CustomLoadView;
import com.lorsanex.xana.view.ProgressWebView;

public class OutlineFragment extends BaseFragment{

    protected Context mContext;
    private View layoutView;
    private TextView mEmptyView;

    protected int mType;
    protected String mTitle;
    protected String mSummary;
    protected String mUrl;
    protected String mShareUrl;
    protected ImageView mShare;
    protected ImageView mBack;
    protected TextView tvTitle;
    protected RelativeLayout mShowPopBackgroundLayout;
    protected WebViewClient mClient;
    protected ProgressWebView mWebView;
    private LinearLayout isLoading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // layoutView must be assigned before initView, because every findViewById there runs
        // against it.
        layoutView = inflater.inflate(R.layout.fragment_link_text, container, false);
        initView();
        initListener();
        mWebView.loadUrl("http://m.portal-about.example/app/aboutus");
        return layoutView;

    }

    private void initView(){
        mWebView = (ProgressWebView) layoutView.findViewById(R.id.link_webview);
        mShowPopBackgroundLayout = (RelativeLayout) layoutView.findViewById(R.id.show_pop_background);
        mClient = new MyWebViewClient();
        // With JavaScript on and database, HTTP cache and app cache all off, every load fetches
        // the page from the network again.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mClient);
        mWebView.getSettings().setDatabaseEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAppCacheEnabled(false);
        // Wide viewport makes the WebView honour the page's viewport meta tag instead of a fixed
        // device width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Software layer rendering applies to this WebView only; the rest of the window keeps its
        // own layer type.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.setBackgroundResource(R.color.basewhite);
    }

    private void initListener() {
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back first walks the WebView history; when canGoBack() is false the method
                // returns false, so the host activity handles Back as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                    mWebView.goBack();
                    return true;
                }

                return false;
            }
        });

    }

    @Override
    public void onDestroyView() {

        // Removes the views of this fragment's own layout, so the WebView is detached before it
        // is destroyed; the rest of the window stays.
        ((ViewGroup) layoutView).removeAllViews();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // mWebView is assigned only in initView, so this relies on onCreateView having run; by now
        // onDestroyView has already detached it from the layout.
        mWebView.destroy();
        super.onDestroy();
    }

    public class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs on every page start, redirects included, and each matching onPageFinished
            // dismisses the same shared progress view.
            CustomLoadView.getInstance(getActivity()).showProgress("");
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.setVisibility(View.VISIBLE);
            // mUrl ends up holding the URL of the most recently finished page, which can differ
            // from the one first loaded.
            mUrl = url;
            CustomLoadView.getInstance(getActivity()).dismissProgress();
        }
    }

}
