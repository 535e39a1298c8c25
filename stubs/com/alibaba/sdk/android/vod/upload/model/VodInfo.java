/*
 * Stand-in for the Aliyun VOD upload SDK (not served by any registry here): the media details
 * sent with an uploaded file.
 */
package com.alibaba.sdk.android.vod.upload.model;

import java.util.List;

/**
 * Only the title is ever read back. The other settings are stored and never sent, whereas the real
 * SDK passes them on with the upload.
 */
public class VodInfo {

    private String title;
    private String desc;
    private Integer cateId;
    private boolean isProcess;
    private List<String> tags;
    private boolean isShowWaterMark;
    private int priority;
    private String userData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setCateId(Integer cateId) {
        this.cateId = cateId;
    }

    public void setIsProcess(boolean isProcess) {
        this.isProcess = isProcess;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setIsShowWaterMark(boolean isShowWaterMark) {
        this.isShowWaterMark = isShowWaterMark;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUserData(String userData) {
        this.userData = userData;
    }
}
