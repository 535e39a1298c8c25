/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry here): copies the
 * recorder's assets (the app's assets folder AliyunDemo, if it ships one) into the cache folder.
 */
package com.aliyun.svideo.snap;

import android.content.Context;
import android.content.res.AssetManager;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SnapCommon {

    public static void copyAll(Context context) {
        try {
            copy(context.getAssets(), "AliyunDemo", new File(StorageUtils.getCacheDirectory(context), "AliyunDemo"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        if (names != null && names.length > 0) {
            target.mkdirs();
            for (String name : names) {
                copy(assets, path + "/" + name, new File(target, name));
            }
            return;
        }
        InputStream in;
        try {
            in = assets.open(path);
        } catch (IOException e) {
            return; // an empty or missing folder
        }
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.close();
        in.close();
    }
}
