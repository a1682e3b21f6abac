/*
 * Wraps one list of NewsContentSection items. The getter returns the stored list itself, which is
 * null until set.
 */
package com.lorsanex.xana.model;

import java.util.ArrayList;

/**
 * 图集rss 的数据集合
 */
public class NewsContentDataList{
	
	private ArrayList<NewsContentSection> list;

	public void setList(ArrayList<NewsContentSection> list){
		this.list=list;
	}
	
	public ArrayList<NewsContentSection> getList(){
		return list;
	}

}
