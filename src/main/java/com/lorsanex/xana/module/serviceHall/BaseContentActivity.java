/*
 * Shows a titled screen with a swipeable pager of five list pages for one node, kept in step with
 * a sliding tab strip. onCreate reads the title and node id from the launching intent and wires
 * the pager, adapter and tab strip once. Every onResume rebuilds the five channels and a new
 * BaseContentFragment for each, handing all of them one shared Volley queue, the node id and a
 * per-tab type code. Pager callbacks then move the tab indicator and keep exactly one tab marked
 * as selected.
 */
package com.lorsanex.xana.module.serviceHall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.adapter.ScrollingTabsAdapter;
import com.lorsanex.xana.framework.view.SlidingTabLayout;
import com.lorsanex.xana.model.TrendColumnData;
import com.lorsanex.xana.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, tab-colour and page-change listener; initView registers it with the back
 * button, the tab strip and the pager.
 */
public class BaseContentActivity extends BaseActivity
	implements View.OnClickListener, SlidingTabLayout.TabColorizer, ViewPager.OnPageChangeListener{

	private ViewPager mPager;
	private SlidingTabLayout mSlidingTabLayout;
	private Context mContext;//上下文内容

	private HallPagerFragmentAdapter listViewPagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<TrendColumnData> channels = new ArrayList<TrendColumnData>();
	/**
	 * These three fields are static, so every instance of this activity shares them; the last
	 * onCreate or page change decides their values.
	 */
	private static String acTitle;//文章标题
	private static String nid;//节点id
	private static int currentposition = 0;
	private ScrollingTabsAdapter mScrollingTabsAdapter;

	private RequestQueue mQueue;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = BaseContentActivity.this;
		setContentView(R.layout.activity_common_layout);
		Intent intent = getIntent();
		acTitle = intent.getStringExtra("acTitle");
		nid = intent.getStringExtra("nid");
		initView();
	}

	private void initData(){
		// Without a node id the channel and page lists are left untouched, which on the first
		// resume means an empty pager.
		if (nid == null || nid.equals("")) {
			ToastUtil.makeTextAndShow("传参不正常");
			return;
		}
		// The request queue is created on the first resume and kept; each rebuilt fragment gets it,
		// and it is stopped when the screen is destroyed.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext);
		}
		loadData();
	}

	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}

	private int mScrollState;



	/**
	 * Runs once from onCreate, before any resume; the adapter wraps the fragments list itself, so
	 * later refills only need notifyDataSetChanged.
	 */
	private void initView(){
		mPager = (ViewPager) findViewById(R.id.vp_list);
		TextView tvTitle = (TextView) this.findViewById(R.id.top_title);
		tvTitle.setText(acTitle);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.scrollabletabview);
		mSlidingTabLayout.setSelectedIndicatorColors(Color.WHITE);
		mSlidingTabLayout.setDrawIndicatorLine(false);
		mSlidingTabLayout.setCustomTabColorizer(this);
		//SDK版本高于9的时候，打开许可滑动选项卡条滚动到过去结束标志。
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD){
			mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mSlidingTabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		listViewPagerAdapter = new HallPagerFragmentAdapter(getSupportFragmentManager(), fragments);
		mPager.setAdapter(listViewPagerAdapter);
		mPager.addOnPageChangeListener(this);

		findViewById(R.id.left_top_button).setOnClickListener(this);
	}

	/**
	 * Builds five fixed tabs in pager order, all with the same node id and differing only in name
	 * and type code; each type code becomes its page's attr query parameter.
	 */
	private void loadData(){
		channels.clear();
		TrendColumnData acChannelEntity = new TrendColumnData();
		acChannelEntity.setOptionId(nid);
		acChannelEntity.setOptionName("政策文件");
		acChannelEntity.setOptionType("61");
		channels.add(acChannelEntity);

		acChannelEntity = new TrendColumnData();
		acChannelEntity.setOptionId(nid);
		acChannelEntity.setOptionName("在线服务");
		acChannelEntity.setOptionType("62");
		channels.add(acChannelEntity);

		acChannelEntity = new TrendColumnData();
		acChannelEntity.setOptionId(nid);
		acChannelEntity.setOptionName("雄县");
		acChannelEntity.setOptionType("51");
		channels.add(acChannelEntity);

		acChannelEntity = new TrendColumnData();
		acChannelEntity.setOptionId(nid);
		acChannelEntity.setOptionName("容城");
		acChannelEntity.setOptionType("52");
		channels.add(acChannelEntity);

		acChannelEntity = new TrendColumnData();
		acChannelEntity.setOptionId(nid);
		acChannelEntity.setOptionName("安新");
		acChannelEntity.setOptionType("53");
		channels.add(acChannelEntity);

		initFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resetting before the rebuild makes initScrollableTabs mark the first tab as selected
		// each time the screen comes back.
		currentposition = 0;
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Replaces every page with a new fragment on each resume, giving each one its queue, node id
	 * and type code before the adapter sees it.
	 */
	private void initFragment() {
		fragments.clear();
		BaseContentFragment baseContentFragment;
		for(int i=0; i<channels.size(); i++){
			baseContentFragment = new BaseContentFragment();
			baseContentFragment.setQueueParameter(mQueue,channels.get(i).getOptionId(), channels.get(i).getOptionType());
			fragments.add(baseContentFragment);
		}
		// The list was changed in place, so the pager must be told before the tab strip is bound
		// to it.
		listViewPagerAdapter.notifyDataSetChanged();
		initScrollableTabs(mPager);
	}

	/**
	 * Rebuilds the tab strip from channels and binds it to the pager, then selects only the tab at
	 * currentposition; with five tabs and currentposition 0, tab 0 is selected and tabs 1 to 4 are
	 * cleared.
	 */
	private void initScrollableTabs(ViewPager mViewPager){
		mScrollingTabsAdapter = new ScrollingTabsAdapter(BaseContentActivity.this,channels);
		mSlidingTabLayout.setAdapter(mScrollingTabsAdapter);
		mSlidingTabLayout.setViewPager(mViewPager);

		//以上是为了一开始就显示播放中的频道高亮显示
		if(channels.size() > 0){
			int size = channels.size();
			for(int i=0 ;i < size; i++){
				if(i == currentposition){
					mSlidingTabLayout.setSelect(i,true);
				}else{
					mSlidingTabLayout.setSelect(i,false);
				}
			}
		}
		mSlidingTabLayout.setCustomTabColorizer(this);
	}

	/**
	 * 进行选中栏目，选择播放时该栏目高亮状态
	 */
	public void onPageSelected(int position){
		// When the pager is idle the indicator and strip jump straight to the new page; during a
		// drag onPageScrolled is already moving them. The loop then selects the new tab, clears
		// the others and stores the position, so moving to page 2 of 5 leaves only tab 2 selected
		// and currentposition 2.
		if(mSlidingTabLayout != null){
			if(mScrollState == ViewPager.SCROLL_STATE_IDLE){
				mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position,0f);
				mSlidingTabLayout.scrollToTab(position,0);
			}
			int listSize= fragments.size();
			for(int i=0 ;i < listSize; i++){
				if(mPager.getCurrentItem() == i){
					mSlidingTabLayout.setSelect(position,true);
				}else{
					mSlidingTabLayout.setSelect(i,false);
				}
				currentposition = position;
			}
		}
	}

	/**
	 * Every tab uses the same red indicator.
	 */
	public int getIndicatorColor(int position) {
		return Color.RED;
	}

	/**
	 * 0 is a fully transparent colour, so no divider is visible.
	 */
	public int getDividerColor(int position) {
		return 0;
	}

	public void onPageScrollStateChanged(int state) {
		// Read by onPageSelected to tell whether a selection happened while the pager was idle.
		mScrollState = state;
	}

	/**
	 *  进行选中栏目，选择播放时该栏目进行滑动居中操作
	 */
	public void onPageScrolled(int position,float fPositionOffset,	int iPositionOffsetPx) {
		// Ignores callbacks for positions the strip has no tab for, such as while it is still
		// empty.
		final int tabStripChildCount = mSlidingTabLayout.getTabStrip().getChildCount();
		if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
			return;
		}
		// 更新指示器位置
		mSlidingTabLayout.getTabStrip().onViewPagerPageChanged(position,fPositionOffset);
		final View selectedTitle = mSlidingTabLayout.getTabStrip().getChildAt(position);
		// Scrolls the strip in proportion to the drag; at position 1 with offset 0.5 and a 200 px
		// tab, the strip goes to tab 1 plus 100 px.
		final int extraOffset = (selectedTitle != null ? (int)(fPositionOffset * selectedTitle.getWidth()) : 0);
		mSlidingTabLayout.scrollToTab(position, extraOffset);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The top-left button closes the screen.
			case R.id.left_top_button:
				this.finish();
				break;
		}
	}

}
