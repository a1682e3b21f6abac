/*
 * Shows the government service menu and opens a screen for each row tapped. getInstance hands out
 * one lazily created fragment kept in a static field. onCreate stores the host activity as
 * context, and onCreateView inflates the layout; initView then looks up the eleven row layouts
 * before initListener registers the fragment as their click listener. onClick maps the tapped view
 * id to a target activity and the extras it expects: CommonSingleActivity takes a title, a node id
 * and a type; CommonContentActivity takes a title, a full channel URL and a comment flag;
 * InformationTrainActivity takes a title and a node id; the service hall and robot screens take
 * none.
 */
package com.lorsanex.xana.module.governmentService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lorsanex.xana.BaseFragment;
import com.lorsanex.xana.CommonContentActivity;
import com.lorsanex.xana.CommonSingleActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.module.robot.RobotActivity;
import com.lorsanex.xana.module.serviceHall.ServiceHallActivity;

public class ServiceFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private RelativeLayout mServiceHallLayout, mMechanismIntroductionLayout,
			mLeaderLayout, mInternalMechanismLayout, mPublicInformationLayout,
			mPolicyFileLayout, mInformationTrainLayout, mFavorLayout,
			mAdviceLayout, mCommentLayout, mAiQALayout;

	private Context mContext;
	/**
	 * Holds the object getInstance returns; because it is static, every caller gets the same
	 * fragment until something assigns this field again.
	 */
	public static ServiceFragment newsFragment;

	/**
	 * Creates the fragment on the first call and returns that same object on later calls.
	 */
	public static ServiceFragment getInstance() {
		if(newsFragment==null){
			newsFragment = new ServiceFragment();
		}
		return newsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captures the host activity once the fragment is created.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_service, null);
		// initView must run first because initListener dereferences the fields it fills, and both
		// read from mView, so they need the inflated layout.
		initView();
		initListener();
		return mView;
	}

	private void initListener() {
		mServiceHallLayout.setOnClickListener(this);
		mMechanismIntroductionLayout.setOnClickListener(this);
		mLeaderLayout.setOnClickListener(this);
		mInternalMechanismLayout.setOnClickListener(this);
		mPublicInformationLayout.setOnClickListener(this);
		mPolicyFileLayout.setOnClickListener(this);
		mInformationTrainLayout.setOnClickListener(this);
		mAiQALayout.setOnClickListener(this);
		mFavorLayout.setOnClickListener(this);
		mAdviceLayout.setOnClickListener(this);
		mCommentLayout.setOnClickListener(this);
	}

	private void initView() {
		mServiceHallLayout = (RelativeLayout) mView
				.findViewById(R.id.service_hall_layout);
		mMechanismIntroductionLayout = (RelativeLayout) mView
				.findViewById(R.id.mechanism_layout);
		mLeaderLayout = (RelativeLayout) mView.findViewById(R.id.leader_layout);
		mInternalMechanismLayout = (RelativeLayout) mView
				.findViewById(R.id.government_layout);
		mPublicInformationLayout = (RelativeLayout) mView
				.findViewById(R.id.information_layout);
		mPolicyFileLayout = (RelativeLayout) mView
				.findViewById(R.id.policy_layout);
		mInformationTrainLayout = (RelativeLayout) mView
				.findViewById(R.id.information_train_layout);
		mAiQALayout = (RelativeLayout) mView.findViewById(R.id.robot_layout);
		mFavorLayout = (RelativeLayout) mView.findViewById(R.id.favor_layout);
		mAdviceLayout = (RelativeLayout) mView.findViewById(R.id.advice_layout);
		mCommentLayout = (RelativeLayout) mView
				.findViewById(R.id.comment_layout);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click and started only in the matching case; the default branch
		// ignores any id not listed.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 服务大厅
		case R.id.service_hall_layout:
			// The service hall screen is started with no extras.
			intent.setClass(getActivity(), ServiceHallActivity.class);
			startActivity(intent);
			break;
		// 机构介绍
		case R.id.mechanism_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.mechanism_introduction));
			// For CommonSingleActivity, channelAddress is a bare node id, and the "type" int
			// chooses how that screen presents it: NO_COMMENT, LEADER and MECHANISM here, NORMAL for
			// the interaction rows.
			intent.putExtra("channelAddress", "11171057");
			intent.putExtra("type", CommonSingleActivity.NO_COMMENT);
			startActivity(intent);
			break;
		// 领导信息
		case R.id.leader_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.leader_information));
			intent.putExtra("channelAddress", "11171058");
			intent.putExtra("type", CommonSingleActivity.LEADER);
			startActivity(intent);
			break;
		// 内设机构
		case R.id.government_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.internal_mechanism));
			intent.putExtra("channelAddress", "11171059");
			intent.putExtra("type", CommonSingleActivity.MECHANISM);
			startActivity(intent);
			break;
		// 公開資訊
		case R.id.information_layout:
			// Here channelAddress is a complete request URL rather than a bare node id, and
			// comment is set to false.
			intent.setClass(getActivity(), CommonContentActivity.class);
			intent.putExtra("acTitle", getString(R.string.information_public));
			intent.putExtra("channelAddress", "http://api.portal.example/nodup/nodupdate?name=xiongan&spid=11171055&version=0");
			intent.putExtra("comment", false);
			startActivity(intent);
			break;
		// 政策文件
		case R.id.policy_layout:
			// Builds a fresh Intent with the target class, which has the same effect as setClass
			// in the other cases.
			intent = new Intent(getActivity(), CommonContentActivity.class);
			intent.putExtra("acTitle", getString(R.string.policy_and_file));
			intent.putExtra("channelAddress", "http://api.portal.example/nodup/nodupdate?name=xiongan&spid=11171056&version=0");
			intent.putExtra("comment", false);
			startActivity(intent);
			break;
		// 信息直通车
		case R.id.information_train_layout:
			// InformationTrainActivity appends this node id to its own request URL as the nid
			// parameter, and it reads only acTitle and channelAddress.
			intent.setClass(getActivity(), InformationTrainActivity.class);
			intent.putExtra("acTitle", getString(R.string.information_train));
			intent.putExtra("channelAddress", "11171169");
			startActivity(intent);
			break;
		// Ai问答
		case R.id.robot_layout:
			// The robot screen is started with no extras.
			intent.setClass(getActivity(), RobotActivity.class);
			startActivity(intent);
			break;
		// 互动回音
		case R.id.favor_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.interaction_echo));
			intent.putExtra("channelAddress", "11171075");
			// The three interaction rows differ only in title and node id and share the NORMAL
			// type.
			intent.putExtra("type", CommonSingleActivity.NORMAL);
			startActivity(intent);
			break;
		// 建议征集
		case R.id.advice_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.advice_collection));
			intent.putExtra("channelAddress", "11171074");
			intent.putExtra("type", CommonSingleActivity.NORMAL);
			startActivity(intent);
			break;
		// 网上评议
		case R.id.comment_layout:
			intent.setClass(getActivity(), CommonSingleActivity.class);
			intent.putExtra("acTitle", getString(R.string.net_comment));
			intent.putExtra("channelAddress", "11171701");
			intent.putExtra("type", CommonSingleActivity.NORMAL);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
