/*
 * Records a clip into the app's external cache dir through MediaRecorder, and a non-null recorder
 * is the sign that recording is on: a tap starts recording when it is null and stops it otherwise.
 * Start and stop each clean up, show a toast and finish when they fail, so the caller then gets no
 * result.
 */
package com.ellania.toy.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.utils.ToastUtil;

import java.io.File;

/**
 * Records a clip for the chat with the camera: the first tap starts recording, the second stops
 * it and returns the clip's "path" and its length in seconds ("dur"). Leaving without recording
 * returns nothing.
 */
public class TakeVideoActivity extends BaseActivity implements View.OnClickListener {

    private SurfaceView preview;
    private TextView record;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_video);
        preview = (SurfaceView) findViewById(R.id.preview);
        record = (TextView) findViewById(R.id.record);
        record.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (recorder == null) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        // The name carries the start time in milliseconds, so each clip gets its own file.
        file = new File(App.get().getExternalCacheDir(), "take_video" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            // The platform needs this order: sources, then output format, then encoders and file,
            // then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            L.e(e);
            recorder.release();
            recorder = null;
            ToastUtil.toast("无法录像");
            finish();
            return;
        }
        // Taken only after start succeeds; elapsedRealtime is not moved by changes to the wall
        // clock.
        startTime = SystemClock.elapsedRealtime();
        record.setText("停止");
    }

    private void stop() {
        // Whole seconds, rounded down: a clip of 2900 ms gives dur 2.
        int dur = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (Exception e) {
            L.e(e);
            recorder.release();
            recorder = null;
            // A failed stop leaves no usable clip, so its file is removed.
            file.delete();
            ToastUtil.toast("无法录像");
            finish();
            return;
        }
        // Released before the result is set; the file stays for the caller.
        recorder.release();
        recorder = null;
        Intent data = new Intent();
        data.putExtra("dur", dur);
        data.putExtra("path", file.getAbsolutePath());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving while recording drops the clip.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
