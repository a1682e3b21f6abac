package com.lorsanex.xana.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null、空串和只有空白的串都算空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
