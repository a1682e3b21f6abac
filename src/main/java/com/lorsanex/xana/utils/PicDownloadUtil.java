/*
 * Downloads an image URL on an AsyncTask into the public Pictures/com.lorsanex.xana directory and
 * then asks the media scanner to index it. Toasts report the outcome. Each call creates a new
 * outer instance, whose file field carries the downloaded File from doInBackground to
 * onPostExecute.
 */
package com.lorsanex.xana.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lorsanex.xana.AppApplication;

import java.io.File;
import java.io.IOException;

/**
 * @desc 用于下载图片工具，在需要下载图片的地方调用 downloadPic(imageUrl) 方法即可
 */

public class PicDownloadUtil {

    private File file;

    public static void downloadPic(String strUrl) {

        // Null or empty URLs are ignored, so no task starts.
        if (!TextUtils.isEmpty(strUrl)) {
            PicDownloadUtil downloader=new PicDownloadUtil();
            DownloadPicTask task = downloader.new DownloadPicTask();
            // The parameters are the URL first and the base file name second, as doInBackground
            // expects.
            task.execute(strUrl, getFileName(strUrl));
        }
    }

    /**
     * @param strUrl : 图片地址
     * @return ： 地址中最后一个"/"之后的文件名
     */
    private static String getFileName(String strUrl) {
        String[] strs = strUrl.split("/");
        return strs[strs.length - 1];
    }

    private class DownloadPicTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!FileUtil.isExternalStorageWritable()) {
                // Cancelled before running, the task ends through onCancelled, so doInBackground
                // and both toasts are skipped.
                this.cancel(true);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            File filedir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "com.lorsanex.xana");
            String strUrl = params[0];
            String filepath = filedir.getAbsolutePath();
            String filename = params[1] + ".jpg";
            try {
                // Only IOException counts as failure here; the result is true whenever downloadUrl
                // returns normally.
                file = FileUtil.downloadUrl(strUrl, filepath, filename);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // On success, "照片已保存" from the scan step is shown before "下载完成".
                updateImageAlbum(file);
                ToastUtil.showToast("下载完成");
            } else {
                ToastUtil.showToast("下载失败");
            }
        }

        private void updateImageAlbum(File file) {
            if (file != null) {
                // The scan broadcast makes the saved file show up in gallery apps; nothing is sent
                // when file is null.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                AppApplication.getInstance().sendBroadcast(mediaScanIntent);
                ToastUtil.showToast("照片已保存");
            }
        }

    }
}
