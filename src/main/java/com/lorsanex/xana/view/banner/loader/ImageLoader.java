package com.lorsanex.xana.view.banner.loader;

import android.widget.ImageView;

/**
 * 轮播图的图片加载器，由使用者决定怎样把图片地址或资源 id 显示到 ImageView 上
 */
public abstract class ImageLoader {

    /**
     * Called once for each image during update, with the value passed in imageUrls.
     */
    public abstract void displayImage(Object path, ImageView imageView);
}
