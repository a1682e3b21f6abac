/*
 * Lets the user place an image from a local path under a crop frame, optionally apply a GPU filter
 * or a 90-degree turn, then save the crop view's bitmap as a JPEG and either return its path or
 * upload it as the user's head picture, depending on mNeedUpload. Glide decodes the file, and its
 * transform hands the bitmap to mHandler, which builds the crop Rect from the view size and sets
 * an initial matrix. Touch gestures build a candidate in mMatrixTemp from the matrix saved at
 * gesture start and copy it into mMatrix only when matrixCheck accepts it. Uploading takes two
 * requests: the file upload, then, on result "0", a head-picture update, with each response routed
 * by its request type.
 */
package com.lorsanex.xana.module.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.common.message.BaseMessage;
import com.lorsanex.xana.common.message.IMessageObserver;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.imagefilter.FilterEntity;
import com.lorsanex.xana.model.imagefilter.GLES20ShaderUtil;
import com.lorsanex.xana.model.imagefilter.GPUImage;
import com.lorsanex.xana.model.imagefilter.GPUImageFilter;
import com.lorsanex.xana.model.imagefilter.ImageFilterGridView;
import com.lorsanex.xana.module.login.LoginManager;
import com.lorsanex.xana.net.IMarkedListener;
import com.lorsanex.xana.net.MarkedJsonObjectRequest;
import com.lorsanex.xana.net.MarkedMultiPartRequest;
import com.lorsanex.xana.net.RequestUtil;
import com.lorsanex.xana.net.VolleyUtil;
import com.lorsanex.xana.utils.SharedPreferencesUtil;
import com.lorsanex.xana.utils.ToastUtil;
import com.lorsanex.xana.view.CorpImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImageCorpActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener,
        IMessageObserver,IMarkedListener<JSONObject>, Response.ErrorListener{
    /**
     * Read from the image_path_loc extra; onCreate first decodes it for size only, then loads it
     * with Glide.
     */
    private String mImagePath;
    /**
     * Any value other than 0 gives the 800-pixel square frame and also picks the icon_ file name
     * prefix instead of icon_bg_.
     */
    private int mRectType;//矩形的形状，正方型为1，长方型为0
    private CorpImageView mImageView;
    /**
     * Null until Glide's transform runs; rotate and the handler depend on it being set.
     */
    private Bitmap mBitmap;//原图片
    /**
     * Filter output shown in place of mBitmap; it is recycled when the user picks "original" and
     * in onDestroy.
     */
    private Bitmap mEffcetedBitmap;//已处理过的图片
    private Rect mCorpRect;
    private View mButtonView;
    /**
     * Tags set on each request and switched on in the tagged onResponse.
     */
    public static final int REQUEST_UPLOAD = 0;
    public static final int REQUEST_CHANGE_AVATAR = 1;

    private GPUImage mGPUImage;
    private Button mCompareButton;
    private ImageFilterGridView mImageFilterGridView;
    /**
     * 屏幕宽
     */
    private int mScreenWidth;
    /**
     * 屏幕高
     */
    private int mScreenHeight;
    /**
     * 用于记录开始时候的坐标位置
     */
    private float xDown = 0;
    private float yDown = 0;
    /**
     * mCurMode goes to DRAG on the first finger, to ZOOM on a second, and back to NONE when any
     * finger lifts.
     */
    private static final int DRAG = 1;// 拖动
    private static final int ZOOM = 2;// 缩放
    private static final int NONE = 0;
    private PointF mMidPoint = new PointF();
    /**
     * Finger spacing and angle captured when the second finger goes down; each move scales and
     * rotates relative to these.
     */
    private float mOldDist = 1f;
    private float mOldRotation = 0;
    /**
     * mMatrix is the accepted matrix shown on the view, mMatrixTemp is the candidate built on each
     * move, and mMatrixSaved is the snapshot from gesture start that candidates are built from.
     */
    private Matrix mMatrix = new Matrix();
    private Matrix mMatrixTemp = new Matrix();
    private Matrix mMatrixSaved = new Matrix();
    private int mCurMode = NONE;
    /**
     * Starts true and is not changed in this class, so onCreate keeps the default confirm text and
     * onUpload takes the upload path.
     */
    private boolean mNeedUpload = true;
    private LoginManager m_loginManager;

    /**
     * Default constructor ties it to the looper of the thread that creates the activity, so view
     * sizes and the image matrix are set there even though Glide's transform may run elsewhere;
     * the message content is ignored.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            mGPUImage.setImage(mBitmap);
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            int ivWidth  = mImageView.getWidth();
            int ivHeight = mImageView.getHeight();
            int spaceX;
            int spaceY;
            // The strip frame is cutSize above and below the vertical center, 5/8 of the view
            // width tall in total; for example, a 1080-wide view gives cutSize 337 and a 674-pixel
            // band spanning x 10 to 1070.
            int cutSize = mImageView.getWidth()*5/16;
            int centerY = (ivHeight>>1);
            //整个View的中心位置
            if (mRectType == 0) {

                mCorpRect = new Rect(10, centerY - cutSize, mImageView.getWidth() - 10, cutSize + centerY);
            } else {
                // A fixed 800-pixel square centered in the view; for example, a 1080x1600 view
                // gives Rect(140, 400, 940, 1200).
                mCorpRect = new Rect((ivWidth-800)/2, (ivHeight-800)/2, (ivWidth+800)/2, (ivHeight+800)/2);
            }
            mImageView.setRect(mCorpRect);

            mMatrixTemp.reset();

            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            // The image is scaled only when it exceeds the view in both dimensions, by the smaller
            // ratio so it fits whole; for example, 2000x3000 into 1000x1500 gives 0.5. The offset
            // is half of (half screen size minus view size); a 1080 view on a 1080 screen gives
            // -270.
            if (bw > ivWidth && bh > ivHeight) {
                float scaleW =  1f * ivWidth/bw;
                float scaleH = 1f*ivHeight/bh;
                spaceX =  (ivWidth-mScreenWidth/2) / -2;
                spaceY = (ivHeight-mScreenHeight/2) / -2;
                mMatrixTemp.postScale(Math.min(scaleW, scaleH), Math.min(scaleW, scaleH));
            } else {
                // No scaling in this case; the offset is a quarter of the size difference,
                // negated, so a 1080-wide view with a 600-wide bitmap gives (1080-600)/-4 = -120.
                spaceX =  (ivWidth-bw) / -4;
                spaceY = (ivHeight-bh) / -4;
            }

            // Post-applied after the scale, so the offset is in view pixels and is not multiplied
            // by the fit factor.
            mMatrixTemp.postTranslate(spaceX, spaceY);
            mImageView.setImageMatrix(mMatrixTemp);
            // The initial placement becomes the accepted matrix, so the first gesture starts from
            // it.
            mMatrix.set(mMatrixTemp);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImagePath = getIntent().getStringExtra("image_path_loc");
        // A missing corp_type gives 0, the wide strip frame.
        mRectType = getIntent().getIntExtra("corp_type", 0);
        setContentView(R.layout.activity_imagecorp);

        mImageView = (CorpImageView) findViewById(R.id.corp_imageview);
        mImageView.setOnTouchListener(this);
        mButtonView = findViewById(R.id.button_layout);

        if(!mNeedUpload){
            TextView confirmTv = (TextView)findViewById(R.id.confirm_tv);
            confirmTv.setText(R.string.confirm);
        }
        GLES20ShaderUtil.setContextInstance(getApplicationContext());
        mGPUImage = new GPUImage(this);
        mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
        mImageFilterGridView.setOnItemClickListener(this);

        // Rotate is added as an extra grid entry whose class name "rotate" onItemClick treats as a
        // command rather than a filter class.
        List<FilterEntity> extra = new ArrayList<FilterEntity>();
        String rotateString = getString(R.string.profile_rotate);
        extra.add(new FilterEntity(R.mipmap.imagefilter_rotate, rotateString, 50, "rotate"));
        mImageFilterGridView.init(extra);
        mCompareButton = (Button) findViewById(R.id.imagefilter_compare_button);
        // Holding the button shows the unfiltered bitmap and releasing it shows the filtered one;
        // returning false lets the button's own touch handling continue.
        mCompareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mImageView.setImageBitmap(mBitmap);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mImageView.setImageBitmap(mEffcetedBitmap);
                }
                return false;
            }
        });

        // The grid is made visible only when the corp_type_nofilter extra is present; otherwise it
        // keeps its layout visibility.
        if (getIntent().hasExtra("corp_type_nofilter")) {
            mImageFilterGridView.setVisibility(View.VISIBLE);
        }

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth  = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds, only the size is read into opts and no pixels are allocated.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mImagePath, opts);

        int bitmapW = opts.outWidth;
        int bitmapH = opts.outHeight;
        // scale ends as the largest factor up to 1 that fits both screen dimensions; for example,
        // 4000x3000 on a 1080x1920 screen gives min(0.27, 0.64) = 0.27.
        float scale = 1;
        if ( bitmapW > mScreenWidth) {
            scale = (float) (1.0 * mScreenWidth / bitmapW);
        }
        if (bitmapH > mScreenHeight) {
            scale = Math.min(scale, (float) (1.0 * mScreenHeight / bitmapH));
        }

        File file= new File(mImagePath);
        int W = (int) (bitmapW*scale) ;
        int H = (int) (bitmapH*scale);
        if (file.exists()) {
            // Memory and disk caching are both off, so each open decodes the file afresh and the
            // transform that captures mBitmap runs every time.
            GlideApp.with(this).load(file)
                    .placeholder(R.mipmap.user_icon_default)
                    .error(R.mipmap.user_icon_default)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new BitmapTransformation(this) {
                        @Override
                        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                            // Keeps Glide's bitmap as the source image and returns it unchanged;
                            // the handler then sets up the frame and matrix.
                            mBitmap = toTransform;
                            mHandler.sendEmptyMessage(0);
                            return toTransform;
                        }

                        // Adds nothing to the cache key; caching is off for this load.
                        @Override
                        public void updateDiskCacheKey(MessageDigest md) {
                        }

                        public String getId() {
                            return getClass().getName();
                        }

                    })
                    .into(mImageView);
        } else {
            // mBitmap then stays null, so the handler never runs and rotate is skipped.
            ToastUtil.showToast("图片地址错误", Toast.LENGTH_LONG);
        }
        m_loginManager = LoginManager.getInstance();
    }

    @Override
    protected void onDestroy() {

        // Only the filtered bitmap is recycled here; mBitmap was handed over by Glide.
        if (mEffcetedBitmap != null) {
            mEffcetedBitmap.recycle();
            mEffcetedBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Hides the button bar, saves the picture, then either uploads it or returns its path; an
     * empty path from savePicture means saving failed.
     */
    public void onUpload(View v){
        mButtonView.setVisibility(View.GONE);
        String path = savePicture();
        if(TextUtils.isEmpty(path)){
            ToastUtil.showToast(R.string.profile_clipping_failed, Toast.LENGTH_LONG);
        } else {
            if(mNeedUpload){
                File file = new File(path);
                uploadImage(file);
            } else {
                Intent data=new Intent();
                // Returns the saved path under the same key the activity reads its input path
                // from.
                data.putExtra("image_path_loc",path);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    public void onCancel(View v){
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // ACTION_MASK strips the pointer index, so second-finger down and up events match the
        // POINTER cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            /* 手指压下屏幕 (第一只 1) */
            case MotionEvent.ACTION_DOWN:
                mCurMode = DRAG;
                // 记录ImageView当前的移动位置
                xDown = event.getX();
                yDown = event.getY();
                // Snapshot so each move applies the total offset since the down point to the
                // matrix from gesture start, rather than adding up per-event deltas.
                mMatrixSaved.set(mMatrix);
                break;
            /* 手指在屏幕上移动，该事件会一直触发 */
            case MotionEvent.ACTION_MOVE:
                if (mCurMode == ZOOM) {
                    mMatrixTemp.set(mMatrixSaved);
                    // Scale and angle are relative to the values taken when the second finger went
                    // down; fingers 200 apart and now 300 apart give a scale of 1.5 about the
                    // midpoint.
                    float rotation = rotation(event) - mOldRotation;
                    float newDist = spacing(event);
                    float scale = newDist / mOldDist;
                    mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y);
                    mMatrixTemp.postRotate(rotation, mMidPoint.x, mMidPoint.y);
                    // A candidate that matrixCheck rejects is dropped, so the image stays at its
                    // last accepted placement.
                    if (!matrixCheck()) {
                        mMatrix.set(mMatrixTemp);
                    }
                } else if (mCurMode == DRAG) {
                    mMatrixTemp.set(mMatrixSaved);
                    mMatrixTemp.postTranslate(event.getX() - xDown, event.getY() - yDown);
                    if (!matrixCheck()) {
                        mMatrix.set(mMatrixTemp);
                    }
                }
                break;
            /* 手指离开屏幕 1*/
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; a remaining finger does nothing until a fresh
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mCurMode = NONE;
                break;
            /* 又有一只手指压下屏幕(2) */
            case MotionEvent.ACTION_POINTER_DOWN:
                mCurMode = ZOOM;
                mOldDist = spacing(event);
                mOldRotation = rotation(event);
                // Resaving here starts the zoom from the current accepted matrix, including any
                // one-finger drag just done.
                mMatrixSaved.set(mMatrix);
                midPoint(mMidPoint, event);
                break;
        }
        // Applied on every event; returning true keeps the rest of the gesture coming to this
        // listener.
        mImageView.setImageMatrix(mMatrix);
        return true;
    }

    /**
     * Returns true to reject mMatrixTemp. It maps the bitmap's corners through the matrix, where
     * values 2 and 5 are the translation. It rejects when the top-edge length falls outside one
     * sixth to eight times the screen width, or when all four corners lie in the left or right
     * third of the screen, or all in the top or bottom third. On a 1080-wide screen, a top edge
     * under 180 pixels is rejected. With no bitmap, every candidate is accepted.
     */
    private boolean matrixCheck() {
        if (mBitmap == null) return false;
        mMatrixTemp.getValues(mMatrixValues);
        int ltx = (int) mMatrixValues[0 * 3 + 2];  // view的左上角的坐标
        int lty = (int) mMatrixValues[1 * 3 + 2];

        int rtx = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]); // view的右上角的坐标
        int rty = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);

        int lbx = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]); // view的左下角的坐标
        int lby = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);

        int rbx = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]); // view的右下角的坐标
        int rby = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);

        //图片的宽
        double width = Math.sqrt((ltx - rtx) * (ltx - rtx) + (lty - rty) * (lty - rty));

        //图片宽度超出范围
        if ((width) < mScreenWidth / 6 || (width) > mScreenWidth * 8) {
            return true;
        }
        //横向
        if ((ltx <mScreenWidth / 3 && rtx < mScreenWidth / 3 && lbx < mScreenWidth / 3 && rbx < mScreenWidth / 3) || (ltx > mScreenWidth * 2 / 3 && rtx > mScreenWidth * 2 / 3 && lbx > mScreenWidth * 2 / 3 && rbx > mScreenWidth * 2 / 3)) {
            return true;
        }
        //纵向
        if ((lty < mScreenHeight / 3 && rty < mScreenHeight / 3 && lby < mScreenHeight / 3 && rby < mScreenHeight / 3) || (lty > mScreenHeight * 2 / 3 && rty > mScreenHeight * 2 / 3 && lby > mScreenHeight * 2 / 3 && rby > mScreenHeight * 2 / 3)) {
            return true;
        }
        return false;
    }

    /**
     * 计算两之间的距离
     */
    private float spacing(MotionEvent event) {
        // Only pointer indices 0 and 1 are used; callers run it in ZOOM or on a second-finger
        // down, when at least two pointers exist.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两中心点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 旋转角度
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the vector from pointer 1 to pointer 0, in -180 to 180 degrees;
        // the move handler uses only its change since gesture start.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Scratch array for Matrix.getValues, reused to avoid allocation; row-major, so indices 0 to 2
     * are the first row and 3 to 5 the second.
     */
    private float[] mMatrixValues = new float[9];

    /**
     * Maps mBitmap's four corners through mMatrixTemp and returns the center of their bounding
     * box, used as the pivot so a 90-degree turn keeps the image in place.
     */
    private int[] centerPoint(){
        mMatrixTemp.getValues(mMatrixValues);
        int ltx = (int) mMatrixValues[0 * 3 + 2];  // view的左上角的坐标
        int lty = (int) mMatrixValues[1 * 3 + 2];

        int rtx = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[2]); // view的右上角的坐标
        int rty = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[5]);

        int lbx = (int) (mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]); // view的左下角的坐标
        int lby = (int) (mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);

        int rbx = (int) (mMatrixValues[0] * mBitmap.getWidth() + mMatrixValues[1] * mBitmap.getHeight() + mMatrixValues[2]); // view的右下角的坐标
        int rby = (int) (mMatrixValues[3] * mBitmap.getWidth() + mMatrixValues[4] * mBitmap.getHeight() + mMatrixValues[5]);
        // For example, corner x values 100, 900, 100, 900 give (900+100)/2 = 500.
        int x = (max(ltx, rtx, lbx, rbx) + min(ltx, rtx, lbx, rbx)) / 2;
        int y = (max(lty, rty, lby, rby) + min(lty, rty, lby, rby)) / 2;
        return new int[]{x, y};
    }

    private int max(int x1, int x2, int x3, int x4) {
        return Math.max(Math.max(x1, x2), Math.max(x3, x4));
    }

    private int min(int x1, int x2, int x3, int x4) {
        return Math.min(Math.min(x1, x2), Math.min(x3, x4));
    }

    /**
     * Writes the crop view's bitmap as a JPEG into the app's files directory under a timestamped
     * name, with the icon_bg_ prefix for the strip frame and icon_ otherwise. It returns the path,
     * or an empty string when there is no bitmap or the file cannot be written.
     */
    private String savePicture()
    {
        String path;
        if (mRectType == 0) {
            path = getFilesDir().getAbsolutePath() + "/icon_bg_" + System.currentTimeMillis()+".jpeg";
        } else {
            path = getFilesDir().getAbsolutePath() + "/icon_" + System.currentTimeMillis()+".jpeg";
        }

        Bitmap bm = mImageView.getBitmap();

        if(bm==null){
            path = "";
        } else {
            try {
                File file= new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(path);
                // Quality drops by 5 on each OutOfMemoryError, so there are at most 16 tries, from
                // 80 down to 5, before the loop stops.
                int quality = 80;
                boolean needTry = false;
                // 内存不足时逐步降低压缩质量重试
                do {
                    try {
                        bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
                        needTry = false;
                    } catch (OutOfMemoryError e) {
                        quality -= 5;
                        needTry = true;
                    }
                } while (needTry && quality > 0);
                out.flush();
                out.close();
                // Recycled once written; onUpload works only with the path from here on.
                bm.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = "";
            } catch (IOException e) {
                e.printStackTrace();
                path = "";
            }
        }
        return path;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid's own onItemClick returns the entity for the tapped position, and its class
        // name selects the action.
        FilterEntity entity = mImageFilterGridView.onItemClick(position);
        String funcation = entity.mFilterClassName;
        // "rotate" and "original" are commands; any other name is loaded by reflection from the
        // imagefilter package and must be a GPUImageFilter with a no-argument constructor.
        if (funcation.equals("rotate")) {

            if (mBitmap != null) {
                int[] center = centerPoint();
                // Turns 90 degrees about the current center and accepts the result directly,
                // without matrixCheck.
                mMatrixTemp.postRotate(90, center[0], center[1]);
                mMatrix.set(mMatrixTemp);
                mImageView.setImageMatrix(mMatrix);
            }
        } else if (funcation.equals("original")){
            mImageView.setImageBitmap(mBitmap);
            if (mEffcetedBitmap != null) {
                mEffcetedBitmap.recycle();
                mEffcetedBitmap = null;
            }
            // Hidden because there is no filtered image left to compare against.
            mCompareButton.setVisibility(View.INVISIBLE);
        } else {
            Class<?> c = null;
            try {
                // Reflection failures are only logged, and an OutOfMemoryError shows a toast;
                // either way the image shown stays as it was.
                c = Class.forName("com.lorsanex.xana.model.imagefilter." + entity.mFilterClassName);
                GPUImageFilter mFilter = (GPUImageFilter) c.newInstance();
                mGPUImage.setFilter(mFilter);
                mEffcetedBitmap = mGPUImage.getBitmapWithFilterApplied();
                mImageView.setImageBitmap(mEffcetedBitmap);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e){
                ToastUtil.showToast(R.string.profile_out_of_memory, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Adds the login manager's service code, time and sign to the URL and posts the file as the
     * multipart part named file. The reply comes back to the tagged onResponse as REQUEST_UPLOAD,
     * and errors go to onErrorResponse.
     */
    private void uploadImage(File file){
        String url = "http://user.portal.example/servlet/user/uploadfile";
        HashMap<String, String> param = new HashMap<>();
        param.put("servicecode", m_loginManager.getServiceCode());
        param.put("time", m_loginManager.getTime());
        param.put("sign", m_loginManager.getSign());
        param.put("type", "image");

        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedMultiPartRequest r = new MarkedMultiPartRequest(Request.Method.POST, totalUrl, this, this);
        r.addFileUpload(file, "file");
        r.setRequestType(REQUEST_UPLOAD);
        VolleyUtil.addToUploadQueue(r);
    }

    /**
     * Does nothing; results arrive through the tagged onResponse below.
     */
    @Override
    public void onResponse(JSONObject jsonobj) {
    }

    /**
     * Any network error, in either the upload step or the head-picture step, shows its message and
     * closes the screen.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        ToastUtil.showToast(error.getMessage());
        finish();
    }

    @Override
    public void onResponse(Object dynamicTag, Map<String, Object> response) {
        if (response == null) {
            return;
        }
        // The request type set on each request comes back as the tag and is parsed from its string
        // form.
        int requestType = Integer.valueOf(dynamicTag.toString());
        switch (requestType){
            case REQUEST_UPLOAD:
                onUploadSuccess(response);
                break;
            case REQUEST_CHANGE_AVATAR:
                onChangeAvatarSuccess(response);
                break;
        }
    }

    private void onUploadSuccess(Map<String, Object> response){
        // A result of "0" means success; any other value shows the failure text with errmsg
        // appended.
        String code = String.valueOf(response.get("result"));
        switch (code){
            case "0":
                String id  = String.valueOf(response.get("id"));
                changeAvatar(id);
                break;
            default:
                ToastUtil.showToast(getString(R.string.profile_uplode_failed) + response.get("errmsg"));
                break;
        }
    }

    /**
     * Second step: sets the uploaded file id as the head picture, sending the stored token. The id
     * is parsed as a double and truncated to an int, so "42.0" is sent as "42".
     */
    private void changeAvatar(String id){
        String token = SharedPreferencesUtil.readString("token", "");
        double id2 = Double.valueOf(id);
        int id3 = (int) id2;
        String url = "http://user.portal.example/servlet/user/updateUserHeadpicture";
        HashMap<String, String> param = new HashMap<>();
        param.put("servicecode", m_loginManager.getServiceCode());
        param.put("time", m_loginManager.getTime());
        param.put("sign", m_loginManager.getSign());
        param.put("token", token);
        param.put("headpicture", "" + id3);

        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedJsonObjectRequest r = new MarkedJsonObjectRequest(Request.Method.POST, totalUrl, this, this, true);
        r.setRequestType(REQUEST_CHANGE_AVATAR);
        VolleyUtil.addToUploadQueue(r);
    }

    private void onChangeAvatarSuccess(Map<String, Object> response){
        String code = String.valueOf(response.get("result"));
        switch (code){
            case "0":
                ToastUtil.showToast(R.string.profile_change_avatar_success);
                // Closing here happens only after both steps succeed; a non-zero result leaves the
                // screen open.
                finish();
                break;
            default:
                ToastUtil.showToast(getString(R.string.profile_uplode_failed) + response.get("errmsg"));
                break;
        }
    }

    @Override
    public void OnReceiveMessage(BaseMessage pMessage) {
        // Reads the message type and takes no action on it.
        pMessage.getType();
    }
}
