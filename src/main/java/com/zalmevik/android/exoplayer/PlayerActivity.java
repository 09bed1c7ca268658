/*
 * Plays the URI from the launching intent in a VideoView with a MediaController. It saves the
 * playback position on pause and seeks back to it on resume, and it finishes itself when playback
 * completes.
 */
package com.zalmevik.android.exoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zalmevik.android.R;

/**
 * Plays the video whose URI is the intent's data (a local file or the caching proxy's URL), with
 * playback controls, and closes when it ends.
 */
public class PlayerActivity extends Activity {

	private VideoView videoView;
	/**
	 * Milliseconds saved by onPause. It is 0 before the first pause, so the first onResume starts
	 * from the beginning.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		videoView = (VideoView) findViewById(R.id.player_video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(getIntent().getData());
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.seekTo(position);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read before pausing so that onResume can seek back to the same point.
		position = videoView.getCurrentPosition();
		videoView.pause();
	}
}
