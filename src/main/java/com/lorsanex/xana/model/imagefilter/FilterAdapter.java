/*
 * Feeds a list of FilterEntity items to an Android list widget, drawing each as an icon and a
 * name, with an edge image shown only around the current item. The list is kept by reference, not
 * copied, so changes made by its owner appear on the next redraw. changeViewStatus moves the
 * highlight and asks the widget to redraw.
 */
package com.lorsanex.xana.model.imagefilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.xana.R;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private Context mContext;

	/**
	 * Index of the highlighted item; starting at 0 marks the first filter before any click.
	 */
	private int mCurFilterIndex = 0;

	private List<FilterEntity> mImageFilters = null;

	public FilterAdapter(Context context, List<FilterEntity> imageFilters) {
		mContext = context;
		mImageFilters = imageFilters;
	}

	@Override
	public int getCount() {
		return mImageFilters.size();
	}

	@Override
	public Object getItem(int position) {
		return mImageFilters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a new row only when no recycled view is passed in, and stores its child views in a
	 * ViewHolder tag so later reuse skips the lookups.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_filter_item, parent, false);
			holder.mEdge = (ImageView) convertView.findViewById(R.id.filter_icon_edge);
			holder.mIcon = (ImageView) convertView.findViewById(R.id.filter_icon_image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.filter_text);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FilterEntity filter = mImageFilters.get(position);

		holder.mIcon.setImageResource(filter.mIconResID);
		holder.mTitle.setText(filter.mName);

		// Both branches are needed: a recycled row may still show the edge from an earlier
		// position, so it must be hidden explicitly. INVISIBLE still reserves the edge's space.
		if (position == mCurFilterIndex) {
			holder.mEdge.setVisibility(View.VISIBLE);
		} else {
			holder.mEdge.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Calls notifyDataSetChanged even when the position is unchanged, so each call redraws every
	 * visible row. The position is not range-checked here.
	 */
	public void changeViewStatus(int position) {
		if (mCurFilterIndex != position) {
			mCurFilterIndex = position;
		}

		notifyDataSetChanged();
	}
}
