/*
 * Feeds a list widget with menu entries built from two parallel lists, picture addresses and
 * titles, matched by position. The count comes from urls, so titles needs at least as many
 * entries. Each row shows its picture, loaded with an Authorization header, and its title.
 */
package com.lorsanex.xana.module.robot;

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

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> urls =new ArrayList<>();
    private ArrayList<String> titles =new ArrayList<>();
    public MenuAdapter(Context context,ArrayList<String> urls,ArrayList<String> titles){
        this.context = context;
        this.urls = urls;
        this.titles =titles;
    }
    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int i) {
        return urls.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new rows are inflated and get a ViewHolder stored in their tag; recycled rows reuse
        // that holder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.robot_menu_item, null);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.menu_image);
            holder.title = (TextView) view.findViewById(R.id.menu_text);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        if(urls!=null&&urls.size()>0) {
            // Loads through the application context, so the request isn't tied to an activity's
            // lifecycle.
            GlideApp.with(AppApplication.getInstance()).load(getHeaderUrl(urls.get(i))).into(holder.imageView);
            holder.title.setText(titles.get(i));
        }

        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView title;
    }

    /**
     * Returns null for a null or empty address, so no GlideUrl is built for it; otherwise wraps
     * the address with the Authorization header.
     */
    public GlideUrl getHeaderUrl(String mUrl){
        GlideUrl url=null;
        if(!TextUtils.isEmpty(mUrl)){
            url = new GlideUrl(mUrl, new LazyHeaders.Builder()
                    .addHeader("Authorization", "YOUR_API_KEY").build());
        }
        return  url;
    }
}
