/*
 * Describes one column option and its child options, backing every BaseType accessor with a real
 * field. Each node may hold a list of further TrendColumnData nodes, so a whole column tree hangs
 * off one root.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 栏目item,子列表为树形结构
 */
public class TrendColumnData implements BaseType, Serializable {
	private String optionName;
	private String optionId;
	private String isFrom;
	private String optionUrl;
	/**
	 * order defaults to 0 and subcribe to false until set; nothing here sorts nodes by order.
	 */
	private int order;
	private boolean subcribe;
	/**
	 * Child list is null until setSubNode is called, so leaf nodes may carry null rather than an
	 * empty list; the field is spelled subnode while its accessors use SubNode.
	 */
	private ArrayList<TrendColumnData> subnode;
	private String optionType;

	public TrendColumnData() {
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int order) {
		this.order = order;
	}

	@Override
	public String getIsFrom() {
		return isFrom;
	}

	@Override
	public void setIsFrom(String isFrom) {
		this.isFrom = isFrom;
	}

	@Override
	public boolean getSubcribe() {
		return subcribe;
	}

	@Override
	public void setSubcribe(boolean subcribe) {
		this.subcribe = subcribe;
	}

	@Override
	public String getOptionId() {
		return optionId;
	}

	@Override
	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	@Override
	public String getOptionName() {
		return optionName;
	}

	@Override
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	@Override
	public String getOptionType() {
		return optionType;
	}

	@Override
	public void setOptionType(String optionType) {
		this.optionType = optionType;
	}

	@Override
	public String getOptionUrl() {
		return optionUrl;
	}

	@Override
	public void setOptionUrl(String optionUrl) {
		this.optionUrl = optionUrl;
	}

	public ArrayList<TrendColumnData> getSubNode() {
		return subnode;
	}

	public void setSubNode(ArrayList<TrendColumnData> subNode) {
		this.subnode = subNode;
	}

}
