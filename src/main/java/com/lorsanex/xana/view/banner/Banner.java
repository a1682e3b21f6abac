/*
 * An image carousel built on a ViewPager inflated from view_banner. update copies the data,
 * restyles the bottom bar, builds one ImageView and one dot per image, installs a fresh pager
 * adapter and selects page 0. Auto play is a Handler loop that posts mTask every mDelayTime ms.
 * startAutoPlay and touch-up start it; stopAutoPlay and touch-down stop it. Set the style and the
 * image loader before update, because both are read while the pages are built.
 */
package com.lorsanex.xana.view.banner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.xana.R;
import com.lorsanex.xana.view.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：一页一张图，底栏显示标题和圆点（或页码），可自动翻页
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {

    private static final String TAG = "Banner";

    // 底栏样式：其他值只有圆点，没有标题
    public static final int CIRCLE_INDICATOR = 1;
    /**
     * The style constant and the gravity constant share the value 5, but they go to different
     * setters, setBannerStyle and setIndicatorGravity.
     */
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    // 圆点位置
    public static final int LEFT = 5;
    public static final int CENTER = 6;
    public static final int RIGHT = 7;

    private ViewPager mViewPager;
    private ImageView mPlayButton;
    private LinearLayout mBottomBar;
    private TextView mTitle;
    private LinearLayout mIndicator;

    private int mBannerStyle = CIRCLE_INDICATOR;
    /**
     * Milliseconds between automatic page turns.
     */
    private int mDelayTime = 2000;
    private boolean mIsAutoPlay = true;
    private ImageLoader mImageLoader;
    private OnBannerListener mListener;

    private List<Object> mImageUrls = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    // 与图片一一对应，调用处传入文章 id
    private List<String> mTypes = new ArrayList<>();
    private List<ImageView> mImageViews = new ArrayList<>();
    private List<ImageView> mIndicatorImages = new ArrayList<>();

    /**
     * Created on the constructing thread's Looper, normally the main thread, so mTask runs where
     * views can be changed.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1 && mIsAutoPlay) {
                // Wraps to the first page; for example, with 3 images page 2 goes to (2+1)%3 = 0.
                // The task reposts itself only while there is more than one image and auto play is
                // on. Otherwise the loop ends until startAutoPlay is called again.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
                mHandler.postDelayed(mTask, mDelayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout to this view, so the findViewById calls below search it.
        LayoutInflater.from(context).inflate(R.layout.view_banner, this, true);
        mViewPager = (ViewPager) findViewById(R.id.banner_view_pager);
        mPlayButton = (ImageView) findViewById(R.id.banner_play_button);
        mBottomBar = (LinearLayout) findViewById(R.id.banner_bottom_bar);
        mTitle = (TextView) findViewById(R.id.banner_title);
        mIndicator = (LinearLayout) findViewById(R.id.banner_indicator);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * 图片中间的播放按钮，默认隐藏
     */
    public ImageView getPlayButton() {
        return mPlayButton;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        try {
            // The class needs a public no-argument constructor; on failure the error is logged and
            // the previous transformer stays.
            mViewPager.setPageTransformer(true, transformer.newInstance());
        } catch (Exception e) {
            Log.e(TAG, "Please set the PageTransformer class");
        }
        return this;
    }

    public Banner isAutoPlay(boolean isAutoPlay) {
        mIsAutoPlay = isAutoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        // Any other value leaves the bar's gravity unchanged.
        switch (type) {
            case LEFT:
                mBottomBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case CENTER:
                mBottomBar.setGravity(Gravity.CENTER);
                break;
            case RIGHT:
                mBottomBar.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 换上新的图片、标题和类型，回到第一页
     *
     * @param imageUrls 图片地址（String）或资源 id（Integer）
     */
    public void update(List<?> imageUrls, List<String> titles, List<String> types) {
        // The lists are copied, so later changes to the caller's lists have no effect until the
        // next update.
        mImageUrls.clear();
        mImageUrls.addAll(imageUrls);
        mTitles.clear();
        mTitles.addAll(titles);
        mTypes.clear();
        mTypes.addAll(types);
        setBannerStyleUI();
        setImageList();
        // A new adapter is needed because the image views were rebuilt. onPageSelected(0) then
        // marks the first dot and sets the first title directly.
        mViewPager.setAdapter(new BannerPagerAdapter());
        onPageSelected(0);
    }

    private void setBannerStyleUI() {
        // The style is read at each update, so a style set after update takes effect only on the
        // next one.
        boolean showTitle = mBannerStyle == CIRCLE_INDICATOR_TITLE_INSIDE;
        mTitle.setVisibility(showTitle ? VISIBLE : GONE);
        // 有标题时底栏半透明黑底
        mBottomBar.setBackgroundColor(showTitle ? 0x44000000 : 0);
    }

    private void setImageList() {
        mImageViews.clear();
        mIndicatorImages.clear();
        mIndicator.removeAllViews();
        // The dot size is 8dp, for example 16px at density 2, with half that as a margin on each
        // side, so neighbouring dots sit 8dp apart.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mImageUrls.size(); i++) {
            // Copied to a final local so each click reports its own index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Without a loader the ImageViews stay empty, and a loader set after update does not
            // reload them.
            if (mImageLoader != null) {
                mImageLoader.displayImage(mImageUrls.get(i), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            mImageViews.add(imageView);

            ImageView indicator = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            mIndicator.addView(indicator, params);
            mIndicatorImages.add(indicator);
        }
    }

    public void startAutoPlay() {
        // Removing first keeps at most one pending task, so repeated starts do not speed up the
        // page turns.
        mHandler.removeCallbacks(mTask);
        mHandler.postDelayed(mTask, mDelayTime);
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mTask);
    }

    /**
     * 手指按住时暂停自动翻页，松开后继续
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This only runs when auto play is on; with it off, touches neither stop nor restart the
        // loop.
        if (mIsAutoPlay) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                startAutoPlay();
            } else if (action == MotionEvent.ACTION_DOWN) {
                stopAutoPlay();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < mIndicatorImages.size(); i++) {
            mIndicatorImages.get(i).setImageResource(i == position
                    ? R.drawable.banner_indicator_selected : R.drawable.banner_indicator_unselected);
        }
        // If there are fewer titles than images, the extra pages keep showing the previous title.
        if (position < mTitles.size()) {
            mTitle.setText(mTitles.get(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The pages are the prebuilt ImageViews themselves, so isViewFromObject compares identity and
     * destroyItem only detaches a view so it can be added again later.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mImageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
