/*
 * Holds a response code, a list of item maps and a body map, and fills the BaseType contract with
 * placeholders. Only code, itemList and body keep state; the option accessors store nothing.
 */
package com.lorsanex.xana.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SimpleMessage implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	private String code;
	private List<Map<String, Object>> itemList;
	private Map<String, Object> body;

	public void setBody(Map<String, Object> body) {
		this.body = body;
	}

	public Map<String, Object> getBody() {
		return body;
	}

	/**
	 * Starts code at "0", so getCode returns "0" rather than null until setCode replaces it.
	 */
	public SimpleMessage() {
		code = "0";
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}

	public void setItemList(List<Map<String, Object>> itemList) {
		this.itemList = itemList;
	}

	public List<Map<String, Object>> getItemList() {
		return itemList;
	};

	/**
	 * The BaseType option getters here always return null, 0 or false and the setters discard
	 * their argument, so reading an option after setting it gives the default back.
	 */
	@Override
	public String getOptionName() {
		return null;
	}

	@Override
	public void setOptionName(String optionName) {

	}

	@Override
	public String getOptionId() {
		return null;
	}

	@Override
	public void setOptionId(String optionId) {

	}

	@Override
	public String getIsFrom() {
		return null;
	}

	@Override
	public void setIsFrom(String isFrom) {

	}

	@Override
	public String getOptionUrl() {
		return null;
	}

	@Override
	public void setOptionUrl(String optionUrl) {

	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public void setOrder(int order) {

	}

	@Override
	public boolean getSubcribe() {
		return false;
	}

	@Override
	public void setSubcribe(boolean subcribe) {

	}

	@Override
	public String getOptionType() {
		return null;
	}

	@Override
	public void setOptionType(String optionType) {

	}

}
