/*
 * Popup screen that shares a link, read from the Title, Summary and ShareUrl intent extras, to a
 * social platform, email or SMS. onCreate copies the extras into a ShareInfo and wires the buttons
 * to onClick. onClick routes to share for the platforms handled by the UMeng ShareAction, or to
 * the shareEmail and sendSms intents. The UMeng callbacks in shareListener show a progress view
 * when sharing starts; on result, error or cancel they dismiss it, show a toast and close the
 * screen. onActivityResult and onDestroy pass lifecycle events on to UMShareAPI.
 */
package com.lorsanex.xana.common.share;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.media.WBShareCallBackActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CustomLoadView;

public class SocialShareActivity extends WBShareCallBackActivity implements View.OnClickListener
{

	private Context mContext;
	private View emptyView;
	private LinearLayout mLayoutPop;
	private TextView mBtWeinxin;
	private TextView mBtQQ;
	private TextView mBtWeinxinCircle;
	private TextView mBtQQSpace;
	private TextView mBtSinaWeibo;
	private TextView mBtEmail;
	private TextView mBtSms;

	private String ContentSectionTitle;
	private String ContentSectionSummary;
	private String ContentSectionShareUrl;

	private ShareInfo mShareInfo;



	/**
	 * Result, error and cancel run through runOnUiThread, so the toast, progress view and finish
	 * happen on the UI thread whatever thread the SDK calls from. Each of the three closes the
	 * activity.
	 */
	private UMShareListener shareListener = new UMShareListener()
	{
		@Override
		public void onStart(SHARE_MEDIA platform)
		{
			CustomLoadView.getInstance(mContext).showProgress("");
		}

		@Override
		public void onResult(SHARE_MEDIA platform)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ToastUtil.showToast("分享成功");
					CustomLoadView.getInstance(mContext).dismissProgress();
					finish();
				}
			});
		}

		@Override
		public void onError(SHARE_MEDIA platform, final Throwable t)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					t.getMessage();

					ToastUtil.showToast("分享失败:" + t.getMessage());
					CustomLoadView.getInstance(mContext).dismissProgress();
					finish();
				}
			});
		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					ToastUtil.showToast("取消分享");
					CustomLoadView.getInstance(mContext).dismissProgress();
					finish();
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set first because shareListener and the share and intent methods all use mContext.
		mContext = this;
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_share);

		// Each extra is null if the caller did not supply it.
		ContentSectionTitle = getIntent().getStringExtra("Title");
		ContentSectionSummary = getIntent().getStringExtra("Summary");
		ContentSectionShareUrl = getIntent().getStringExtra("ShareUrl");


		mShareInfo = new ShareInfo();
		mShareInfo.setTitle(ContentSectionTitle);
		mShareInfo.setSummary(ContentSectionSummary);
		mShareInfo.setShareUrl(ContentSectionShareUrl);

		initView();
	}

	private void initView()
	{
		// Tapping the empty area around the popup closes the screen.
		emptyView = findViewById(R.id.action_share_empty);
		mLayoutPop = (LinearLayout) findViewById(R.id.layout_pop);
		mBtWeinxin = (TextView) findViewById(R.id.bt_weixin);
		mBtWeinxinCircle = (TextView) findViewById(R.id.bt_weixin_circle);
		mBtSinaWeibo = (TextView) findViewById(R.id.bt_sina_weibo);
		mBtEmail = (TextView) findViewById(R.id.bt_email);
		mBtQQ = (TextView) findViewById(R.id.bt_qq);
		mBtSms = (TextView) findViewById(R.id.bt_sms);
		mBtQQSpace = (TextView) findViewById(R.id.bt_qq_space);

		emptyView.setOnClickListener(this);
		mBtWeinxin.setOnClickListener(this);
		mBtWeinxinCircle.setOnClickListener(this);
		mBtSinaWeibo.setOnClickListener(this);
		mBtEmail.setOnClickListener(this);
		mBtQQ.setOnClickListener(this);
		mBtSms.setOnClickListener(this);
		mBtQQSpace.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on so the UMeng SDK can complete platform logins or shares and then
		// call shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 释放分享资源
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Frees the UMeng resources tied to this activity once it is destroyed.
		UMShareAPI.get(this).release();
	}

	@Override
	public void onClick(View v)
	{
		// Clicks from views with any other id fall through and do nothing.
		switch (v.getId())
		{
			case R.id.action_share_empty:
				finish();
				break;

			case R.id.bt_weixin:
				share(SHARE_MEDIA.WEIXIN);
				break;

			case R.id.bt_weixin_circle:
				share(SHARE_MEDIA.WEIXIN_CIRCLE);
				break;

			case R.id.bt_sina_weibo:
				share(SHARE_MEDIA.SINA);
				break;

			case R.id.bt_qq_space:
				share(SHARE_MEDIA.QZONE);
				break;

			case R.id.bt_qq:
				share(SHARE_MEDIA.QQ);
				break;

			case R.id.bt_sms:
				sendSms();
				break;

			case R.id.bt_email:
				shareEmail();
				break;

		}

	}

	private void share(SHARE_MEDIA platform)
	{
		// The app icon is the link's thumbnail on every platform.
		UMImage image = new UMImage(mContext, R.mipmap.icon_app);
		UMWeb web = new UMWeb(mShareInfo.getShareUrl());
		web.setTitle(mShareInfo.getTitle());//标题
		// A null or empty summary becomes a single space, so the link card always gets a non-empty
		// description.
		if (TextUtils.isEmpty(mShareInfo.getSummary()))
		{
			web.setDescription(" ");
		}
		else
		{
			web.setDescription(mShareInfo.getSummary());
		}
		web.setThumb(image);

		// The share runs asynchronously, and its outcome arrives in shareListener, which closes
		// this screen.
		new ShareAction(SocialShareActivity.this)
				.setPlatform(platform)
				.withMedia(web)
				.setCallback(shareListener).share();
	}

	private void shareEmail()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			// The rfc822 MIME type asks for apps that send mail. The subject gets the title, and
			// the body gets only the URL.
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.getTitle());
			intent.putExtra(Intent.EXTRA_TEXT, mShareInfo.getShareUrl());
			mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			ToastUtil.makeTextAndShow("应用缺失，无法分享。");
			finish();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			finish();
		}
	}

	private void sendSms()
	{
		// smsto with no number opens an SMS compose screen with a blank recipient. sms_body
		// pre-fills the text as the title followed by the URL, with no separator.
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", mShareInfo.getTitle() + mShareInfo.getShareUrl());
		try
		{
			mContext.startActivity(sendIntent);
		}
		catch (ActivityNotFoundException e)
		{
			// As in shareEmail, a missing SMS app is told to the user and the popup closes.
			ToastUtil.makeTextAndShow("应用缺失，无法分享。");
			finish();
		}
	}
}
