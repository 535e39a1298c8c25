/*
 * A WaitDialog with a fixed submitting message, built only through createDialog because the
 * constructor is private.
 */
package com.sytebex.goods.dialog;

import android.content.Context;

import com.sytebex.goods.widget.WaitDialog;

/**
 * 提交时显示的进度对话框.
 */
public class CustomProgressDialog extends WaitDialog {

    private CustomProgressDialog(Context context) {
        super(context, "正在提交，请稍后...");
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
