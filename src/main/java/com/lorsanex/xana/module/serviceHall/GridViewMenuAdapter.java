/*
 * Fills a grid with one icon and one title per section, reusing cells through a ViewHolder kept in
 * the view tag. Each cell first picks a local icon id from the default map, or news_default_img
 * when the map has no entry. That id is shown directly when the section has no picture link.
 * Otherwise it serves as Glide's placeholder while the linked picture loads with an Authorization
 * header.
 */
package com.lorsanex.xana.module.serviceHall;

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

import java.util.HashMap;
import java.util.List;

/**
 * 服务大厅宫格：每格一个图标和标题。图标取条目的 PicLinks；没有时取 setDefaultImge 给的
 * 本地图标（键为小写标题）。
 */
public class GridViewMenuAdapter extends BaseAdapter {

    private List<NewsContentSection> sectionList;
    private Context mContext;
    /**
     * A raw map: keys must be lowercase titles and values Integer ids, or the cast in getView
     * throws ClassCastException.
     */
    private HashMap defaultImge = new HashMap();

    public GridViewMenuAdapter(List<NewsContentSection> _sectionList, Context _mContext) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
    }

    /**
     * 小写标题 -> mipmap 图标 id
     */
    public void setDefaultImge(HashMap imgMap) {
        // Replaces the map without refreshing, so cells already drawn keep their icons until they
        // are redrawn.
        this.defaultImge = imgMap;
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
        // The position itself serves as the id, so ids follow list order rather than identifying a
        // section.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.grid_item_service_hall, viewGroup, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.service_grid_image);
            holder.title = (TextView) view.findViewById(R.id.service_grid_title);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NewsContentSection section = sectionList.get(i);
        holder.title.setText(section.getTitle());
        // Example: a section titled "Weather" looks up the key "weather"; a missing key gives
        // news_default_img.
        Object img = defaultImge.get(section.getTitle().toLowerCase());
        int imgId = img != null ? (Integer) img : R.mipmap.news_default_img;
        if (TextUtils.isEmpty(section.getPicLinks())) {
            holder.imageView.setImageResource(imgId);
        } else {
            GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(section.getPicLinks()))
                    .placeholder(imgId).into(holder.imageView);
        }
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView title;
    }

    /**
     * Builds the URL without checking for empty input; getView only calls it with a non-empty
     * link.
     */
    public GlideUrl getHeaderUrl(String url) {
        return new GlideUrl(url, new LazyHeaders.Builder()
                .addHeader("Authorization", "YOUR_AUTHORIZATION_TOKEN").build());
    }
}
