/*
 * Stand-in for the Aliyun VOD upload SDK (not served by any registry here): what the upload
 * service answered for one file.
 */
package com.alibaba.sdk.android.vod.upload.model;

public class VodUploadResult {

    private final String imageUrl;
    private final String videoid;

    public VodUploadResult(String imageUrl, String videoid) {
        this.imageUrl = imageUrl;
        this.videoid = videoid;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoid() {
        return videoid;
    }
}
