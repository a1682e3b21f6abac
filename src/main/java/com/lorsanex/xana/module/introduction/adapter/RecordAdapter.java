/*
 * Binds sections to the record grid cells inside a RecyclerWrapAdapter, whose header and footer
 * rows are counted around them. Each cell shows the section title and loads its PicLinks picture
 * through Glide, sending an Authorization header. The default picture is shown as a placeholder.
 */
package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.lorsanex.xana.AppApplication;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.NewsContentSection;
import com.lorsanex.xana.module.introduction.RecordFragment;
import com.lorsanex.xana.view.BaseRecyclerAdapter;
import com.lorsanex.xana.view.RecyclerWrapAdapter;

import java.util.List;

/**
 * 修编记录宫格：每格一张图片和标题
 */
public class RecordAdapter extends RecyclerWrapAdapter {
    private List<NewsContentSection> sectionList;
    private Context mContext;
    private RecordFragment mFragment;

    public RecordAdapter(List<NewsContentSection> _sectionList, Context _mContext, RecordFragment fragment) {
        this.sectionList = _sectionList;
        this.mContext = _mContext;
        this.mFragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Header and footer rows are counted as well. Example: 1 header, 0 footers and 6 sections
        // give 7.
        return getHeadersCount() + getFootersCount() + sectionList.size();
    }

    public void setItemList(List<NewsContentSection> itemList) {
        // Only swaps the list reference; the caller must still notify the adapter before the grid
        // redraws.
        sectionList = itemList;
    }

    @Override
    public RecyclerView.ViewHolder dealCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void dealBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A null list or a position past the end leaves the cell unbound instead of throwing.
        if (sectionList == null || position >= sectionList.size()) {
            return;
        }
        NewsContentSection section = sectionList.get(position);
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.title.setText(section.getTitle());
        // A null GlideUrl from an empty link leaves Glide showing the placeholder, since no other
        // fallback is set.
        GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(section.getPicLinks()))
                .placeholder(R.mipmap.news_default_img).into(holder.photo);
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

    /**
     * Both views are looked up once per created holder, so binding does no view searches.
     */
    private class ViewHolder extends BaseRecyclerAdapter.BaseRecyclerViewHolder {
        public ImageView photo;
        public TextView title;

        public ViewHolder(View convertView) {
            super(convertView);
            photo = (ImageView) convertView.findViewById(R.id.record_item_photo);
            title = (TextView) convertView.findViewById(R.id.record_item_title);
        }
    }
}
