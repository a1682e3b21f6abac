/*
 * Generic contract turning one string into a BaseType subtype, or throwing on failure.
 */
package com.lorsanex.xana.model;

import com.lorsanex.xana.exception.BaseException;
import com.lorsanex.xana.exception.ParseException;

/**
 * 解析接口
 */
public interface Parser<T extends BaseType> {
    public T parse(String str) throws BaseException, ParseException;
}
