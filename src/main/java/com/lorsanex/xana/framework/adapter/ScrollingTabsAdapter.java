/*
 * Builds the title views for a sliding tab strip from a list of column data, and recolors them
 * when a tab's selected state changes. init creates one holder per title. getView(position, strip)
 * inflates the tab layout, sets the column's option name and stores the TextView in that
 * position's holder. setViewChange then recolors the stored TextView, so getView must run for a
 * position first.
 */
package com.lorsanex.xana.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.view.SlidingTabStrip;
import com.lorsanex.xana.model.TrendColumnData;

import java.util.ArrayList;
import java.util.List;

public class ScrollingTabsAdapter implements TabAdapter {

	private List<TrendColumnData> mTitles = new ArrayList<TrendColumnData>();
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder[] mViewHolder;
	private Handler mHandler;

	public ScrollingTabsAdapter(Context context, List<TrendColumnData> titles) {
		this.mContext = context;
		this.mTitles = titles;
		init();
	}

	class ViewHolder {
		TextView tabTitle;
	}

	private void init() {
		mInflater = LayoutInflater.from(mContext);
		// The holder array is sized once here from the list given to the constructor. setmTitles
		// does not resize it.
		mViewHolder = new ViewHolder[mTitles.size()];
		for (int i = 0; i < mTitles.size(); i++)
			mViewHolder[i] = new ViewHolder();
	}

	@Override
	public View getView(int position, SlidingTabStrip mTabStrip) {
		View mView = mInflater.inflate(R.layout.tabs, mTabStrip, false);
		// A position past the title list gets a bare inflated view with no title, and no holder is
		// touched.
		if (position < mTitles.size()) {
			mViewHolder[position].tabTitle = (TextView) mView.findViewById(R.id.tabs);
			mViewHolder[position].tabTitle.setText(mTitles.get(position).getOptionName());
		}

		return mView;
	}

	@Override
	public View getView(int position) {
		return null;
	}

	public List<TrendColumnData> getmTitles() {
		return mTitles;
	}

	public void setmTitles(ArrayList<TrendColumnData> mTitles) {
		this.mTitles = mTitles;
	}

	@Override
	public void setViewChange(int position, boolean isChange) {
		// Only the text color differs between the selected and unselected states; the background
		// is the same in both. A holder whose tab view was never built is skipped.
		if (isChange) {
			if (mViewHolder[position].tabTitle != null) {
				mViewHolder[position].tabTitle.setTextColor(Color.parseColor("#65E77E"));
				mViewHolder[position].tabTitle.setBackgroundColor(Color.parseColor("#4689FF"));
			}
		} else {
			if (mViewHolder[position].tabTitle != null) {
				mViewHolder[position].tabTitle.setTextColor(Color.parseColor("#ffffff"));
				mViewHolder[position].tabTitle.setBackgroundColor(Color.parseColor("#4689FF"));
			}
		}

	}
}
