/*
 * A banner image loader that loads through Glide with the application context. Paths that are not
 * numbers are loaded as URIs or URLs.
 */
package com.lorsanex.xana.view;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorsanex.xana.R;
import com.lorsanex.xana.view.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    private Application context;

    public GlideImageLoader(Application _context) {
        this.context = _context;
    }

    @Override
    public void displayImage(Object path, ImageView imageView) {
        //Glide 加载图片简单用法
        String imageUri = path.toString();
        try {
            // A numeric path is treated as a resource id, but only the default banner image id is
            // loaded. Any other number loads nothing.
            int imageid = Integer.parseInt(imageUri);
            if (imageid == R.mipmap.news_banner_default_image) {
                Glide.with(context).load(imageid).into(imageView);
            }
        } catch (NumberFormatException e) {
            Glide.with(context).load(imageUri).into(imageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
