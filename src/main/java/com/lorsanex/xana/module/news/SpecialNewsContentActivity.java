/*
 * Shows one news item in a WebView and offers back, favorite and share actions from header and
 * bottom-bar views. onCreate looks up the views, then reads the launching intent and the stored
 * favorite state, then attaches click listeners. When a page finishes loading, MyWebViewClient
 * injects a script that applies font-size classes and image sizing from preferences. A short tap
 * on the page injects another script that finds the element under the finger and, for an image,
 * calls back through JsInterface to open a full-image screen. The favorite state is held in
 * isCollect and mirrors a row in NewsContentHelper keyed by the document id.
 */
package com.lorsanex.xana.module.news;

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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.share.SocialShareActivity;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;
import com.lorsanex.xana.model.NewsDetailBean;
import com.lorsanex.xana.model.SearchResult;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.StringUtil;

import org.json.JSONObject;

/**
 * Acts as its own click and touch listener, so one onClick switch serves every header and
 * bottom-bar view.
 */
public class SpecialNewsContentActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

	private WebView mWebView;
	private MyWebViewClient mMyWebViewClient;
	private SearchResult mSearchSection;
	private LinearLayout newsContentCollection, newsContentShare,newsContentComment,newsContentHeadBackLayout,newsContentLike;
	private ImageView newsContentCollectionImg,newsContentShareImg,newsContentCommentImg,titleLeft,newsContentLikeImg;
	private TextView newsContentCollectionText;
	/**
	 * Touch-down position, already divided by screen density, which onTouch compares with the
	 * touch-up position to tell a tap from a drag.
	 */
	float x, y;
	private Context mContext;
	private NewsDetailBean message;
	private RequestQueue mQueue;
	private String docID;
	/**
	 * Set from the database in initData and flipped on each collection click, so the star icon,
	 * the label and the stored row stay in step.
	 */
	private boolean isCollect=false;
	/**
	 * Starts as the intent title and is replaced by a downloaded article title; it becomes the
	 * favorite's title and the share title.
	 */
	private String title="";
	private String linkUrl;
	private String picLink;

	/**
	 * The request queue and context must be set and initView must run before initData, because
	 * initData loads into mWebView and sets the collection icon and text that initView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_content_view);
		mQueue = Volley.newRequestQueue(this);
		mContext=this;
		initView();
		initData();
		initListener();
	}

	private void initView() {
		newsContentHeadBackLayout=(LinearLayout)findViewById(R.id.news_content_head_back_layout);
		titleLeft=(ImageView)findViewById(R.id.news_content_head_back);

		mMyWebViewClient = new MyWebViewClient();
		mWebView = (WebView) findViewById(R.id.webView);
		// Uses cached copies when present, even stale ones, and goes to the network only when
		// nothing is cached.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(mMyWebViewClient);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 为webview设置高优先级
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
		
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		
		//	WebView加载web资源
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 消除API9以上版本的弹簧效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Exposes JsInterface to page scripts as window.imageClick, the name the script built in
		// clickImage calls.
		mWebView.addJavascriptInterface(new JsInterface(this), "imageClick");
		// onTouch returns false, so the WebView still handles every event and scrolling keeps
		// working.
		mWebView.setOnTouchListener(this);
		newsContentCollection=(LinearLayout)findViewById(R.id.news_content_collection);
		newsContentShare=(LinearLayout)findViewById(R.id.news_content_share);
		newsContentComment=(LinearLayout)findViewById(R.id.news_content_comment);
		
		newsContentHeadBackLayout=(LinearLayout)findViewById(R.id.news_content_head_back_layout);
		newsContentLike=(LinearLayout)findViewById(R.id.news_content_like);
		
		titleLeft=(ImageView)findViewById(R.id.news_content_head_back);
		newsContentCollectionImg=(ImageView)findViewById(R.id.news_content_collection_img);
		newsContentCollectionText=(TextView)findViewById(R.id.news_content_collection_text);
		newsContentCommentImg=(ImageView)findViewById(R.id.news_content_comment_img);
		newsContentShareImg=(ImageView)findViewById(R.id.news_content_share_img);
		newsContentLikeImg=(ImageView)findViewById(R.id.news_content_like_img);
		
	}

	private void initData() {
		Intent i = getIntent();
		if (i != null) {
			mSearchSection = (SearchResult) i.getSerializableExtra("searchSection");
			// onTouch reads "IsLink" from the intent again on each event instead of from a field.
			i.getIntExtra("IsLink", 0);
			title=i.getStringExtra("Title");
			docID=i.getStringExtra("DocID");
			linkUrl=i.getStringExtra("LinkUrl");
			picLink=i.getStringExtra("picLink");
			mWebView.loadUrl(linkUrl+ "?app");
		}	
		// Opens the favorites database only long enough to check whether this document id is
		// stored, then sets the star and label to match.
		NewsContentHelper dbHelper = new NewsContentHelper(mContext);
		dbHelper.open();
		isCollect = dbHelper.select(String.valueOf(docID));
		dbHelper.close();
		if (isCollect) {
			newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
			newsContentCollectionText.setText(R.string.cancel_collection);
		} else {
			newsContentCollectionImg.setImageResource(R.mipmap.title_star_off);
			newsContentCollectionText.setText(R.string.collection);
		}
		TextView title_tv = (TextView) this.findViewById(R.id.head_title);
		title_tv.setText(title);
	}
	
	/**
	 * Both the container layouts and the icons inside them are registered, so a tap on either
	 * reaches onClick; only back, collection and share ids have cases there.
	 */
	private void initListener() {
		titleLeft.setOnClickListener(this);
		newsContentHeadBackLayout.setOnClickListener(this);
		newsContentCollection.setOnClickListener(this);
		newsContentLike.setOnClickListener(this);
		newsContentComment.setOnClickListener(this);
		newsContentShare.setOnClickListener(this);
		
		newsContentHeadBackLayout.setOnClickListener(this);
		titleLeft.setOnClickListener(this);
		newsContentCollectionImg.setOnClickListener(this);
		newsContentCommentImg.setOnClickListener(this);
		newsContentShareImg.setOnClickListener(this);
		newsContentLikeImg.setOnClickListener(this);
	}
	
	/**
	 * Fills the five %s slots in order with title, publish time, source name, subscriber and body,
	 * then loads the result with an empty base URL. The Title, Source and Content element ids in
	 * the template are the ones imgReset later restyles.
	 */
	public void fillContent(NewsDetailBean message) {
		String content = String
				.format("<html class='um landscape min-width-240px min-width-320px min-width-480px min-width-768px min-width-1024px'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'><title></title><meta name='viewport' content='target-densitydpi=device-dpi, width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0'><link rel='stylesheet' href='file:///android_asset/www/ui-base.css'><link rel='stylesheet' href='file:///android_asset/www/ui-box.css'><link rel='stylesheet' href='file:///android_asset/www/ui-color.css'><link rel='stylesheet' href='file:///android_asset/www/rotate.css'><link rel='stylesheet' href='file:///android_asset/www/new-file.css'><style></style></head><body id='body' class='um-vp c-body2' ontouchstart=''><div id='content' class='uinn-c4'><div id='titlesk'><div id='Title' class='ulev11 f-wei'><span id='titlecol' class='t-bla'>%s</span></div><div id='Source' class='uinn-c5tb ulev-1'><div id='setFont' class='t-gra'><span id='CreateTime'>%s</span>&nbsp;&nbsp;\u6765\u6e90:<span id='SourceName'>%s</span> &nbsp;&nbsp;\u8d23\u7f16:<span id='EditName'>%s</span></div></div></div><div id='contentsk'></div><div id='contented'><div id='Content' class='ulev02' style='line-height:1.8em;'>%s</div></div></div></body></html>",
						message.getTitle(),
						message.getPubTime(),
						message.getSourceName(),
						message.getSubscriber(),
						message.getContent());
		mWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
	}
	
	/**
	 * Does nothing for an empty id. Otherwise it GETs the detail path with the id appended, parses
	 * the JSON into NewsDetailBean with Gson and renders it through fillContent. Failures are only
	 * printed.
	 */
	private void downloaddata(String DocID) {
		if (!StringUtil.isEmpty(DocID)) {
			String url = "http://news-api.example/nodeart/detail/";
			url = url + DocID;	
			JsonObjectRequest newsRequest = new JsonObjectRequest(Request.Method.GET, url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							Gson gson = new Gson();
							message = gson.fromJson(response.toString(), NewsDetailBean.class);
							if (message != null) {
								title=message.getTitle();						
								fillContent(message);
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
						}
					}, false);
			mQueue.add(newsRequest);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each case pairs a container id with its icon id so that both trigger the same action.
		switch (v.getId()) {
			case R.id.news_content_head_back_layout:
			case R.id.news_content_head_back:
				this.finish();
				break;
			case R.id.news_content_collection:
			case R.id.news_content_collection_img:
				if (isCollect) {
					// Removing the favorite deletes the row by document id; adding one stores the
					// intent's id, link and picture with the current title, and the "language"
					// preference, which defaults to 1 when unset.
					NewsContentHelper dbHelper = new NewsContentHelper(mContext);
					dbHelper.open();				
					dbHelper.delete(String.valueOf(docID));
					dbHelper.close();
					newsContentCollectionImg.setImageResource(R.mipmap.title_star_off);
					newsContentCollectionText.setText(R.string.collection);
					isCollect = false;
				} else {
					NewsContentHelper dbHelper = new NewsContentHelper(mContext);
					dbHelper.open();
					FavoriteBean favoriteBean=new FavoriteBean();
					favoriteBean.setTitle(title);
					favoriteBean.setDocId(String.valueOf(docID));
					favoriteBean.setPicLink(picLink);
					favoriteBean.setLinkUrl(linkUrl);
					favoriteBean.setFromEnglish(SharedPreferencesUtil.readInt("language", 1));
					dbHelper.insertNewsInfo(favoriteBean);
					dbHelper.close();
					newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
					newsContentCollectionText.setText(R.string.cancel_collection);
					isCollect = true;
				}
				break;
			case R.id.news_content_share:
			case R.id.news_content_share_img:
				clickShareMenu();
				break;
			default:
				break;	
		}
	}
	
	/**
	 * Passes the current title and the original link to SocialShareActivity.
	 */
	private void clickShareMenu() {
		Intent intent=new Intent(mContext,SocialShareActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("ShareUrl",linkUrl);
		startActivity(intent);
	}
	
	/**
	 * Picks CSS classes for the title, source line and body from the "font" preference. "small"
	 * and "big" swap in their own classes, and any other value, including the default "middle",
	 * keeps the template's classes; for example "big" gives Title "ulev2 f-wei" and Content
	 * "ulev01". The script also caps every image at the page width with automatic height, and
	 * hides images when "photoToggle" is true. Image styling runs first, so a page lacking those
	 * ids still gets its images resized before the script stops at the missing element.
	 */
	private void imgReset() {
		String mFontSize = SharedPreferencesUtil.readString("font", "middle");
		String cssFontTitle =  "ulev11 f-wei";
		String cssFontSource= "uinn-c5tb ulev-1";
		String cssFontContent= "ulev02";
		if (mFontSize.equals("small")) {
			cssFontTitle =  "ulev1 f-wei";
			cssFontSource= "uinn-c5tb ulev-2";
			cssFontContent= "ulev03";
		} else if (mFontSize.equals("big")) {
			cssFontTitle =  "ulev2 f-wei";
			cssFontSource= "uinn-c5tb ulev0";
			cssFontContent= "ulev01";
		}
		boolean display = SharedPreferencesUtil.readBoolean("photoToggle", false);
		String jstr = "javascript:(function(){"
				+ "var objs = document.getElementsByTagName('img'); "
				+ "for(var i=0;i<objs.length;i++)  {"
				+ "var img = objs[i];       "
				+ "img.style.maxWidth = '100%'; img.style.height = 'auto';  "
				+ (display ? "    img.style.display = 'none'" : "")
				+ "}"
				+ "objs = document.getElementById('Title');"
				+ "objs.className = '" + cssFontTitle + "'; "
				+ "objs = document.getElementById('Source');"
				+ "objs.className = '" + cssFontSource + "'; "
				+ "objs = document.getElementById('Content');"
				+ "objs.className = '" + cssFontContent + "'; "
				+ "})()";
		mWebView.loadUrl(jstr);
	}

	// JS与JAVA进行交互
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tap detection runs only when the intent's "IsLink" extra is 0 or absent. Coordinates are
		// divided by density before they go to elementFromPoint. An up event counts as a tap when
		// it lies less than 10/density from the down point on both axes: at density 2, down at
		// (200,400) px becomes (100,200) and up at (206,404) px becomes (103,202); the offsets 3
		// and 2 are under 5, so clickImage(103,202) runs.
		Intent intent = getIntent();
		if (intent.getIntExtra("IsLink", 0) == 0) {
			float density = getResources().getDisplayMetrics().density;
			float dx = event.getX() / density;
			float dy = event.getY() / density;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = dx;
				y = dy;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float ex = Math.abs(dx - x);
				float ey = Math.abs(dy - y);
				if (ex < 10.0 / density && ey < 10.0 / density)
					clickImage(dx, dy);
			}
		}
		return false;
	}

	/**
	 * Injects a script that takes the element at the given point and, when it has a src, passes
	 * that address to JsInterface.click through window.imageClick.
	 */
	private void clickImage(float dx, float dy) {
		String jstr = "javascript:(function(){"
				+ "var  obj=document.elementFromPoint(" + dx + "," + dy + ");"
				+ "if(obj.src!=null){ "
				+ "window.imageClick.click(obj.src);" + "}})()";
		mWebView.loadUrl(jstr);
	}

	class JsInterface {
		Context context;

		public JsInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void click(String arg) {
			Intent intentRaw = new Intent(mContext, AlbumRawImageActivity.class);
			intentRaw.putExtra("extra", arg);
			mContext.startActivity(intentRaw);
		}
	}

	/**
	 * Shows progress when a page starts and dismisses it when loading ends, running imgReset first
	 * so the font and image styles apply to each finished page.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			imgReset();
			dismissProgress();
		}

		/**
		 * Returns true for every URL, so the WebView never follows a link itself; addresses ending
		 * in ".jpg" or "png" open the image viewer, and other links do nothing.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith(".jpg") || url.endsWith("png")) {
				Intent intentRaw = new Intent(mContext, AlbumRawImageActivity.class);
				intentRaw.putExtra("extra", url);
				mContext.startActivity(intentRaw);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

	}

}
