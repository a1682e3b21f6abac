/*
 * Adds nothing to the service hall grid adapter, so sections, default icons and image loading
 * behave exactly as they do there.
 */
package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;

import com.lorsanex.xana.model.NewsContentSection;

import java.util.List;

/**
 * 旅游、美食宫格：每格一张图片和标题，与服务大厅的宫格相同
 */
public class GridViewMenuAdapter extends com.lorsanex.xana.module.serviceHall.GridViewMenuAdapter {

    public GridViewMenuAdapter(List<NewsContentSection> list, Context context) {
        super(list, context);
    }
}
