/*
 * Stand-in for the Aliyun VOD upload SDK (not served by any registry here): the upload client's
 * interface, with only the members that the app calls.
 */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.VodInfo;

public interface VODUploadClient {

    void setRegion(String region);

    void setRecordUploadProgressEnabled(boolean enabled);

    void init(String accessKeyId, String accessKeySecret, String secretToken, String expireTime,
              ResumableVODUploadCallback callback);

    void setPartSize(long partSize);

    void clearFiles();

    void addFile(String filePath, VodInfo vodInfo);

    void start();

    void resumeWithToken(String accessKeyId, String accessKeySecret, String secretToken, String expireTime);
}
