package com.lorsanex.xana.model;

import com.lorsanex.xana.exception.BaseException;
import com.lorsanex.xana.exception.ParseException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目管理页面加载全部栏目解析类
 */
public class ColumnDatatParser extends AbstractParser<BaseType> {
	/**
	 * Expects a top-level JSON array of column objects; a non-array input throws JSONException.
	 * Each item is marked as a server column ("0"), not subscribed, and ordered by its array
	 * index, so the first item gets order 0. The items come back as the sub-columns of one root
	 * column.
	 */
	@Override
	public BaseType parseInner(String json) throws JSONException, IOException, BaseException, ParseException {
		JSONArray jsonArray = new JSONArray(json);
		TrendColumnData root = new TrendColumnData();
		ArrayList<TrendColumnData> columnDatas = new ArrayList<TrendColumnData>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js_commArr = jsonArray.getJSONObject(i);
				TrendColumnData tcd = new TrendColumnData();
				tcd.setOptionId(getString(js_commArr, "optionId"));
				tcd.setOptionName(getString(js_commArr, "optionName"));
				tcd.setOptionType(getString(js_commArr, "optionType"));
				tcd.setOptionUrl(getString(js_commArr, "optionUrl"));
				tcd.setIsFrom("0"); // 来源 0：服务端所有栏目项 1：用户订阅栏目项
				tcd.setSubcribe(false);
				tcd.setOrder(i);
				columnDatas.add(tcd);
			}
		}
		root.setSubNode(columnDatas);
		return root;
	}
}
