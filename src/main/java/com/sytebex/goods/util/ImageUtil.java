/*
 * Downloads a remote image into the app's private files directory over a blocking
 * HttpURLConnection, so callers must run it off the main thread.
 */
package com.sytebex.goods.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具.
 */
public class ImageUtil {

    /**
     * 下载网络图片到getFilesDir()，文件名取URL的最后一段；返回本地路径，失败返回null.
     */
    public static String saveImage(Context context, String url) {
        // The name is everything after the last slash, so .../files/a.jpg becomes a.jpg; two URLs
        // ending in the same name write to the same file.
        File file = new File(context.getFilesDir(), url.substring(url.lastIndexOf("/") + 1));
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 returns null before a stream is opened, so nothing is
            // written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            conn.disconnect();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("ImageUtil", "下载失败 " + url, e);
            // Removes a partly written file so that a failed download leaves no truncated image
            // behind.
            file.delete();
            return null;
        }
    }
}
