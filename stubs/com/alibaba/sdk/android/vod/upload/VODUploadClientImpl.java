/*
 * Stand-in for the Aliyun VOD upload SDK (not served by any registry here). It sends the queued
 * files one by one, off the main thread, to the goods server stand-in's upload service, at the
 * address in the system property vod.upload.url (this machine by default). A missing or refused
 * token is reported through onUploadTokenExpired, and the upload waits for resumeWithToken.
 */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String endpoint = System.getProperty("vod.upload.url", "http://localhost:8090/vod/upload");
    private final List<UploadFileInfo> files = new ArrayList<>();
    private String region;
    private long partSize = 1024 * 1024;
    private String accessKeyId;
    private String secretToken;
    private ResumableVODUploadCallback callback;
    private boolean waitingForToken;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void setRegion(String region) {
        this.region = region;
    }

    @Override
    public void setRecordUploadProgressEnabled(boolean enabled) {
        // Resuming after a restart needs saved progress records; this stand-in keeps none.
    }

    @Override
    public synchronized void init(String accessKeyId, String accessKeySecret, String secretToken, String expireTime,
                                  ResumableVODUploadCallback callback) {
        // The accessKeySecret and expireTime arguments are ignored in this stub, whereas the real
        // SDK signs its requests with the secret.
        this.accessKeyId = accessKeyId;
        this.secretToken = secretToken;
        this.callback = callback;
    }

    @Override
    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    @Override
    public synchronized void clearFiles() {
        files.clear();
    }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        files.add(new UploadFileInfo(filePath, vodInfo));
    }

    @Override
    public void start() {
        final List<UploadFileInfo> queue;
        synchronized (this) {
            queue = new ArrayList<>(files);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (UploadFileInfo info : queue) {
                    upload(info);
                }
            }
        }, "vod-upload");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void resumeWithToken(String accessKeyId, String accessKeySecret, String secretToken, String expireTime) {
        this.accessKeyId = accessKeyId;
        this.secretToken = secretToken;
        waitingForToken = false;
        notifyAll();
    }

    private void upload(final UploadFileInfo info) {
        while (true) {
            String id;
            String token;
            synchronized (this) {
                id = accessKeyId;
                token = secretToken;
            }
            if (id == null || id.isEmpty() || token == null || token.isEmpty()) {
                awaitToken();
                continue;
            }
            try {
                final File file = new File(info.getFilePath());
                // Each upload goes to the configured endpoint, and region travels only as a query
                // value, whereas the real SDK picks the region's object storage endpoint from
                // setRegion.
                HttpURLConnection conn = (HttpURLConnection) new URL(endpoint + "?region=" + region).openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setFixedLengthStreamingMode(file.length());
                conn.setRequestProperty("X-Access-Key-Id", id);
                conn.setRequestProperty("X-Security-Token", token);
                conn.setRequestProperty("X-File-Name", URLEncoder.encode(file.getName(), "UTF-8"));
                conn.setRequestProperty("X-Title", URLEncoder.encode(String.valueOf(info.getVodInfo().getTitle()), "UTF-8"));
                // The whole file goes out in one streamed POST. Here partSize only caps the read
                // buffer and spaces the progress callbacks, whereas the real SDK uploads parts of
                // that size.
                sendFile(info, file, conn);
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                    awaitToken();
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) {
                    failed(info, "HTTP" + code, conn.getResponseMessage());
                    return;
                }
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
                JsonObject json = new Gson().fromJson(reader, JsonObject.class);
                reader.close();
                info.setObject(json.get("object").getAsString());
                final VodUploadResult result = new VodUploadResult(json.get("imageUrl").getAsString(),
                        json.get("videoid").getAsString());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadSucceed(info);
                        callback.onUploadFinished(info, result);
                    }
                });
                return;
            } catch (IOException e) {
                failed(info, "IOException", e.getMessage());
                return;
            }
        }
    }

    private void sendFile(final UploadFileInfo info, File file, HttpURLConnection conn) throws IOException {
        final long total = file.length();
        byte[] part = new byte[(int) Math.min(partSize, 64 * 1024)];
        long sent = 0;
        InputStream in = new FileInputStream(file);
        OutputStream out = conn.getOutputStream();
        int len;
        while ((len = in.read(part)) != -1) {
            out.write(part, 0, len);
            sent += len;
            if (sent % partSize == 0 || sent == total) {
                final long uploaded = sent;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadProgress(info, uploaded, total);
                    }
                });
            }
        }
        in.close();
        out.close();
    }

    private void failed(final UploadFileInfo info, final String code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadFailed(info, code, message);
            }
        });
    }

    /** Asks for new credentials and waits until resumeWithToken gives them. */
    private synchronized void awaitToken() {
        waitingForToken = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadTokenExpired();
            }
        });
        while (waitingForToken) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
