/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry here): the recorder's VideoQuality setting.
 */
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
