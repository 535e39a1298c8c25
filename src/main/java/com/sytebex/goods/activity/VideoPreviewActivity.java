/*
 * Plays the local video whose path arrives in the select_video_path extra, starting playback as
 * soon as the screen is created and giving the user a media controller for pausing and seeking.
 */
package com.sytebex.goods.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sytebex.goods.R;

/**
 * 播放select_video_path指定的本地视频.
 */
public class VideoPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("select_video_path"));
        videoView.start();
    }
}
