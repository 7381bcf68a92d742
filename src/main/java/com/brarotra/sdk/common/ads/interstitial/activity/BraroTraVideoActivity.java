/*
 * Plays an interstitial video from a URL passed in the launch intent, full screen inside a
 * CloseableAdLayout whose close control starts disabled. onCreate centres a VideoView in a
 * RelativeLayout and starts playback. It reports closed when the video completes, and failed on a
 * player error, a setup exception or no network. The back key does nothing, the playback position
 * is saved in onPause and restored in onResume, and audio focus is abandoned on destroy.
 */
package com.brarotra.sdk.common.ads.interstitial.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brarotra.sdk.internal.common.AdBaseActivity;
import com.brarotra.sdk.internal.common.ads.layout.CloseListener;
import com.brarotra.sdk.internal.common.ads.layout.CloseableAdLayout;
import com.brarotra.sdk.internal.util.Logger;
import com.brarotra.sdk.internal.util.NetworkUtils;

public class BraroTraVideoActivity extends AdBaseActivity {
	private static final String CLASS_NAME = BraroTraVideoActivity.class.getName();
	public static final String EXTRA_VIDEO_URL = CLASS_NAME + ".video_url";

	private String videoUrl;
	private VideoView videoView;
	private CloseableAdLayout contentLayout;
	/**
	 * Last playback position in milliseconds, saved in onPause and sought to in onResume; it is 0
	 * before the first pause.
	 */
	private int position;
	RelativeLayout container;

	/**
	 * Starts the interstitial video activity with the given video URL
	 */
	public static void start(Context context, String videoUrl, IBraroTraActivityListener activityListener) {
		Intent intent = new Intent(context, BraroTraVideoActivity.class);
		intent.putExtra(EXTRA_VIDEO_URL, videoUrl);
		startWithListener(context, intent, activityListener);
	}

	/**
	 * Empty override, so the back key cannot leave the video.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);
		contentLayout = new CloseableAdLayout(this, new CloseListener() {
			@Override
			public void onClose() {
				notifyClosed();
				finish();
			}
		});

		videoView = new VideoView(this);
		// Close starts disabled, and no code in this class turns it back on.
		contentLayout.setCloseEnabled(false);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				notifyClosed();
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				notifyFailed();
				finish();
				return false;
			}
		});

		// Parsing or starting can throw; the failure is then reported and finish is requested, but
		// the layout below is still built.
		try {
			videoView.setVideoURI(Uri.parse(videoUrl));
			videoView.start();
		} catch (Exception e) {
			e.printStackTrace();
			notifyFailed();
			finish();
		}

		container = new RelativeLayout(this);
		// Full width with wrapped height and centred, so the video keeps its own height and sits
		// in the vertical middle of the screen.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(videoView, params);

		contentLayout.addView(container);
		setContentView(contentLayout);

		// The network is checked only after playback has started, and shown is reported only when
		// a network is present.
		if (NetworkUtils.isNetworkAvailable(this)) {
			notifyShown();
		} else {
			Logger.log("No network available.");
			notifyFailed();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Errors from the audio service are caught and printed, so they cannot break destruction.
		try {
			AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (am != null) {
				am.abandonAudioFocus(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		// The position is read before pausing so that onResume can seek back to it.
		position = videoView.getCurrentPosition();
		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Playback goes on from where it paused.
		videoView.seekTo(position);
		videoView.start();
		super.onResume();
	}
}
