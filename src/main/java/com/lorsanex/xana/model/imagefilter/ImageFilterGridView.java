/*
 * A one-row strip of filter tiles. init fills the view's own list with the given entries followed
 * by FiltersLoader.sFiters, then setData sizes the grid and attaches a FilterAdapter over that
 * same list. onItemClick moves the highlight and returns the clicked entry, so it must run only
 * after init has created the adapter.
 */
package com.lorsanex.xana.model.imagefilter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class ImageFilterGridView extends GridView {

	private FilterAdapter mFilterAdapter;

	private List<FilterEntity> mImageFilters = new ArrayList<FilterEntity>();

	private Context mContext;

	public ImageFilterGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// A transparent selector hides the default press highlight, leaving the adapter's edge
		// image as the only selection mark.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setData() {
		mFilterAdapter = new FilterAdapter(mContext, mImageFilters);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Converts 70 dp and 5 dp to pixels; with density 2 and four filters the width is 140*4 +
		// 10*3 = 590 px, one row with no trailing gap.
		int gridviewWidth = (int) (70 * density);
		int horizontalSpaceing = (int) (5 * density);

		// Relies on layout params already being set, as they are when the view is inflated into a
		// parent; the new width is written back through setLayoutParams so it takes effect.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = gridviewWidth * mImageFilters.size() + horizontalSpaceing * (mImageFilters.size() - 1);
		setLayoutParams(params);

		setColumnWidth(gridviewWidth);
		setHorizontalSpacing(horizontalSpaceing);
		setStretchMode(GridView.NO_STRETCH);
		// One column per filter with NO_STRETCH keeps every tile at the fixed column width in a
		// single row.
		setNumColumns(mImageFilters.size());

		setAdapter(mFilterAdapter);
	}

	public void init(List<FilterEntity> extraEntitys) {
		// Clearing first makes a repeated init call replace the list rather than append to it.
		mImageFilters.clear();
		mImageFilters.addAll(extraEntitys);
		mImageFilters.addAll(FiltersLoader.sFiters);
		setData();
	}

	public FilterEntity onItemClick(int position) {
		mFilterAdapter.changeViewStatus(position);

		return mImageFilters.get(position);
	}
}
