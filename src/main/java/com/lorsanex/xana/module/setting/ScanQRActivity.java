/*
 * Scans QR codes from the live camera preview. onResume opens the camera and registers this
 * activity for preview frames, and onPause releases it. The preview starts once both the camera
 * and the surface exist, whichever comes second. Each frame goes to a zxing QRCodeReader. On
 * success, frame delivery stops. An http or https address then opens CommonWebActivity, and any
 * other text is shown in the result view.
 */
package com.lorsanex.xana.module.setting;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.CommonWebActivity;
import com.lorsanex.xana.R;

import java.io.IOException;

/**
 * 扫一扫：相机预览帧交给 zxing 解码，网址用 CommonWebActivity 打开，其他内容直接显示
 */
public class ScanQRActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback, Camera.PreviewCallback {
    private RelativeLayout m_btnBack;
    private SurfaceView mPreviewView;
    private TextView mTVResult;

    private Camera mCamera;
    private Camera.Size mPreviewSize;
    /**
     * Set in surfaceCreated, cleared in surfaceDestroyed, and read by onResume to decide whether
     * it can start the preview itself.
     */
    private boolean mHasSurface = false;
    /**
     * One reader is reused for every frame and reset after each attempt.
     */
    private QRCodeReader mReader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        m_btnBack = (RelativeLayout) findViewById(R.id.left_top_button);
        mPreviewView = (SurfaceView) findViewById(R.id.scan_preview);
        mTVResult = (TextView) findViewById(R.id.scan_result);
        m_btnBack.setOnClickListener(this);
        mPreviewView.getHolder().addCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 预览帧是 NV21，宽高取相机当前的预览尺寸
        mCamera = Camera.open();
        // Rotates only the on-screen preview; the bytes given to onPreviewFrame keep the sensor's
        // orientation.
        mCamera.setDisplayOrientation(90);
        // Read once per resume; onPreviewFrame uses it as the frame's width and height.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        // If the surface is not ready yet, surfaceCreated starts the preview instead, so either
        // order of events ends in one start.
        if (mHasSurface) {
            startPreview(mPreviewView.getHolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed before stopping so no frame arrives for a released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_top_button:
                finish();
                break;
        }
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        // mCamera is null between onPause and the next onResume, so the preview waits for
        // onResume.
        if (mCamera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    /**
     * 每一帧都试着解码，解出来以后不再接收预览帧
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Uses the whole frame as the scan area (offset 0,0, full size, not mirrored); zxing reads
        // only the luminance plane at the start of the buffer.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = mReader.decode(bitmap);
            // Stops further frames so one code is handled only once; scanning resumes only when
            // the next onResume registers the callback again.
            mCamera.setPreviewCallback(null);
            onScanResult(result.getText());
        } catch (ReaderException e) {
            // 这一帧里没有二维码，等下一帧
        } finally {
            // Clears the reader's state so the next frame decodes from scratch, whether or not
            // this one succeeded.
            mReader.reset();
        }
    }

    /**
     * 网址用网页界面打开，其他文字显示在预览下方
     */
    private void onScanResult(String text) {
        if (text.startsWith("http://") || text.startsWith("https://")) {
            Intent intent = new Intent(this, CommonWebActivity.class);
            intent.putExtra("channelAddress", text);
            startActivity(intent);
            finish();
        } else {
            mTVResult.setText(text);
        }
    }
}
