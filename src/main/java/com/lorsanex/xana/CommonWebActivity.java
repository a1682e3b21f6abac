/*
 * Shows one web page in a WebView with JavaScript enabled. The header text comes from the
 * "acTitle" extra and the page address from the "channelAddress" extra. The progress bar shows
 * from page start to page finish. The page's own title replaces the header only when acTitle is
 * empty, and the back button finishes the activity.
 */
package com.lorsanex.xana;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsanex.xana.utils.StringUtil;

/**
 * 通用网页界面：标题取 acTitle，网页地址取 channelAddress；没有标题时显示网页自己的标题
 */
public class CommonWebActivity extends BaseActivity {
    private LinearLayout btBack;
    private WebView mWebView;
    private ProgressBar pb;
    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);

        btBack = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
        mWebView = (WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.progressbar);
        tvTitle = (TextView) findViewById(R.id.head_title);

        // Final so that the chrome client below can still read it when the page title arrives.
        final String acTitle = getIntent().getStringExtra("acTitle");
        tvTitle.setText(acTitle);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView instead of passing it on to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pb.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A non-empty extra title always stays in the header; a null or empty one gives
                // way to each title the page reports.
                if (StringUtil.isEmpty(acTitle)) {
                    tvTitle.setText(title);
                }
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("channelAddress"));

        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
