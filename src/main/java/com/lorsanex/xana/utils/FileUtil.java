/*
 * Helpers that check storage state, download a URL into a file, and look up a section's default
 * background resource in TopNewsBackUtils.BGTYPEMAP.
 */
package com.lorsanex.xana.utils;

import android.os.Environment;

import com.lorsanex.xana.model.fakeData.TopNewsBackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 外部存储是否可写
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 把网络地址的内容下载到 dir/name，返回下载好的文件
     */
    public static File downloadUrl(String url, String dir, String name) throws IOException {
        File folder = new File(dir);
        // A folder that is still missing after mkdirs is reported as an IOException.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // An existing file with this name is overwritten.
        File file = new File(folder, name);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read timeouts of 10 seconds each.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        InputStream in = null;
        OutputStream out = null;
        try {
            // Any status other than 200 throws before the target file is opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            // The streams are closed and the connection dropped whether the copy ends normally or
            // throws.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            conn.disconnect();
        }
        return file;
    }

    /**
     * 栏目的默认背景图；没有配置的栏目用 "unknown" 的背景
     */
    public static int loadFileType(String optionId) {
        Integer res = TopNewsBackUtils.BGTYPEMAP.get(optionId);
        // Ids with no entry of their own fall back to the "unknown" entry.
        return res != null ? res : TopNewsBackUtils.BGTYPEMAP.get("unknown");
    }
}
