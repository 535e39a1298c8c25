/*
 * Stand-in for the Aliyun short-video SDK's recorder screen (a camera device, not rebuilt here):
 * it only starts that screen for a result. The recorded file comes back through the caller's
 * onActivityResult: result_type 4002 with output_path, or 4001 with crop_path and duration.
 */
package com.aliyun.apsaravideo.recorder;

import android.app.Activity;
import android.content.Intent;

import com.aliyun.svideo.sdk.external.struct.snap.AliyunSnapVideoParam;

public class AliyunVideoRecorder {

    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent();
        intent.setClassName(activity, AliyunVideoRecorder.class.getName());
        intent.putExtra("video_param", param);
        activity.startActivityForResult(intent, requestCode);
    }
}
