/*
 * Builds the two form posts to the goods server by joining the server_url string resource directly
 * with an endpoint name and handing both to OkHttpHelper.post, so results arrive through
 * BaseCallback on the main thread.
 */
package com.sytebex.goods.app;

import android.content.Context;

import com.sytebex.goods.R;
import com.sytebex.goods.network.okhttp.BaseCallback;
import com.sytebex.goods.network.okhttp.OkHttpHelper;

import java.util.Map;

/**
 * 商品服务器的接口，地址见server_url.
 */
public class APIAction {

    /**
     * 提交产品的图片和视频.
     */
    public static void updateProduct(Context context, OkHttpHelper helper, Map<String, String> params, BaseCallback<String> callback) {
        helper.post(context.getString(R.string.server_url) + "updateProduct", params, callback);
    }

    /**
     * 获取上传用的STS临时凭证.
     */
    public static void getStsInfo(Context context, OkHttpHelper helper, Map<String, String> params, BaseCallback<String> callback) {
        helper.post(context.getString(R.string.server_url) + "getStsInfo", params, callback);
    }
}
