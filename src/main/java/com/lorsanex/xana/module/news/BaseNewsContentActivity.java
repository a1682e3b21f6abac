/*
 * Shows one news article in a WebView loaded from the "LinkUrl" extra, with a bottom bar for
 * favorites, likes, comments and sharing. Favorites live in a local table through
 * NewsContentHelper; the isCollect flag and the star icon are updated together after each insert
 * or delete. When a page finishes loading, imgReset injects script that fits images to the width
 * and applies font classes chosen in preferences. A tap detected by onTouch injects script that
 * finds the element under the finger and, if it has a src, calls back through JsInterface to open
 * AlbumRawImageActivity. Direct image URL loads are routed to the same viewer, and downloads go to
 * the system.
 */
package com.lorsanex.xana.module.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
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
import com.lorsanex.xana.model.PraiseResult;
import com.lorsanex.xana.model.SearchResult;
import com.lorsanex.xana.module.comment.CommentActivity;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.StringUtil;
import com.lorsanex.xana.utils.ToastUtil;

import org.json.JSONObject;

public class BaseNewsContentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private WebView mWebView;
	private SearchResult mSearchSection;
	private NewsDetailBean message;
	private ImageView titleLeft;
	private ImageView mIVCollection;
	private LinearLayout mIVCollectionLayout;
	private LinearLayout newsContentHeadShareLayout;
	private ImageView newsContentHeadShare;
	private RequestQueue mQueue;
	private Context mContext;
	private String docID;
	/**
	 * True when docID already exists in the local favorites table; read in initData and flipped in
	 * onClick.
	 */
	private boolean isCollect = false; // 是否收藏
	private String linkUrl;
	private MyWebViewClient mMyWebViewClient;
	/**
	 * Starts empty so a favorite or share never gets a null title from this field before the extra
	 * or the downloaded detail replaces it.
	 */
	private String title = "";
	private LinearLayout newsContentCollection, newsContentComment, newsContentShare, newsContentHeadBackLayout,
			newsContentLike;
	private ImageView newsContentCollectionImg, newsContentCommentImg, newsContentShareImg, newsContentLikeImg;
	private TextView newsContentCollectionText;
	private String picLink;
	/**
	 * Defaults to true when the extra is absent; false hides comment and like, and the value is
	 * stored with any favorite.
	 */
	private boolean comment; // 新闻是否可评论可点赞；
	/**
	 * Read from the "language" preference, default 1; a value of 0 hides comment and share and is
	 * stored with favorites.
	 */
	private int fromEnglish;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content_view);
		// One queue per screen; the like and detail requests share it, and it is stopped in
		// onDestroy.
		mQueue = Volley.newRequestQueue(this);
		mContext = this;
		initView();
		initData();
		initListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue halts its dispatcher threads so they do not outlive this screen.
		mQueue.stop();
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
		titleLeft = (ImageView) findViewById(R.id.news_content_head_back);
		mIVCollection = (ImageView) findViewById(R.id.news_content_head_collection);
		mIVCollectionLayout = (LinearLayout) findViewById(R.id.news_content_head_collection_layout);
		newsContentHeadShareLayout = (LinearLayout) findViewById(R.id.news_content_head_share_layout);
		newsContentHeadShare = (ImageView) findViewById(R.id.news_content_head_share);
		mMyWebViewClient = new MyWebViewClient();
		mWebView = (WebView) findViewById(R.id.webView);
		// Uses a cached copy whenever one exists, even a stale one, and goes to the network only
		// otherwise.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.setWebViewClient(mMyWebViewClient);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setBackgroundColor(Color.parseColor("#ffffff"));
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		// JavaScript must be on for imgReset, clickImage and the imageClick bridge to work.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setGeolocationEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// Exposes JsInterface as window.imageClick, which the script built in clickImage calls
		// with the tapped image's src.
		mWebView.addJavascriptInterface(new JsInterface(this), "imageClick");
		// Taps are observed here without being consumed, so scrolling and link handling stay with
		// the WebView.
		mWebView.setOnTouchListener(this);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());

		newsContentCollection = (LinearLayout) findViewById(R.id.news_content_collection);
		newsContentComment = (LinearLayout) findViewById(R.id.news_content_comment);
		newsContentShare = (LinearLayout) findViewById(R.id.news_content_share);
		newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
		newsContentLike = (LinearLayout) findViewById(R.id.news_content_like);

		titleLeft = (ImageView) findViewById(R.id.news_content_head_back);
		newsContentCollectionImg = (ImageView) findViewById(R.id.news_content_collection_img);
		newsContentCollectionText = (TextView) findViewById(R.id.news_content_collection_text);
		newsContentCommentImg = (ImageView) findViewById(R.id.news_content_comment_img);
		newsContentShareImg = (ImageView) findViewById(R.id.news_content_share_img);
		newsContentLikeImg = (ImageView) findViewById(R.id.news_content_like_img);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			mSearchSection = (SearchResult) intent.getSerializableExtra("searchSection");

			// 是否能点链接
			intent.getIntExtra("IsLink", 0);
			title = intent.getStringExtra("Title");
			docID = intent.getStringExtra("DocID");
			linkUrl = intent.getStringExtra("LinkUrl");
			picLink = intent.getStringExtra("picLink");

			// comment defaults to true when the extra is missing.
			comment = intent.getBooleanExtra("comment", true);
			if (!comment) {
				newsContentComment.setVisibility(View.GONE);
				newsContentLike.setVisibility(View.GONE);
			}

			// language defaults to 1 when the preference is missing.
			fromEnglish = SharedPreferencesUtil.readInt("language", 1);
			if (fromEnglish == 0) {
				newsContentComment.setVisibility(View.GONE);
				newsContentShare.setVisibility(View.GONE);
			}
			// Appends an app marker: "a.html" becomes "a.html?app" and "a.html?id=3" becomes
			// "a.html?id=3&app". LinkUrl must be present, or contains throws. The favorite and the
			// share use the marked URL.
			if (linkUrl.contains("?")) {
				linkUrl = linkUrl + "&app";
			} else {
				linkUrl = linkUrl + "?app";
			}
			if (linkUrl.contains("xiongan")) {
				mWebView.loadUrl(linkUrl);
			} else {
				mWebView.loadUrl(linkUrl);
			}

			// Header favorite and share are hidden, so the bottom-bar equivalents are the ones in
			// use.
			mIVCollectionLayout.setVisibility(View.GONE);
			newsContentHeadShareLayout.setVisibility(View.GONE);
			// 查询本地收藏表 将isCollect值改变

		}
		// Runs even without an intent; String.valueOf turns a null docID into the text "null" for
		// the lookup.
		NewsContentHelper newsContentHelper = new NewsContentHelper(mContext);
		newsContentHelper.open();
		isCollect = newsContentHelper.select(String.valueOf(docID));
		newsContentHelper.close();

		if (isCollect) {
			newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
			newsContentCollectionText.setText(R.string.cancel_collection);
		} else {
			newsContentCollectionImg.setImageResource(R.mipmap.title_star_off);
			newsContentCollectionText.setText(R.string.collection);
		}
		TextView textView = (TextView) findViewById(R.id.head_title);
		textView.setText(R.string.app_name);

	}

	private void initListener() {
		titleLeft.setOnClickListener(this);
		newsContentHeadBackLayout.setOnClickListener(this);
		mIVCollection.setOnClickListener(this);
		mIVCollectionLayout.setOnClickListener(this);
		newsContentHeadShare.setOnClickListener(this);
		newsContentHeadShareLayout.setOnClickListener(this);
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
	 * 填充正文内容
	 */
	public void fillContent(NewsDetailBean message) {
		// Placeholders are filled in order: title, publish time, source name, editor, body. The
		// ids Title, Source and Content are the ones imgReset later restyles.
		String newsContent = String.format(
				"<html class='um landscape min-width-240px min-width-320px min-width-480px min-width-768px min-width-1024px'>"
						+ "<head>" + "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
						+ "<title></title>"
						+ "<meta name='viewport' content='target-densitydpi=device-dpi, width=device-width, initial-scale=1, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/ui-base.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/ui-box.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/ui-color.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/rotate.css'>"
						+ "<link rel='stylesheet' href='file:///android_asset/www/new-file.css'>" + "<style></style>"
						+ "</head>"
						+ "<body id='body' class='um-vp c-body2' ontouchstart=''>"
						+ "<div id='content' class='uinn-c4'>" + "<div id='titlesk'>"
						+ "<div id='Title' class='ulev11 f-wei'><span id='titlecol' class='t-bla'>%s</span></div>"
						+ "<div id='Source' class='uinn-c5tb ulev-1'><div id='setFont' class='t-gra'><span id='CreateTime'>%s</span>&nbsp;&nbsp;来源:<span id='SourceName'>%s</span> &nbsp;&nbsp;责编:<span id='EditName'>%s</span></div></div>"
						+ "</div>" + "<div id='contentsk'></div>" + "<div id='contented'>"
						+ "<div id='Content' class='ulev02' style='line-height:1.8em;'>%s</div>" + "</div>" + "</div>"
						+ "</body></html>",
				message.getTitle(), message.getPubTime(), message.getSourceName(), message.getSubscriber(),
				message.getContent());
		// The stylesheets are referenced by absolute asset URLs, so no base URL is given.
		mWebView.loadDataWithBaseURL("", newsContent, "text/html", "utf-8", null);
	}

	// 下载数据,在线下拉新闻详情
	private void downloaddata(String DocID) {
		// An empty DocID sends no request.
		if (!StringUtil.isEmpty(DocID)) {
			String REQUEST_URL = "http://da.wa.news.cn/nodeart/detail/" + DocID;
			JsonObjectRequest newsRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							Gson gson = new Gson();
							// Gson maps the response onto NewsDetailBean; on success, the server
							// title replaces the intent title for later favorites and shares.
							message = gson.fromJson(jsonObject.toString(), NewsDetailBean.class);
							if (message != null) {
								title = message.getTitle();
								fillContent(message);
							}
						}
					}, new Response.ErrorListener() {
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
		switch (v.getId()) {
		case R.id.news_content_head_back_layout:
		case R.id.news_content_head_back:
			finish();
			break;
		case R.id.news_content_like:
		case R.id.news_content_like_img:
			userLike(docID);
			break;

		case R.id.news_content_collection_img:
		case R.id.news_content_collection:
			// A tap toggles the state: a favorite is deleted by docID, otherwise a new row is
			// inserted, and the icon, label and flag change to match.
			if (isCollect) {
				NewsContentHelper newsContentHelper = new NewsContentHelper(mContext);
				newsContentHelper.open();
				newsContentHelper.delete(String.valueOf(docID));
				newsContentHelper.close();
				newsContentCollectionImg.setImageResource(R.mipmap.title_star_off);
				newsContentCollectionText.setText(R.string.collection);
				isCollect = false;
			} else {
				NewsContentHelper newsContentHelper = new NewsContentHelper(mContext);
				newsContentHelper.open();
				// The row keeps what is needed to reopen the article: title, id, picture link,
				// marked URL, comment flag and language.
				FavoriteBean favoriteBean = new FavoriteBean();
				favoriteBean.setTitle(title);
				favoriteBean.setDocId(String.valueOf(docID));
				favoriteBean.setPicLink(picLink);
				favoriteBean.setLinkUrl(linkUrl);
				favoriteBean.setComment(comment);
				favoriteBean.setFromEnglish(fromEnglish);
				newsContentHelper.insertNewsInfo(favoriteBean);
				newsContentHelper.close();
				newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
				newsContentCollectionText.setText(R.string.cancel_collection);
				isCollect = true;

			}
			break;

		case R.id.news_content_comment_img:
		case R.id.news_content_comment:
			// 评论跳转
			intentToCommentActivity();
			break;
		case R.id.news_content_share:
		case R.id.news_content_share_img:
			clickShareMenu();
			break;
		default:
			break;
		}
	}

	/*******************************************************************
	 * Section of 评论
	 ******************************************************************/
	private void intentToCommentActivity() {
		// An empty or missing token counts as logged out and sends the user to login instead.
		if (SharedPreferencesUtil.readString("token", "").equals("")) {
			intentToLoginActivity();
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("contentId", docID);
			startActivity(intent);
		}
	}

	private void intentToLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 分享
	 */
	private void clickShareMenu() {
		Intent intent = new Intent(mContext, SocialShareActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("ShareUrl", linkUrl);
		startActivity(intent);
	}

	/**
	 * 点赞接口
	 */
	private void userLike(String DocID) {
		if (!StringUtil.isEmpty(DocID)) {
			// Each path that finishes the request, success or error, calls dismissProgress to
			// close this.
			showProgress();
			String REQUEST_URL = "http://dz.news.cn/ai?id=" + DocID + "&a=g&v=2&t=0";
			JsonObjectRequest newsRequest = new JsonObjectRequest(Request.Method.GET, REQUEST_URL, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							Gson gson = new Gson();
							PraiseResult praiseResult = gson.fromJson(jsonObject.toString(), PraiseResult.class);
							if (praiseResult != null) {

								String r = praiseResult.getR();
								praiseResult.getG();
								// By the toasts, "1" is a new like and "2" a repeat; both set the
								// liked icon. Any other value only dismisses the progress.
								if ("1".equals(r)) {
									newsContentLikeImg.setImageResource(R.mipmap.dispath_zan);
									ToastUtil.showToast(R.string.like_success);
								} else if ("2".equals(r)) {
									newsContentLikeImg.setImageResource(R.mipmap.dispath_zan);
									ToastUtil.showToast(R.string.repeat_like);
								}
							}
							dismissProgress();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							error.printStackTrace();
							dismissProgress();
						}
					}, false);
			mQueue.add(newsRequest);
		}
	}

	/**
	 * 设定页面的样式,字体大小的设定重置
	 */

	private void imgReset() {
		// "small" and "big" pick other classes; any other value, including the default "middle",
		// keeps the medium ones.
		String mFontSize = SharedPreferencesUtil.readString("font", "middle");
		String classTitle = "ulev11 f-wei";
		String classSource = "uinn-c5tb ulev-1";
		String classContent = "ulev02";

		if (mFontSize.equals("small")) {
			classTitle = "ulev1 f-wei";
			classSource = "uinn-c5tb ulev-2";
			classContent = "ulev03";
		} else if (mFontSize.equals("big")) {
			classTitle = "ulev2 f-wei";
			classSource = "uinn-c5tb ulev0";
			classContent = "ulev01";
		}
		// When true, the script hides every image with display none.
		boolean display = SharedPreferencesUtil.readBoolean("photoToggle", false);

		// Every img gets max width 100% and automatic height, then the Title, Source and Content
		// elements get the class names picked above.
		String jstr = "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];       img.style.maxWidth = '100%'; img.style.height = 'auto';  "
				+ (display == true ? "    img.style.display = 'none'" : "") + "}" + "objs = document.getElementById('Title');"
				+ "objs.className = '" + classTitle + "'; "
				+ "objs = document.getElementById('Source');" + "objs.className = '" + classSource + "'; "
				+ "objs = document.getElementById('Content');" + "objs.className = '" + classContent + "'; " + "})()";
		mWebView.loadUrl(jstr);

	}

	/**
	 * Position of the last ACTION_DOWN in dp, kept until the matching ACTION_UP.
	 */
	float x, y;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Tap-to-view-image only runs when the IsLink extra is 0 or absent.
		int islink = getIntent().getIntExtra("IsLink", 0);
		if (islink == 0) {
			// px转换到dp
			float df = getResources().getDisplayMetrics().density;
			// Pixels are divided by density to give dp before they reach elementFromPoint.
			float currentX = event.getX() / df;
			float currentY = event.getY() / df;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = currentX;
				y = currentY;
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float changeX = Math.abs(currentX - x);
				float changeY = Math.abs(currentY - y);

				// Both moves must be under 10/df dp, which is 10 physical pixels: at density 2
				// that is 5 dp. Larger moves count as scrolls.
				if (changeX < 10.0 / df && changeY < 10.0 / df) {
					clickImage(currentX, currentY);
				}
			}

		}

		// Returning false leaves the event for the WebView to handle as usual.
		return false;
	}

	private void clickImage(float currentX, float currentY) {
		// If the element under the point has a src, the script passes it to JsInterface.click;
		// elements without one do nothing.
		String url = "javascript:(function(){var  obj=document.elementFromPoint(" + currentX + "," + currentY
				+ ");if(obj.src!=null){ window.imageClick.click(obj.src);}})()";

		mWebView.loadUrl(url);
	}

	/**
	 * 用户按下返回键，调用此方法，释放资源
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		mWebView.destroy();
		finish();
	}

	/*******************************************************************
	 * Section of WebView
	 ******************************************************************/

	class JsInterface {
		Context context;

		// 将上下文传入Js含有的构造方法
		public JsInterface(Context c) {
			context = c;
		}

		// Js类中每个方法前面加上了@JavascriptInterface
		@JavascriptInterface
		public void click(String msg) { // js调用本地方法的载体
			Intent im = new Intent(mContext, AlbumRawImageActivity.class);
			im.putExtra("extra", msg);
			mContext.startActivity(im);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 加载完毕之后,重置图片和字体样式
			imgReset();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matches URLs ending in ".jpg" or in "png" with or without a dot. Returning true
			// keeps the article page in place.
			if (url.endsWith(".jpg") || url.endsWith("png")) {
				// 如果是图片
				Intent im = new Intent(mContext, AlbumRawImageActivity.class);
				im.putExtra("extra", url);
				mContext.startActivity(im);
				// 图片在查看页打开，文章页留在原处
				return true;
			}
			// Any other URL is handled by the default client behavior.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	/*******************************************************************
	 * Section of WebView Download,WebView打开下载地址后交给系统组件处理
	 ******************************************************************/

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			// 用系统组件打开下载地址
			Uri uri = Uri.parse(url);
			// ACTION_VIEW passes the download URL to whichever installed app handles it.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
}
