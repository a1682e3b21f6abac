/*
 * Presents the interaction tab's entries and launches CommunityActivity, RobotActivity or
 * EchoActivity when the matching entry is clicked. onCreateView inflates the layout, initView
 * looks up the entry views, and initListener then wires them. initListener depends on initView
 * having run first.
 */
package com.lorsanex.xana.module.interaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.R;
import com.lorsanex.xana.module.community.CommunityActivity;
import com.lorsanex.xana.module.robot.RobotActivity;

public class InteractionFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Single shared instance kept in a static field and created lazily by getInstance. Nothing
	 * here clears it, so later calls return the same fragment object.
	 */
	public  static InteractionFragment newsFragment;

	private Context mContext;

	private View mView;
	private RelativeLayout m_btnEcho;//互动派
	private RelativeLayout m_btnCommunity;//社区
	private RelativeLayout m_btnRobot;//智浦小安
	private RelativeLayout m_btnTrain;//智训
	public static InteractionFragment getInstance() {
		if (newsFragment == null) {
			newsFragment = new InteractionFragment();

		}
		return newsFragment;

	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, which the fragment lifecycle runs before any view exists, so the click
		// handlers always find it set.
		mContext = getActivity();


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout parameters on the root of fragment_interaction are
		// not resolved against the container.
		mView = inflater.inflate(R.layout.fragment_interaction, null);

		initView();
		initListener();
		return mView;
	}

	private void initListener() {
		m_btnCommunity.setOnClickListener(this);
		m_btnRobot.setOnClickListener(this);
		m_btnEcho.setOnClickListener(this);
		m_btnTrain.setOnClickListener(this);
	}

	private void initView() {
		m_btnCommunity= (RelativeLayout) mView.findViewById(R.id.xiongan_community);
		m_btnRobot= (RelativeLayout) mView.findViewById(R.id.robot);
		m_btnEcho= (RelativeLayout) mView.findViewById(R.id.echo);
		m_btnTrain= (RelativeLayout) mView.findViewById(R.id.information_train);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.xiongan_community:
				startActivity(new Intent(mContext,CommunityActivity.class));
				break;
			case R.id.robot:
				startActivity(new Intent(mContext,RobotActivity.class));
				break;
			case R.id.echo:
				intentToEchoActivity();
				break;
		}
	}

	/**
	 * Builds the intent with no extras, so EchoActivity reads its IsLink default of 0 and enables
	 * tapping images to open them.
	 */
	private void intentToEchoActivity() {
		Intent intent = new Intent();
		intent.setClass(mContext,EchoActivity.class);
		startActivity(intent);
	}

}
