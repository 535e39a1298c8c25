/*
 * Gives every screen a log tag, a reference to itself as a Context, the shared OkHttpHelper and a
 * parameter map for requests, plus a helper that fills a Toolbar title row.
 */
package com.sytebex.goods.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.sytebex.goods.network.okhttp.OkHttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 所有页面的基类.
 */
public class BaseActivity extends Activity {

    /**
     * Taken from the runtime class, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected Context mInstance;
    protected OkHttpHelper mOkHttpHelper = OkHttpHelper.getInstance();
    protected Map<String, String> paramsMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs, so subclasses can rely on it only from onCreate onward.
        mInstance = this;
    }

    /**
     * 设置标题栏，showBack为true时显示返回按钮.
     */
    protected void setToolBarAndTitle(Toolbar toolbar, String title, boolean showBack, TextView tvTitle) {
        // The toolbar's own title is blanked so the text appears once, in tvTitle; the back button
        // simply finishes the screen.
        toolbar.setTitle("");
        tvTitle.setText(title);
        if (showBack) {
            toolbar.setNavigationIcon(android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
