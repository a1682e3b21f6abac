/*
 * An ImageView that darkens everything outside a crop rectangle and outlines the rectangle.
 * getBitmap then renders the view into a bitmap and cuts out the area just inside the outline.
 * setRect moves the rectangle.
 */
package com.lorsanex.xana.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class CorpImageView extends ImageView {

    private Paint mRectPaint = new Paint();
    private Paint mWhitePaint = new Paint();
    private Rect mIconRect; // 截图区域
    public CorpImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view is not yet measured here, so width and height are 0. Until setRect is called,
        // the rectangle is empty and the bottom strip in onDraw covers the whole view.
        mIconRect = new Rect(0, 0, getWidth(), getHeight());
        // Translucent black for the mask; the outline is a 2-pixel stroke.
        this.mRectPaint.setColor(0x8c000000);
        this.mWhitePaint.setColor(0xffb3b9cb);
        this.mWhitePaint.setStyle(Paint.Style.STROKE);
        this.mWhitePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 上
        canvas.drawRect(0, 0, getWidth(), mIconRect.top, mRectPaint);
        // 下
        canvas.drawRect(0, mIconRect.bottom, getWidth(), getHeight(),
                mRectPaint);
        // 左
        canvas.drawRect(0, mIconRect.top, mIconRect.left, mIconRect.bottom,
                mRectPaint);
        // 右
        canvas.drawRect(mIconRect.right, mIconRect.top, getWidth(),
                mIconRect.bottom, mRectPaint);
        canvas.drawRect(mIconRect, mWhitePaint);
    }

    /**
     * Stores the caller's Rect itself, so later changes to that object move the crop area. Neither
     * overload calls invalidate(), so the overlay changes on the next draw.
     */
    public void setRect(Rect rect) {
        mIconRect = rect;
    }

    public void setRect(int left, int top, int right, int bottom) {
        mIconRect = new Rect(left, top, right, bottom);
    }

    /**
     * Returns null unless the rectangle is at least 5 by 5 pixels.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // 有效的矩形才截图
        if (mIconRect.width() >= 5 && mIconRect.height() >= 5) {
            // 截取全屏画面，存入Bitmap
            Bitmap fullScreenBitmap = Bitmap.createBitmap(getWidth(),
                    getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(fullScreenBitmap);
            // RGB_565 has no alpha, so the background is filled black first. draw() also paints
            // the mask and outline, but the crop lies inside them.
            canvas.drawColor(Color.BLACK);
            this.draw(canvas);
            // 小白线调整
            int tempX = mIconRect.left + 2;
            // Insets the crop by 2 pixels on each side to leave out the outline. A rect of (10,
            // 10, 110, 60) crops from (12, 12) with a size of 96 by 46.
            int tempY = mIconRect.top + 2;
            int tempWidth = mIconRect.width() - 2 * 2;
            int tempHeight = mIconRect.height() - 2 * 2;
            // 控制边界
            tempX = tempX < 0 ? 0 : tempX;
            tempY = tempY < 0 ? 0 : tempY;
            // Keeps the crop inside the bitmap. In a 100-pixel-wide view, x = 12 and width = 96
            // would reach 108, so the width becomes 88.
            tempWidth = tempX + tempWidth > fullScreenBitmap.getWidth() ? fullScreenBitmap
                    .getWidth()
                    - tempX
                    : tempWidth;
            tempHeight = tempY + tempHeight > fullScreenBitmap.getHeight() ? fullScreenBitmap
                    .getHeight()
                    - tempY
                    : tempHeight;
            bitmap = Bitmap.createBitmap(fullScreenBitmap, tempX, tempY,
                    tempWidth, tempHeight);
            fullScreenBitmap.recycle();
            fullScreenBitmap = null;
        }
        return bitmap;
    }
}
