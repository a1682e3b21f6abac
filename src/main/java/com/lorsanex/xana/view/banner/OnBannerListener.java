package com.lorsanex.xana.view.banner;

/**
 * 轮播图点击监听
 */
public interface OnBannerListener {
    /**
     * @param position 被点击的图片在 update 传入列表里的位置，从 0 开始
     */
    void OnBannerClick(int position);
}
