/*
 * Shows the community page in a WebView under a header whose back control closes the activity.
 * When a token is stored, it is appended to the page address as the query string. A progress bar
 * is visible from each page start until that page finishes.
 */
package com.lorsanex.xana.module.community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.utils.SharedPreferencesUtil;

public class CommunityActivity extends BaseActivity {
    private LinearLayout btBack;
    private WebView wbCommunity;
    private ProgressBar pb;
    private String url = "http://192.168.85.55:8001/view/xiongan/list.html";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community);

        btBack = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
        wbCommunity = (WebView) findViewById(R.id.webview_community);
        pb = (ProgressBar)findViewById(R.id.progressbar);

        TextView tvTitle = (TextView) findViewById(R.id.head_title);
        tvTitle.setText(R.string.community_title);

        wbCommunity.getSettings().setJavaScriptEnabled(true);
        String token = SharedPreferencesUtil.readString("token","");
        // With no stored token the bare address loads. Otherwise the token becomes the whole query
        // after '?', so a token of abc loads the address followed by ?abc.
        wbCommunity.loadUrl(token.equals("") ? url : url+"?"+token);
        wbCommunity.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link the page follows itself, so
                // navigation stays inside this screen rather than handing off to a browser.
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


        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
