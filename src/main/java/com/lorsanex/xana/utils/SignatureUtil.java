/*
 * Returns the MD5 of this app's first signing certificate as a 32-character lowercase hex string,
 * or "" if any step throws.
 */
package com.lorsanex.xana.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 *
 * 获取应用签名，当前只提供MD5
 * 签名获取：
 * <code>
 *     <pre>
 *         String md5_str = SignatureUtil.getSignatureMD5(this);
 *     </pre>
 * </code>
 */
public class SignatureUtil {
    public static String getSignatureMD5(Context context) {
        String sign = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Only the first signature is hashed, even when the package has several.
            Signature signature = signs[0];
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder(digest.length * 2);

            for (byte b : digest) {
                // b & 255 turns the signed byte into 0–255. Values below 16 get a leading zero, so
                // 0x0A becomes "0a" and every byte takes exactly two characters.
                if ((b & 255) < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(b & 255));
            }
            sign = hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sign;
    }
}
