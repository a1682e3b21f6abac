/*
 * Holds the reply of the column article list request: an int status code plus the list object
 * carried in data.
 */
package com.lorsanex.xana.model;

/**
 * 栏目文章列表接口的返回：status 为 0 表示成功，data 中是文章列表
 */
public class NewsContentData {

	private int status;

	private NewsContentDataList data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public NewsContentDataList getData() {
		return data;
	}

	public void setData(NewsContentDataList data) {
		this.data = data;
	}
}
