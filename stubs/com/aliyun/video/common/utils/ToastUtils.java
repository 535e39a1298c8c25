/*
 * Stand-in for the Aliyun short-video demo's utilities (not served by any registry here).
 */
package com.aliyun.video.common.utils;

import android.content.Context;

import com.aliyun.common.utils.ToastUtil;

public class ToastUtils {

    public static void show(Context context, String text) {
        ToastUtil.showToast(context, text);
    }
}
