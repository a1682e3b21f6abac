/*
 * Caches a filter row's edge, icon and title views for reuse by FilterAdapter.getView.
 */
package com.lorsanex.xana.model.imagefilter;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView mEdge;

	public ImageView mIcon;

	public TextView mTitle;
}
