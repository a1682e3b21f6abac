/*
 * Loads the image file named by the intent extra image_path_loc and lets the user move, pinch-zoom
 * and rotate it on an ImageView, or apply GPU filters picked from a horizontal grid. Glide decodes
 * the file; its transformation stores the bitmap in mBitmap and posts to mHandler, which hands it
 * to GPUImage and fits it into the view. Each touch move builds a candidate in mMatrixTemp from
 * mMatrixSaved, the matrix saved when the gesture began; matrixCheck rejects candidates that
 * shrink, grow or move too far, and accepted ones are copied into mMatrix, the matrix shown.
 * Filter picks rotate the matrix, restore the plain bitmap or render the chosen filter through
 * GPUImage.
 */
package com.lorsanex.xana.module.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;
import com.lorsanex.xana.framework.GlideApp;
import com.lorsanex.xana.model.imagefilter.FilterEntity;
import com.lorsanex.xana.model.imagefilter.GLES20ShaderUtil;
import com.lorsanex.xana.model.imagefilter.GPUImage;
import com.lorsanex.xana.model.imagefilter.GPUImageFilter;
import com.lorsanex.xana.model.imagefilter.ImageFilterGridView;
import com.lorsanex.xana.utils.CircleTransform;
import com.lorsanex.xana.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class AlbumCropImageActivity extends BaseActivity implements View.OnTouchListener,AdapterView.OnItemClickListener,View.OnClickListener{
    private ImageFilterGridView mImageFilterGridView;
    private ImageView mImageView;
    private String mImagePath;
    private Bitmap mBitmap;
    private Bitmap mEffcetedBitmap; //软件待操作的图片;


    private float xDown = 0;
    private float yDown = 0;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private PointF mMidPoint = new PointF();

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Finger distance and angle when the second finger goes down; each move's scale and rotation
     * are measured against them.
     */
    private float mOldDist = 1f;
    private float mOldRotation = 0;
    private Matrix mMatrix = new Matrix(); // 2*3
    private Matrix mMatrixTemp = new Matrix(); // 2*3
    private Matrix mMatrixSaved = new Matrix(); // 2*3
    /**
     * NONE, DRAG or ZOOM; onTouch applies a move only in DRAG or ZOOM.
     */
    private int mCurMode = NONE;
    private GPUImage mGPUImage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ablum_cropimage);

        mImagePath = getIntent().getStringExtra("image_path_loc");
        mImageView = (ImageView)findViewById(R.id.corp_imageview);
        mImageView.setOnTouchListener(this);

        GLES20ShaderUtil.setContextInstance(this.getApplicationContext());
        mGPUImage = new GPUImage(this);
        mImageFilterGridView = (ImageFilterGridView) findViewById(R.id.horizontal_grid);
        mImageFilterGridView.setVisibility(View.VISIBLE);
        mImageFilterGridView.setOnItemClickListener(this);

        // The grid starts with one extra entry, the unfiltered image, whose class name "original"
        // onItemClick treats as a restore.
        List<FilterEntity> extra = new ArrayList<FilterEntity>();
        extra.add(new FilterEntity(R.mipmap.filter_ori, "原图", 0, "original"));
        mImageFilterGridView.init(extra);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        opts.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mImagePath, opts);

        int bitmapW = opts.outWidth;
        int bitmapH = opts.outHeight;
        // Largest scale of at most 1 that fits both screen sides: a 2160x2880 image on a 1080x1920
        // screen gives min(0.5, 0.667) = 0.5, so 1080x1440.
        float  scale = 1;
        if (bitmapW > mScreenWidth)
        {
            scale = (float) (1.0 * mScreenWidth / bitmapW);
        }
        if (bitmapH > mScreenHeight)
        {
            float tempScal = (float) (1.0 * mScreenHeight / bitmapH);
            scale = Math.min (scale, tempScal);
        }

        File file = new File(mImagePath);
        int scaledWidth = (int) (bitmapW*scale);
        int scaledHeight = (int) (bitmapH*scale);
        // If the file is missing only a toast shows and mBitmap stays null, so matrixCheck lets
        // every move through and rotate does nothing.
        if (file.exists())
        {
            try
            {
                // Both caches are skipped, so the file is decoded afresh each time the screen
                // opens.
                GlideApp.with(this).load(file)
                        .placeholder(R.mipmap.user_icon_default)
                        .error(R.mipmap.user_icon_default)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new BitmapTransformation(this) {
                            @Override
                            protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
                                // Keeps the decoded picture and fits it into the view once it is there.
                                mBitmap = toTransform;
                                // transform runs on a Glide worker thread; the handler was created
                                // on the main thread with the activity, so the fitting in
                                // handleMessage runs there.
                                mHandler.sendEmptyMessage(0);
                                return toTransform;
                            }

                            @Override
                            public void updateDiskCacheKey(MessageDigest md) {
                            }
                        })
                        .into(mImageView);
            }
            catch (Exception e)
            {
                // If building the request throws, the default icon is shown circle-cropped
                // instead.
                GlideApp.with(this).load(R.mipmap.user_icon_default)
                        .placeholder(R.mipmap.user_icon_default)
                        .error(R.mipmap.user_icon_default)
                        .transform(new CircleTransform(this))
                        .into(mImageView);
            }
        }
        else{
            ToastUtil.showToast("图片地址错误",Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onDestroy() {
        if (mEffcetedBitmap != null) {
            // recycle frees the bitmap's pixels; the field is cleared so the recycled object is
            // not touched again.
            mEffcetedBitmap.recycle();
            mEffcetedBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // ACTION_MASK strips the pointer index bits, so a second finger going down or up matches
        // the POINTER cases whichever index it has.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: //主点按下
                mCurMode = DRAG;
                xDown = event.getX();
                yDown = event.getY();
                // Moves are applied to this saved matrix, so each move uses the total offset since
                // the finger went down rather than adding up small steps.
                mMatrixSaved.set(mMatrix);
                break;

            case MotionEvent.ACTION_POINTER_DOWN: //副点按下
                mCurMode = ZOOM;
                // Needs two pointers; these start values and the midpoint stay fixed for the rest
                // of the zoom.
                mOldDist = spacing(event);
                mOldRotation = rotation(event);
                mMatrixSaved.set(mMatrix);
                midPoint(mMidPoint, event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (mCurMode == ZOOM) {
                    mMatrixTemp.set(mMatrixSaved);
                    final float rotation = rotation(event) - mOldRotation;
                    float newDist = spacing(event);
                    // Example: fingers 200 px apart at the start and 300 px now give scale 1.5; an
                    // angle going from 0 to 30 degrees rotates 30 degrees, both about the start
                    // midpoint.
                    float scale = newDist / mOldDist;
                    mMatrixTemp.postScale(scale, scale, mMidPoint.x, mMidPoint.y); // 縮放
                    mMatrixTemp.postRotate(rotation, mMidPoint.x, mMidPoint.y); // 旋轉
                    // matrixCheck returns true for a rejected candidate, in which case mMatrix
                    // keeps its last accepted value.
                    if(!matrixCheck())
                    {
                        mMatrix.set(mMatrixTemp);    //缩放图片与旋转图片
                    }
                } else if (mCurMode == DRAG) {
                    mMatrixTemp.set(mMatrixSaved);
                    mMatrixTemp.postTranslate(event.getX() - xDown, event.getY() - yDown); // 平移
                    if (!matrixCheck())
                    {
                        mMatrix.set(mMatrixTemp);
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP://副点松开
            // Lifting either finger ends the gesture; further moves do nothing until another
            // finger-down event sets a mode again.
            case MotionEvent.ACTION_UP://主点松开
                mCurMode = NONE;
                break;
            default:
                break;
        }

        mImageView.setImageMatrix(mMatrix);
        // Returning true consumes the whole gesture, which the view needs in order to keep
        // receiving the moves after ACTION_DOWN.
        return true;
    }

    //检查移动的范围
    private boolean matrixCheck() {
        // With no bitmap loaded there is nothing to measure, so every candidate is accepted.
        if(mBitmap == null)
            return false;
        // getValues fills the 3x3 matrix row by row: [0] x-scale, [1] x-skew, [2] x-translation,
        // [3] y-skew, [4] y-scale, [5] y-translation; the four corners below are the bitmap's
        // corners mapped through it.
        mMatrixTemp.getValues(matrixValues);
        int x1 = (int) matrixValues[2]; // 左上
        int y1 = (int) matrixValues[5];
        int x2 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[2]); // 右上
        int y2 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[5]);
        int x3 = (int) (matrixValues[1] * mBitmap.getHeight() + matrixValues[2]); // 左下
        int y3 = (int) (matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);
        int x4 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[1]
                * mBitmap.getHeight() + matrixValues[2]); // 右下
        int y4 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[4]
                * mBitmap.getHeight() + matrixValues[5]);


        // Length of the mapped top edge, which stays the displayed width whatever the rotation.
        double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
                * (y1 - y2));  //两点之间距离

            // On a 1080 px wide screen the top edge must stay between 360 and 4320 px long.
            if(distance < mScreenWidth/3 ||  distance > mScreenWidth*4) //缩放距离不能超过一定的范围
           return true;

        //true：超出边界
        //false：没有超出边界
        if (x1 < mScreenWidth/3 && x2 < mScreenWidth/3 && x3 < mScreenWidth/3 && x4 < mScreenWidth/3
                || x1 > mScreenWidth*2/3
                && x2 > mScreenWidth*2/3
                && x3 > mScreenWidth*2/3
                && x4 > mScreenWidth*2/3
                || y1 < mScreenHeight/3 && y2 < mScreenHeight/3 && y3 < mScreenHeight/3 && y4 < mScreenHeight/3
                || y1 > mScreenHeight*2/3 && y2 > mScreenHeight*2/3
                && y3 > mScreenHeight*2/3 && y4 > mScreenHeight*2/3) //移动距离不能超过一定的范围
                return true;
        // Reached only when the edge length is in range and the four corners do not all lie in one
        // outer band: left of a third of the screen width, right of two thirds, above a third of
        // the height or below two thirds; on a 1080 px width, all x below 360 is rejected.
        return false;
    }


    /**
     *
     * @remark 触碰两点间距离
     */
    private float spacing(MotionEvent event) {
        // Distance between pointers 0 and 1; the event must carry at least two pointers.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
    /**
     *
     * @remark 取手势中心点
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    /**
     *
     * @remark 取旋转角度
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the vector from pointer 1 to pointer 0, from -180 to 180
        // degrees; dx = 100, dy = 100 gives 45.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);

    }

    /**
     * 图片中心点
     */
    private int[] centerPoint() {
        // Centre of the bounding box of the four mapped corners of mMatrixTemp, so x ranging from
        // 100 to 500 gives 300; mBitmap must not be null.
        mMatrixTemp.getValues(matrixValues);
        int x1 = (int) matrixValues[2]; // 左上
        int y1 = (int) matrixValues[5];
        int x2 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[2]); // 右上
        int y2 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[5]);
        int x3 = (int) (matrixValues[1] * mBitmap.getHeight() + matrixValues[2]); // 左下
        int y3 = (int) (matrixValues[4] * mBitmap.getHeight() + matrixValues[5]);
        int x4 = (int) (matrixValues[0] * mBitmap.getWidth() + matrixValues[1]
                            * mBitmap.getHeight() + matrixValues[2]); // 右下
        int y4 = (int) (matrixValues[3] * mBitmap.getWidth() + matrixValues[4]
                            * mBitmap.getHeight() + matrixValues[5]);
        int center[] = { (max(x1, x2, x3, x4) + min(x1, x2, x3, x4)) / 2,
                (max(y1, y2, y3, y4) + min(y1, y2, y3, y4)) / 2 };
        return center;
    }

    /**
     *
     * @remark 四数求最大值
     */
    private int max(int a, int b, int c, int d) {
        return Math.max(Math.max(a, b), Math.max(c, d));

    }

    /**
     *
     * @remark 四数求最小值
     */
    private int min(int a, int b, int c, int d) {
        return Math.min(Math.min(a, b), Math.min(c, d));

    }


    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Fits the bitmap into the view: a smaller image is centred by half the spare space,
            // for example (1080-600)>>1 = 240 px. It is scaled down, keeping its aspect ratio, only
            // when both sides are larger.
            mGPUImage.setImage(mBitmap);
            // setImageMatrix only takes effect with the MATRIX scale type.
            mImageView.setScaleType(ImageView.ScaleType.MATRIX); // 不缩放
            int mWidth = mImageView.getWidth();//控件的宽度
            int mHeight = mImageView.getHeight();//控件的高度
            mImageView.setImageBitmap(mBitmap);

            mMatrixTemp.reset();//从单位矩阵开始，视图矩阵里还留着占位图的缩放
            int imageWidth = mBitmap.getWidth();    //图片宽度
            int imageHeight = mBitmap.getHeight();  //图片高度
            int nScaleXTranslate=0;
            int nScaleYTranslate=0;

            //判断横竖值
            if (imageWidth < mWidth) {
                nScaleXTranslate=(mWidth - imageWidth) >> 1;//如果该ImageView的宽度大于图片的宽度，将图片居中
            }
            if (imageHeight < mHeight) {
                nScaleYTranslate=(mHeight - imageHeight) >> 1;//如果该ImageView的高度大于图片的高度，将图片居中
            }
            if((imageWidth > mWidth)&&(imageHeight > mHeight))
            {
                // The smaller ratio makes both sides fit: 2000x1500 in a 1000x1000 view gives
                // min(0.5, 0.667) = 0.5, so 1000x750.
                float scale = Math.min(mWidth*1.0f/imageWidth,mHeight*1.0f/imageHeight);
                mMatrixTemp.postScale(scale,scale);//缩放图片
            }
            mMatrixTemp.postTranslate(nScaleXTranslate,nScaleYTranslate);//平移图片
            mImageView.setImageMatrix(mMatrixTemp);

            // mMatrix starts from the fitted matrix, so the first gesture begins where the image
            // is shown.
            mMatrix.set(mMatrixTemp);
        }
    };


    /**
     * Scratch space for Matrix.getValues, shared by matrixCheck and centerPoint.
     */
    private float[] matrixValues = new float[9];

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FilterEntity entity = mImageFilterGridView.onItemClick(position);
        // The entity's class name selects the action: "rotate", "original", or the simple name of
        // a filter class.
        String funcation = entity.mFilterClassName;

        if (funcation.equals("rotate"))
        {
            if (mBitmap != null) {
                // Turns the image 90 degrees clockwise about the centre of its bounding box and
                // shows the result.
                int[] center = centerPoint();
                mMatrixTemp.postRotate(90, center[0], center[1]);
                mMatrix.set(mMatrixTemp);
                mImageView.setImageMatrix(mMatrix);
            }
        }
        else if (funcation.equals("original"))
        {
            // Puts the unfiltered bitmap back in the view and releases any held effect bitmap.
            mImageView.setImageBitmap(mBitmap);
            if(mEffcetedBitmap != null)
            {
                mEffcetedBitmap.recycle();
                mEffcetedBitmap = null;
            }
        }
        else
        {
            try
            {
                // The filter is found by reflection in the imagefilter package and needs an
                // accessible no-argument constructor; a missing or unusable class is only logged,
                // and the shown image stays unchanged.
                final Class<?> filterClass = Class.forName("com.lorsanex.xana.model.imagefilter."
                        + entity.mFilterClassName);
                GPUImageFilter mFilter = (GPUImageFilter) filterClass.newInstance();
                mGPUImage.setFilter(mFilter);
                // GPUImage renders mBitmap, which the handler gave it, through the chosen filter.
                Bitmap filteredBitmap = mGPUImage.getBitmapWithFilterApplied();
                mImageView.setImageBitmap(filteredBitmap);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (InstantiationException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch(OutOfMemoryError error)
            {
                // An out-of-memory error while rendering shows a toast instead of crashing.
                ToastUtil.showToast("内存不足，重启应用重试",Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        }
    }

    /**
     * 保存图片到本地
     * @return 保存成功返回路径，否则返回空字符串
     */
    private String savePicture()
    {
        // The target is icon.jpeg in the app's private files directory, so each save overwrites
        // the last.
        String path = getFilesDir().getAbsolutePath() + "/icon.jpeg";
        Bitmap bm = mGPUImage.getBitmapWithFilterApplied();
        if (bm == null)
            return "";
        try
        {
            File file=new File(path);
            if(!file.exists()){
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(path);
            // Quality steps down by 5 after each out-of-memory error: 80, 75, ... 5, so there are
            // at most 16 attempts.
            int imageQulity = 80;
            boolean needRetry;
            // 内存不足时逐步降低压缩质量重试
            do {
                try
                {
                    bm.compress(Bitmap.CompressFormat.JPEG, imageQulity, out);
                    needRetry = false;
                }
                catch (OutOfMemoryError error) {
                    needRetry = true;
                    imageQulity -= 5;
                }
            } while (needRetry && imageQulity > 0);

            out.flush();
            out.close();
            // recycle frees the filtered bitmap's pixels once it has been written.
            bm.recycle();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return "";
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        return path;
    }
}
