/*
 * Plain data record for one filter: icon resource ID, display name, an integer parameter and a
 * filter class name string, all public and mutable.
 */
package com.lorsanex.xana.model.imagefilter;



public class FilterEntity {
	public int mIconResID;

	public String mName;
	
	public int mParam;

	public String mFilterClassName;

	public FilterEntity(int resIconID, String name, int param, String filterName) {
		mIconResID = resIconID;
		mName = name;
		mParam = param;
		mFilterClassName = filterName;
	}
}
