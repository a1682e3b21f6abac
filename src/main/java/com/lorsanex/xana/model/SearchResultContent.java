/*
 * Wraps the list of SearchResult items found under the content part of the search reply.
 */
package com.lorsanex.xana.model;

import java.util.List;

/**
 * 搜索接口返回的 content 部分
 */
public class SearchResultContent {

	private List<SearchResult> result;

	public List<SearchResult> getResult() {
		return result;
	}

	public void setResult(List<SearchResult> result) {
		this.result = result;
	}
}
