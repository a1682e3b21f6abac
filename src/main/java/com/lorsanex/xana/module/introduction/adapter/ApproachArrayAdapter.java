/*
 * Shows the title of each section in a row built from list_item_approach.
 */
package com.lorsanex.xana.module.introduction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.model.NewsContentSection;

import java.util.List;

/**
 * 交通、民俗列表：每行显示文章标题
 */
public class ApproachArrayAdapter extends ArrayAdapter<NewsContentSection> {

    public ApproachArrayAdapter(Context context, List<NewsContentSection> objects) {
        super(context, R.layout.list_item_approach, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, and only a null convertView is inflated. The title
        // is set on every call, so a reused row shows its new item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_approach, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.approach_item_title);
        title.setText(getItem(position).getTitle());
        return convertView;
    }
}
