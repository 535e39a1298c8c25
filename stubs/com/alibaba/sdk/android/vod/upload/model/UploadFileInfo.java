/*
 * Stand-in for the Aliyun VOD upload SDK (not served by any registry here): one queued file.
 */
package com.alibaba.sdk.android.vod.upload.model;

public class UploadFileInfo {

    private final String filePath;
    private final VodInfo vodInfo;
    private String object;

    public UploadFileInfo(String filePath, VodInfo vodInfo) {
        this.filePath = filePath;
        this.vodInfo = vodInfo;
    }

    public String getFilePath() {
        return filePath;
    }

    public VodInfo getVodInfo() {
        return vodInfo;
    }

    /** The name the upload service stored the file under. */
    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }
}
