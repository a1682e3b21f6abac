/*
 * Shows one video news item built from the launching Intent's extras. initData copies the extras
 * into a VideoNewsInfo, substituting fixed image and video URLs when those extras are null or
 * empty. initView binds the views and a swipe detector, initListener routes taps to onClick, and
 * initUI fills the text, loads the cover and reads the favorite state from the local
 * NewsContentHelper database. Tapping the cover hands the MP4 path to PlayMedia. The bottom bar
 * toggles the favorite row, sends a like request through this activity's Volley queue, and opens
 * the comment, login or share screens. isCollect is shared between initUI and the favorite toggle
 * and must match whether a row for docID exists.
 */
package com.lorsanex.xana.module.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.share.SocialShareActivity;
import com.lorsanex.xana.common.video.PlayMedia;
import com.lorsanex.xana.db.NewsContentHelper;
import com.lorsanex.xana.model.FavoriteBean;
import com.lorsanex.xana.model.PraiseResult;
import com.lorsanex.xana.model.VideoNewsInfo;
import com.lorsanex.xana.module.comment.CommentActivity;
import com.lorsanex.xana.module.login.LoginActivity;
import com.lorsanex.xana.net.JsonObjectRequest;
import com.lorsanex.xana.utils.BuileGestureExt;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.StringUtil;
import com.lorsanex.xana.utils.ToastUtil;

import org.json.JSONObject;

/**
 * 功能：View layout for video detail.
 */
public class VideoContentActivity extends BaseActivity implements
		View.OnClickListener {
	// Consts
	private static final int REQUEST_GET_DATA = 0;
	private static final int REQUEST_GET_PUSH_INFO = 1;

	// Views
	private TextView m_title;
	private TextView m_time;
	private ImageView m_image;
	private VideoView m_video;
	private TextView m_content;
	private RelativeLayout m_greyLayout;

	private LinearLayout newsContentHeadBackLayout;
	private LinearLayout newsContentCollection;
	private LinearLayout newsContentComment;
	private LinearLayout newsContentShare;
	private LinearLayout newsContentLike;

	private ImageView newsContentCollectionImg;
	private TextView newsContentCollectionText;
	private ImageView newsContentCommentImg;
	private ImageView newsContentShareImg;
	private ImageView newsContentLikeImg;

	// Data
	private VideoNewsInfo m_data;
	private GestureDetector mGestureDetector;
	/**
	 * Set true when the page is being left by a back press or a right swipe, and reset to false in
	 * onCreate and onResume.
	 */
	private Boolean m_accessed = false;

	private Context mContext;
	/**
	 * Read from the "newsId" extra; favorites, likes and comments key on docID instead.
	 */
	private String mNewsId = "";
	private String title = "";
	/**
	 * docID comes from the "DocID" extra and keys the favorite row, the like request and the
	 * comment screen; linkUrl and picLink are stored with a favorite, and linkUrl is also the
	 * share URL.
	 */
	private String docID,linkUrl,picLink;
	/**
	 * Mirrors whether a favorite row exists for docID; initUI loads it and each favorite tap flips
	 * it after writing the database.
	 */
	private boolean isCollect = false;
	private boolean mIsPush;
	private String mMessageType;

	private PlayMedia playMedia;

	/**
	 * Network request queue.
	 */
	private RequestQueue mQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cloudread_activity_video_content);
		mContext = this;
		// One queue per activity, stopped in onDestroy; only like requests are added to it here.
		mQueue = Volley.newRequestQueue(this);

		// initData must run before initUI, which reads m_data and docID; initView must precede
		// initListener, which attaches listeners to the views it finds.
		initData();
		initView();
		initListener();
		m_accessed = false;

		initUI();
	}

	/**
	 * 功能：Initialize the views of the interface.
	 */
	protected void initView() {
		m_title = (TextView) findViewById(R.id.title);
		m_time = (TextView) findViewById(R.id.time);
		m_video = (VideoView) findViewById(R.id.video);
		m_image = (ImageView) findViewById(R.id.image);
		m_content = (TextView) findViewById(R.id.content);
		m_greyLayout = (RelativeLayout) findViewById(R.id.grey);

		// Buile() returns the GestureDetector; only a right swipe is acted on, closing the page
		// with the same slide-out animation as a back press.
		mGestureDetector = new BuileGestureExt(this,
				new BuileGestureExt.OnGestureResult() {
					@Override
					public void onGestureResult(int direction) {
						switch (direction) {
						// swipe direction that closes the page
						case BuileGestureExt.GESTURE_RIGHT:
							// finish only schedules the close, so the transition set just after it
							// still applies to this exit.
							VideoContentActivity.this.finish();
							m_accessed = true;
							overridePendingTransition(0,
									R.anim.slide_right_out);
							break;
						default:
							break;
						}
					}
				}).Buile();

		newsContentHeadBackLayout = (LinearLayout) findViewById(R.id.news_content_head_back_layout);
		newsContentCollection = (LinearLayout) findViewById(R.id.news_content_collection);
		newsContentComment = (LinearLayout) findViewById(R.id.news_content_comment);
		newsContentShare = (LinearLayout) findViewById(R.id.news_content_share);
		newsContentLike = (LinearLayout) findViewById(R.id.news_content_like);

		newsContentCollectionImg = (ImageView) findViewById(R.id.news_content_collection_img);
		newsContentCollectionText = (TextView) findViewById(R.id.news_content_collection_text);
		newsContentCommentImg = (ImageView) findViewById(R.id.news_content_comment_img);
		newsContentShareImg = (ImageView) findViewById(R.id.news_content_share_img);
		newsContentLikeImg = (ImageView) findViewById(R.id.news_content_like_img);
	}

	/**
	 * 功能：Setup the listeners as needed.
	 */
	protected void initListener() {
		// Each bar item registers both its layout and its inner image, so a tap on either reaches
		// the same onClick case.
		m_image.setOnClickListener(this);
		newsContentCollection.setOnClickListener(this);
		newsContentLike.setOnClickListener(this);
		newsContentComment.setOnClickListener(this);
		newsContentShare.setOnClickListener(this);
		newsContentHeadBackLayout.setOnClickListener(this);
		newsContentCollectionImg.setOnClickListener(this);
		newsContentCommentImg.setOnClickListener(this);
		newsContentShareImg.setOnClickListener(this);
		newsContentLikeImg.setOnClickListener(this);
	}

	/**
	 * 功能：Initialize data associated with the interface.
	 */
	private void initData() {
		Intent intent = getIntent();
		m_data = new VideoNewsInfo();
		m_data.setTitle(intent.getStringExtra("Title"));
		m_data.setFullFormatTime(intent.getStringExtra("pubTime"));
		m_data.setSummary(intent.getStringExtra("summary"));
		m_data.setAuthor(intent.getStringExtra("author"));
		String tempPic = intent.getStringExtra("picLink");
		// A null or empty picture link falls back to a fixed default image, so titleImg is never
		// empty after this; the video link below gets the same treatment.
		if (tempPic != null && !"".equals(tempPic)) {
			m_data.setTitleImg(intent.getStringExtra("picLink"));
		} else {
			m_data.setTitleImg("http://img.portal.example/video/titlepic/default_title.jpg");

		}

		m_data.setNewsId(intent.getStringExtra("DocID"));
		String tempLink = intent.getStringExtra("videoLink");
		if (tempLink != null && !"".equals(tempLink)) {
			m_data.setMp4Path(intent.getStringExtra("videoLink"));
		} else {
			m_data.setMp4Path("http://media.portal.example/data/video/default.mp4");
		}
		m_data.setUrl(intent.getStringExtra("url"));

		// These fields keep the raw extras: picLink here is not defaulted, so a favorite saved
		// without a picture link stores it as given.
		mMessageType = intent.getStringExtra("messageType");
		mNewsId = intent.getStringExtra("newsId");
		title = intent.getStringExtra("Title");
		docID = intent.getStringExtra("DocID");
		linkUrl = intent.getStringExtra("LinkUrl");
		picLink = intent.getStringExtra("picLink");
	}

	/**
	 * 功能：Initialize the interface.
	 */
	protected void initUI() {
		m_title.setText(m_data.getTitle());
		// The literal string "null" counts as no author; otherwise time and author are joined by
		// four spaces, e.g. "10:30" and "Desk" show "10:30    Desk".
		if (m_data.getAuthor() != null
				&& !m_data.getAuthor().equals("null")) {
			m_time.setText(m_data.getFullFormatTime() + "    "
					+ m_data.getAuthor());
		} else {
			m_time.setText(m_data.getFullFormatTime());
		}

		m_content.setText(m_data.getSummary());
		// initData guarantees a non-empty URL here, so the Picasso branch of displayImage is
		// taken.
		displayImage(m_data.getTitleImg(), m_image);

		NewsContentHelper newsContentHelper = new NewsContentHelper(mContext);
		newsContentHelper.open();
		// String.valueOf turns a null docID into the string "null", so a missing DocID is looked
		// up under that key.
		isCollect = newsContentHelper.select(String.valueOf(docID));
		newsContentHelper.close();
		// Only the saved state is applied; otherwise the star and label keep whatever the layout
		// sets initially.
		if (isCollect) {
			newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
			newsContentCollectionText.setText(R.string.cancel_collection);
		}
	}

	@Override
	public void onBackPressed() {

		// Marks the page as left and replaces the default exit animation with the right slide-out.
		super.onBackPressed();
		m_accessed = true;
		overridePendingTransition(0, R.anim.slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// Uses the shared PlayMedia instance; the path is the video extra or the fixed default
			// from initData.
			PlayMedia.getInstance().playMediaVideo(mContext, false,
					m_data.getMp4Path(), m_data.getTitle());
			break;
		// The header back button finishes without the slide-out animation used for back presses
		// and swipes.
		case R.id.news_content_head_back_layout:
		case R.id.news_content_head_back:
			VideoContentActivity.this.finish();
			break;
		case R.id.news_content_collection:
		case R.id.news_content_collection_img:
			// isCollect is read from the database in initUI, so a DocID already saved is removed.
			if (isCollect) {
				// The database row is deleted before the views and isCollect change, keeping the
				// flag in step with storage.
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
				// The favorite records the language setting, read with a default of 1 when none is
				// stored.
				FavoriteBean favoriteBean = new FavoriteBean();
				favoriteBean.setTitle(title);
				favoriteBean.setDocId(String.valueOf(docID));
				favoriteBean.setPicLink(picLink);
				favoriteBean.setLinkUrl(linkUrl);
				favoriteBean.setFromEnglish(SharedPreferencesUtil.readInt("language", 1));
				newsContentHelper.insertNewsInfo(favoriteBean);
				newsContentHelper.close();

				newsContentCollectionImg.setImageResource(R.mipmap.title_star_on);
				newsContentCollectionText.setText(R.string.cancel_collection);
				isCollect = true;
			}
			break;
		case R.id.news_content_like:
		case R.id.news_content_like_img:
			// userLike sends nothing when docID is empty.
			userLike(docID);
			break;
		case R.id.news_content_comment:
		case R.id.news_content_comment_img:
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
	protected void doPushInfoRequest(String id) {
		showProgress();
	}

	/**
	 * Shows the progress indicator and requests again with the "url" extra kept in m_data.
	 */
	protected void onReload() {
		showProgress();
		doDataRequest(m_data.getUrl());
	}

	/**
	 * 功能：Start the data request.
	 *
	 * @param url
	 */
	protected void doDataRequest(String url) {

	}

	/**
	 * 功能：Display the image.
	 *
	 * @param url
	 * @param iv
	 */
	private void displayImage(String url, ImageView iv) {
		// Null or empty URLs get the small default image directly; otherwise Picasso shows the
		// large default while loading and on failure, and fit() scales to the view's measured
		// size.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(mContext).load(url)
					.placeholder(R.mipmap.big_news_default_img)
					.error(R.mipmap.big_news_default_img).fit().into(iv);
		} else {
			iv.setImageResource(R.mipmap.news_default_img);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		m_accessed = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so like requests still waiting are not processed after the
		// activity is gone.
		mQueue.stop();
	}

	private void intentToCommentActivity() {
		// A missing or empty stored token is treated as logged out and leads to the login screen
		// instead of comments.
		if (SharedPreferencesUtil.readString("token", "").equals("")) {
			intentToLoginActivity();
		} else {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("contentId", docID);
			startActivity(intent);
		}
	}

	private void intentToLoginActivity(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	private void clickShareMenu() {
		// Shares the raw "Title" and "LinkUrl" extras, not m_data's "url" extra.
		Intent intent = new Intent(mContext, SocialShareActivity.class);
		intent.putExtra("Title", title);
		intent.putExtra("ShareUrl", linkUrl);
		startActivity(intent);
	}

	private void userLike(String DocID) {
		// With an empty DocID nothing is sent and no progress indicator appears.
		if (!StringUtil.isEmpty(DocID)) {
			showProgress();
			// DocID is appended as the id query parameter exactly as given.
			String REQUEST_URL = "http://like.portal.example/ai?id=" + DocID + "&a=g&v=2&t=0";
			JsonObjectRequest newsRequest = new JsonObjectRequest(
					Request.Method.GET, REQUEST_URL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The reply is mapped onto PraiseResult: r of "1" is a new like and
							// "2" an existing one; both fill the like icon, any other value
							// changes nothing, and progress is dismissed in every case.
							PraiseResult result = new Gson().fromJson(
									response.toString(), PraiseResult.class);
							if (result != null) {
								String r = result.getR();
								String g = result.getG();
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
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A failed request only logs the error and hides progress; the like
							// icon is left as it was.
							volleyError.printStackTrace();
							dismissProgress();
						}
					}, false);

			mQueue.add(newsRequest);
		}

	}
}
