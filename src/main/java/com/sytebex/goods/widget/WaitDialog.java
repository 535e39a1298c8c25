/*
 * A title-less dialog that shows the dialog_wait layout with the given message.
 */
package com.sytebex.goods.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sytebex.goods.R;

/**
 * 带进度圈和文字的等待对话框.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String msg) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wait);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
    }
}
