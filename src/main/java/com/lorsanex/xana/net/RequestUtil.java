/*
 * Static helpers that append a map's non-null entries to a URL as a query string. Each value is
 * URL-encoded with UTF-8, while keys are left as they are.
 */
package com.lorsanex.xana.net;

import java.net.URLEncoder;
import java.util.Map;

public class RequestUtil
{
	@Deprecated
	public static String addBodyAsPostfix(String url, Map<String,String> map)
	{
		// The first non-null entry gets "?" and later ones get "&"; null values are skipped and
		// not counted. The url is assumed to have no query yet. For example, "/p" with {a:"x y",
		// b:null} gives "/p?a=x+y". If encoding throws, the raw value is used.
		String urlString = url;
		int tempCount = 0;
		for(String key : map.keySet())
		{
			if(map.get(key) != null)
			{
				if(0 == tempCount)	urlString = urlString + "?";
				else				urlString = urlString + "&";
				
				String curValue = map.get(key);
				try
				{
					curValue = URLEncoder.encode(curValue, "UTF-8");
				}
				catch(Exception e)
				{
					
				}
				urlString = urlString + key + "=" + curValue;
				tempCount++;
			}
		}
		return urlString;
	}
	
	/**
	 * Encodes each value twice, so "x y" becomes "x+y" and then "x%2By", and "%" ends as "%2525".
	 * Otherwise it builds the string exactly like addBodyAsPostfix.
	 */
	public static String addBodyAsPostfixWithoutUTF(String url, Map<String,String> map)
	{
		String urlString = url;
		int tempCount = 0;
		for(String key : map.keySet())
		{
			if(map.get(key) != null)
			{
				if(0 == tempCount)	urlString = urlString + "?";
				else				urlString = urlString + "&";
				
				String curValue = map.get(key);
				try
				{
					curValue = URLEncoder.encode(curValue, "UTF-8");
					curValue = URLEncoder.encode(curValue, "UTF-8");
				}
				catch(Exception e)
				{
					
				}
				urlString = urlString + key + "=" + curValue;
				tempCount++;
			}
		}
		return urlString;
	}
}
