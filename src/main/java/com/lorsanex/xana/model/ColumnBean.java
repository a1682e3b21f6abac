/*
 * Holds a version string and four lists of TrendColumnData, the first two documented as followed
 * cities and local columns. The accessors store and return the list objects themselves, so callers
 * share them and can change them.
 */
package com.lorsanex.xana.model;

import java.util.ArrayList;

public class ColumnBean {
	
	/**
	 * 我关注的城市列表
	 */
	private ArrayList<TrendColumnData> nodes;
	/**
	 * 本地
	 */
	private ArrayList<TrendColumnData> node1;
	
	/**
	 * Version string kept exactly as given; nothing here compares or parses it.
	 */
	private String version;
	
	private ArrayList<TrendColumnData> node2;
	
	private ArrayList<TrendColumnData> node3;
	public ArrayList<TrendColumnData> getNodes() {
		return nodes;
	}
	public void setNodes(ArrayList<TrendColumnData> nodes) {
		this.nodes = nodes;
	}
	public ArrayList<TrendColumnData> getNode1() {
		return node1;
	}
	public void setNode1(ArrayList<TrendColumnData> node1) {
		this.node1 = node1;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public ArrayList<TrendColumnData> getNode2() {
		return node2;
	}
	public void setNode2(ArrayList<TrendColumnData> node2) {
		this.node2 = node2;
	}
	public ArrayList<TrendColumnData> getNode3() {
		return node3;
	}
	public void setNode3(ArrayList<TrendColumnData> node3) {
		this.node3 = node3;
	}

	
}
