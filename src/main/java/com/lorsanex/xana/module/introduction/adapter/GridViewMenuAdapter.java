package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;

import java.util.List;

/**
 * 旅游、美食宫格：每格一张图片和标题
 */
public class GridViewMenuAdapter extends BaseAdapter {

    private List<NewsContentSection> sectionList;
    private Context mContext;

    public GridViewMenuAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
    }

    @Override
    public int getCount() {
        return sectionList.size();
    }

    @Override
    public Object getItem(int i) {
        return sectionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_approach, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.approach_grid_image);
            holder.title = (TextView) view.findViewById(R.id.approach_grid_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NewsContentSection section = sectionList.get(i);
        holder.title.setText(section.getTitle());
        GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(section.getPicLinks()))
                .placeholder(R.mipmap.news_default_img).into(holder.imageView);
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView title;
    }

    /**
     * 获取带授权头的图片url，空地址返回null
     */
    public GlideUrl getHeaderUrl(String url) {
        GlideUrl glideUrl = null;
        if (!TextUtils.isEmpty(url)) {
            glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                    .addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
        }
        return glideUrl;
    }
}
