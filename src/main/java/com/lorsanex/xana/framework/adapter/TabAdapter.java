/*
 * Contract for tab strip adapters: build a tab view for each index, with or without the strip as
 * parent, and restyle a tab when its selection changes.
 */
package com.lorsanex.xana.framework.adapter;

import android.view.View;

import com.lorsanex.xana.framework.view.SlidingTabStrip;

/**
 * 长新闻栏目标签适配器接口
 */
public interface TabAdapter {
	
	
	/**
	 * 根据索引位置获取标签视图
	 * 
	 * 
	 * @param position
	 * @return view
	 */
	public View getView(int position);
	
	public View getView(int position, SlidingTabStrip mTabStrip);
	
	public void setViewChange(int position,boolean isChange);
	
}
