/*
 * Mutable column record that meets BaseType by storing each property in a field. Setters accept
 * any value, including null, without checks.
 */
package com.lorsanex.xana.model;

public class AffairsColumnData implements BaseType {
	private String		optionId;
	private String		optionName;
	private String		optionType;
	private String optionUrl;	
	private String		isFrom;
	private boolean		subcribe;
	/**
	 * Sort position. It and subcribe start at Java defaults (0, false) until set, while the string
	 * fields start as null.
	 */
	private int			order;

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

	

}
