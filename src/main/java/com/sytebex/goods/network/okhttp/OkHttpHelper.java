/*
 * Sends form-encoded POST requests through one shared OkHttpClient and turns OkHttp's background
 * callbacks into BaseCallback calls on the main thread.
 */
package com.sytebex.goods.network.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * 共用一个OkHttpClient的表单请求.
 */
public class OkHttpHelper {

    /**
     * Created eagerly when the class loads, so every getInstance caller shares the same client.
     */
    private static OkHttpHelper mInstance = new OkHttpHelper();
    private OkHttpClient mHttpClient = new OkHttpClient();

    public static OkHttpHelper getInstance() {
        return mInstance;
    }

    public void post(String url, Map<String, String> params, final BaseCallback<String> callback) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        final Request request = new Request.Builder().url(url).post(builder.build()).build();
        // A main-looper handler lets the callbacks touch views even though OkHttp calls back on
        // its own worker thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs synchronously before enqueue, so a progress dialog shown here is up before any
        // result can arrive.
        callback.onRequestBefore();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Read here on the worker thread because reading the body is blocking I/O; it is
                // read even for failed statuses but passed on only on success.
                final String body = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A status outside 200–299 goes to onError with no exception; for example,
                        // a 500 reply gives onError(response, 500, null).
                        if (response.isSuccessful()) {
                            callback.onSuccess(response, body);
                        } else {
                            callback.onError(response, response.code(), null);
                        }
                    }
                });
            }
        });
    }
}
