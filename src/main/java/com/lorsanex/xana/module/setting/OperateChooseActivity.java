/*
 * Lets the user pick an image from the gallery or take a photo, turns either one into a local file
 * path, and opens ImageCorpActivity with that path and the corp_type received at start. It then
 * finishes with RESULT_OK. The gallery path goes through ACTION_PICK and copyToFile. The camera
 * path first checks the camera permission and requests it when missing. Once allowed, the camera
 * writes the shot into the fixed cameraFile through a FileProvider URI. Cancel finishes with
 * RESULT_CANCELED.
 */
package com.lorsanex.xana.module.setting;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.lorsanex.xana.BaseActivity;
import com.lorsanex.xana.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片来源：从相册选取或拍照，然后交给 ImageCorpActivity 裁剪上传。
 * extra corp_type 原样传给 ImageCorpActivity。
 */
public class OperateChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These request codes keep the three results apart in onActivityResult and
     * onRequestPermissionsResult; the values only need to be distinct.
     */
    public static final int REQUEST_ALBUM = 0x5101;
    public static final int REQUEST_CAMERA = 0x5102;
    public static final int REQUEST_PERMISSION_CAMERA = 0x5103;

    private int mCorpType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate_choose);
        // Defaults to 0 when the caller sends no corp_type; the value is only passed through to
        // the crop screen.
        mCorpType = getIntent().getIntExtra("corp_type", 0);
        findViewById(R.id.btn_album).setOnClickListener(this);
        findViewById(R.id.btn_camera).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_album://从相册选择
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_ALBUM);
                break;
            case R.id.btn_camera://拍照，没有相机权限时先申请
                // When the check fails, the camera is opened later from
                // onRequestPermissionsResult, and only if the user grants the permission.
                if (checkPermission(this, Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                }
                break;
            case R.id.btn_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * 拍照的图片写到 cameraFile()，通过 FileProvider 交给相机
     */
    private void openCamera() {
        // The authority must match a FileProvider declared as getPackageName() + ".fileprovider",
        // and that provider's paths must cover the pictures directory, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The write grant lets the camera app write into a content URI it does not own.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 固定的文件名，界面重建后也能找到刚拍的图片
     */
    private File cameraFile() {
        // Each capture overwrites the same file in app-specific external storage, so
        // onActivityResult can rebuild the path without saving any state.
        return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpeg");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults means the request was interrupted; on a denial nothing happens and
        // the user stays on this screen.
        if (requestCode == REQUEST_PERMISSION_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture leaves this screen open so the user can choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_ALBUM:
                if (data != null && data.getData() != null) {
                    String path = copyToFile(data.getData());
                    if (path == null) {
                        showToast(R.string.operate_read_failed);
                    } else {
                        intentToImageCorpActivity(path);
                    }
                }
                break;
            case REQUEST_CAMERA:
                // With EXTRA_OUTPUT set, the camera returns no image in data, so the path is
                // rebuilt from cameraFile().
                intentToImageCorpActivity(cameraFile().getAbsolutePath());
                break;
        }
    }

    private void intentToImageCorpActivity(String path) {
        Intent intent = new Intent(this, ImageCorpActivity.class);
        intent.putExtra("image_path_loc", path);
        intent.putExtra("corp_type", mCorpType);
        startActivity(intent);
        // RESULT_OK only tells the caller that cropping was started; this screen is gone before
        // the crop finishes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 相册给的是 content:// 地址，复制到缓存目录得到文件路径；读不到返回 null
     */
    private String copyToFile(Uri uri) {
        // Fixed name in the cache directory, so every pick overwrites the previous copy.
        File file = new File(getCacheDir(), "album.jpeg");
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A null return makes onActivityResult show operate_read_failed instead of opening the
            // crop screen.
            return null;
        }
        return file.getAbsolutePath();
    }
}
