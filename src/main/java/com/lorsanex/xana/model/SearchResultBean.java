/*
 * Pairs a string code with a SearchResultContent object; both stay null until their setters run.
 */
package com.lorsanex.xana.model;

public class SearchResultBean {
	private String code;
	private SearchResultContent content;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public SearchResultContent getContent() {
		return content;
	}

	public void setContent(SearchResultContent content) {
		this.content = content;
	}
}
