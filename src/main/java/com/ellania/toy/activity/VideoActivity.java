/*
 * Opens straight into playback of one video address taken from the starting intent.
 */
package com.ellania.toy.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ellania.toy.R;

/**
 * Plays the video whose address is the extra "videoUrl", with the platform's play controls.
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        // Playback is asked for at once; the VideoView prepares the stream and then plays.
        videoView.start();
    }
}
