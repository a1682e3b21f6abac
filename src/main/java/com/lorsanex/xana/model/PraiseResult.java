/*
 * Both fields are kept as text, so callers compare r with the strings "1" and "2", not with
 * numbers.
 */
package com.lorsanex.xana.model;

/**
 * 点赞接口的返回：r 为 "1" 点赞成功，"2" 已经点过；g 为点赞总数
 */
public class PraiseResult {

	private String r;
	private String g;

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public String getG() {
		return g;
	}

	public void setG(String g) {
		this.g = g;
	}
}
