/*
 * Gives subclasses a single entry point. parse calls parseInner and rethrows its JSONException or
 * IOException as a ParseException that carries only the original message. BaseException and
 * ParseException thrown by parseInner pass through unchanged.
 */
package com.lorsanex.xana.model;

import com.lorsanex.xana.exception.BaseException;
import com.lorsanex.xana.exception.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * 解析基类：子类只实现 parseInner，JSON 和读取异常统一转为 ParseException
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

	@Override
	public T parse(String str) throws BaseException, ParseException {
		try {
			return parseInner(str);
		} catch (JSONException e) {
			throw new ParseException(e.getMessage());
		} catch (IOException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public abstract T parseInner(String str) throws JSONException, IOException, BaseException, ParseException;

	/**
	 * 取字段的字符串值，字段不存在时返回空串
	 */
	protected String getString(JSONObject json, String name) throws JSONException {
		// Checking has first means an absent field yields an empty string instead of a
		// JSONException.
		return json.has(name) ? json.getString(name) : "";
	}
}
