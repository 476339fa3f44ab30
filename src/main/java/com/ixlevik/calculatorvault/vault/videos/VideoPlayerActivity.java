/*
 * Builds its whole layout in code: a single VideoView that fills the window, gets a
 * MediaController for play, pause and seeking, and starts the path from the intent as soon as the
 * screen is created.
 */
package com.ixlevik.calculatorvault.vault.videos;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the video file at VIDEO_LINK full screen, with the standard playback controls. */
public class VideoPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("VIDEO_LINK"));
        videoView.start();
    }
}
