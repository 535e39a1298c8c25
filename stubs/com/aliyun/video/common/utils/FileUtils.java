/*
 * Stand-in for the Aliyun short-video demo's utilities (not served by any registry here).
 */
package com.aliyun.video.common.utils;

import java.io.File;

public class FileUtils {

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
