/*
 * Shows the internal-mechanism screen. onCreate inflates the layout, initView looks up the title,
 * the back button and seven row layouts, and initListener then registers the activity as click
 * listener on all of them. initView has to run before initListener, because the listener calls use
 * the fields it fills.
 */
package com.lorsanex.xana.module.governmentService;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;

public class MechanismActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private TextView mTVTitle;
	private RelativeLayout mBtnBack;
	private RelativeLayout mDangzhengLayout, mDangqunLayout, mGaigeLayout,
	     mGuihuaLayout, mGonggongLayout, mAnquanLayout, mZongheLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mechanism);
		mContext = this;
		initView();
		initListener();
	}

	private void initListener() {
		mBtnBack.setOnClickListener(this);
		mDangzhengLayout.setOnClickListener(this);
		mDangqunLayout.setOnClickListener(this);
		mGaigeLayout.setOnClickListener(this);
		mGuihuaLayout.setOnClickListener(this);
		mGonggongLayout.setOnClickListener(this);
		mAnquanLayout.setOnClickListener(this);
		mZongheLayout.setOnClickListener(this);
	}

	private void initView() {
		mTVTitle = (TextView) findViewById(R.id.top_title);
		// The title comes from a string resource, not from intent extras.
		mTVTitle.setText(R.string.internal_mechanism);
		mBtnBack = (RelativeLayout) findViewById(R.id.left_top_button);

		mDangzhengLayout = (RelativeLayout) findViewById(R.id.dangzheng_layout);
		mDangqunLayout = (RelativeLayout) findViewById(R.id.dangqun_layout);
		mGaigeLayout = (RelativeLayout) findViewById(R.id.gaige_layout);
		mGuihuaLayout = (RelativeLayout) findViewById(R.id.guihua_layout);
		mGonggongLayout = (RelativeLayout) findViewById(R.id.gonggong_layout);
		mAnquanLayout = (RelativeLayout) findViewById(R.id.anquan_layout);
		mZongheLayout = (RelativeLayout) findViewById(R.id.zonghe_layout);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id; the back button finishes the activity, and any other
		// id reaches the default branch.
		switch (v.getId()) {
		case R.id.left_top_button:
			this.finish();
			break;
		default:
			break;
		}
	}

}
