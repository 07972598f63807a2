/*
 * Drives one video view. loadAndPlay binds a MediaPlayer, installs listeners that ignore any
 * player other than the current one, and prepares it asynchronously. onPrepared seeks, starts, and
 * begins a 500 ms ticker on the main looper that copies position, duration and play state into the
 * bar. The prepared flag guards the player calls, because the shared player may be paused or
 * released elsewhere; IllegalStateException from such a player is caught. close() clears the
 * listeners and drops the reference without releasing, and the surface callbacks attach or detach
 * the display as the SurfaceView's surface comes and goes.
 */
package com.fenvivex.view.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvivex.R;
import com.fenvivex.util.Logger;

import java.io.IOException;

/**
 * Plays a local path or URL on a SurfaceView through the shared MediaPlayer handed to
 * loadAndPlay, with a VideoMediaController bar, a big play button, a loading spinner, a close
 * (stop) button and a full-screen button (layout super_video_view).
 */
public class VideoSuperPlayer extends RelativeLayout implements VideoMediaController.MediaControl,
		SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * These are host hooks: the close and page-switch buttons only report through them, and the
	 * view itself neither closes nor switches pages.
	 */
	public interface VideoPlayCallbackImpl {
		void onCloseVideo();

		void onSwitchPageType();

		void onPlayFinish();

		void onStartPlay(int position);
	}

	private static final String TAG = "VideoSuperPlayer";
	private static final int TICK_MS = 500;
	private static final int CONTROLLER_HIDE_MS = 3000;

	/**
	 * Bound to the main looper, so ticker and hideController always run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final View innerContainer;
	private final View loadingView;
	private final ImageView playBigView;
	private final View closeView;
	private final View fullScreenView;
	private final VideoMediaController controller;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer player;
	/**
	 * True only from onPrepared of the current player until an error, close or the next
	 * loadAndPlay; calls that need a prepared player are skipped while it is false.
	 */
	private boolean prepared;
	/**
	 * The last known position in ms: the seek target before preparing, then the ticker's readings,
	 * then the duration after completion.
	 */
	private int position;
	private boolean alwaysShowController;
	private VideoPlayCallbackImpl callback;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// The loop ends by not posting itself again: once prepared is false or the player is
			// gone, it stops on its own.
			if (player != null && prepared) {
				try {
					position = player.getCurrentPosition();
					controller.setProgress(position, player.getDuration());
					// MediaHelp.pause/resume act on the player directly, so the state is read back.
					boolean playing = player.isPlaying();
					controller.setPlaying(playing);
					playBigView.setVisibility(playing ? GONE : VISIBLE);
					handler.postDelayed(this, TICK_MS);
				} catch (IllegalStateException e) {
					// released through MediaHelp by another screen
					prepared = false;
				}
			}
		}
	};

	private final Runnable hideController = new Runnable() {
		@Override
		public void run() {
			if (!alwaysShowController) {
				controller.setVisibility(GONE);
			}
		}
	};

	public VideoSuperPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.super_video_view, this);
		innerContainer = findViewById(R.id.video_inner_container);
		loadingView = findViewById(R.id.progressbar);
		playBigView = (ImageView) findViewById(R.id.playImageViewBig);
		closeView = findViewById(R.id.video_close_view);
		fullScreenView = findViewById(R.id.toFullSecreen);
		controller = (VideoMediaController) findViewById(R.id.controller);
		controller.setMediaControl(this);
		((SurfaceView) findViewById(R.id.video_view)).getHolder().addCallback(this);
		playBigView.setOnClickListener(this);
		closeView.setOnClickListener(this);
		fullScreenView.setOnClickListener(this);
		findViewById(R.id.videoViewLayout).setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					showController();
				}
				// Returning true consumes the whole gesture, so the later events of a tap never
				// reach views beneath this layout.
				return true;
			}
		});
		loadingView.setVisibility(GONE);
		playBigView.setVisibility(GONE);
	}

	/**
	 * Plays url on the given player from seekToMs on. A full-screen page offers the expand/shrink
	 * switch in the bar; an inline one offers the close button instead.
	 */
	public void loadAndPlay(MediaPlayer mediaPlayer, String url, int seekToMs, boolean fullScreenPage) {
		// Stops the ticker of any earlier video before the fields it reads are replaced.
		handler.removeCallbacks(ticker);
		player = mediaPlayer;
		prepared = false;
		position = seekToMs;
		closeView.setVisibility(fullScreenPage ? GONE : VISIBLE);
		controller.setPageSwitchVisible(fullScreenPage);
		controller.setPlaying(false);
		loadingView.setVisibility(VISIBLE);
		playBigView.setVisibility(GONE);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Skips callbacks from a player this view no longer holds, for example after a
				// later loadAndPlay with another player.
				if (mp != player) {
					return;
				}
				prepared = true;
				loadingView.setVisibility(GONE);
				// Seeking happens before start, so a video loaded with seekToMs 12000 begins at 12
				// s rather than at 0.
				if (position > 0) {
					mp.seekTo(position);
				}
				mp.start();
				if (callback != null) {
					callback.onStartPlay(position);
				}
				showController();
				handler.post(ticker);
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mp != player) {
					return;
				}
				handler.removeCallbacks(ticker);
				position = mp.getDuration();
				controller.setFinished();
				playBigView.setVisibility(VISIBLE);
				showController();
				if (callback != null) {
					callback.onPlayFinish();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mp == player) {
					onPlayError("what=" + what + " extra=" + extra);
				}
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			// reset() returns a player in any state to idle, which setDataSource requires.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// If there is no surface yet, surfaceCreated attaches the display later.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.prepareAsync();
		} catch (IOException | RuntimeException e) {
			onPlayError(e.toString());
		}
	}

	private void onPlayError(String reason) {
		Logger.e(TAG, "play failed: " + reason);
		handler.removeCallbacks(ticker);
		prepared = false;
		loadingView.setVisibility(GONE);
		controller.setPlaying(false);
		Toast.makeText(getContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
	}

	/** Stops playback and lets go of the player; the caller releases it through MediaHelp. */
	public void close() {
		// Both pending runnables are removed first, so neither touches the bar or the player after
		// the reference is dropped.
		handler.removeCallbacks(ticker);
		handler.removeCallbacks(hideController);
		if (player != null) {
			try {
				// stop() and getCurrentPosition are only called on a prepared player; the
				// listeners are cleared either way, so this view gets no more callbacks.
				if (prepared) {
					position = player.getCurrentPosition();
					player.stop();
				}
				player.setOnPreparedListener(null);
				player.setOnCompletionListener(null);
				player.setOnErrorListener(null);
			} catch (IllegalStateException e) {
				Logger.printStackTrace(e);
			}
			player = null;
		}
		prepared = false;
		loadingView.setVisibility(GONE);
		playBigView.setVisibility(GONE);
		controller.setPlaying(false);
		controller.setProgress(0, 0);
	}

	/** The position in ms, also after the player stopped or was released. */
	public int getCurrentPosition() {
		if (player != null && prepared) {
			try {
				position = player.getCurrentPosition();
			} catch (IllegalStateException e) {
				// released through MediaHelp: the last position read stays valid
			}
		}
		return position;
	}

	public void setSuperVideoViewParams(RelativeLayout.LayoutParams params) {
		innerContainer.setLayoutParams(params);
	}

	public void alwaysShowControler(boolean always) {
		alwaysShowController = always;
		showController();
	}

	public void setPageType(VideoMediaController.PageType pageType) {
		controller.setPageType(pageType);
	}

	public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
		this.callback = callback;
	}

	/** Sets the close button's size and margins; it keeps its place in the layout. */
	public void setStopButtonParams(RelativeLayout.LayoutParams params) {
		// Copies the current layout's rules onto params, indexed by verb, so that only the size
		// and margins change; a rule value of 0 means unset and is skipped.
		int[] rules = ((RelativeLayout.LayoutParams) closeView.getLayoutParams()).getRules();
		for (int verb = 0; verb < rules.length; verb++) {
			if (rules[verb] != 0) {
				params.addRule(verb, rules[verb]);
			}
		}
		closeView.setLayoutParams(params);
	}

	public void setToFullScreenButtonVisibility(int visibility) {
		fullScreenView.setVisibility(visibility);
	}

	private void showController() {
		controller.setVisibility(VISIBLE);
		handler.removeCallbacks(hideController);
		// Each call restarts the 3 s countdown, so the bar hides 3 s after the last touch.
		if (!alwaysShowController) {
			handler.postDelayed(hideController, CONTROLLER_HIDE_MS);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == playBigView) {
			onPlayTurn();
		} else if (v == closeView) {
			if (callback != null) {
				callback.onCloseVideo();
			}
		} else if (v == fullScreenView) {
			onPageTurn();
		}
	}

	@Override
	public void onPlayTurn() {
		if (player == null || !prepared) {
			return;
		}
		// After the pause or start, the ticker is restarted at once so the icons and the big
		// button update without waiting up to 500 ms.
		if (player.isPlaying()) {
			player.pause();
		} else {
			// After completion start() plays again from the beginning.
			player.start();
		}
		handler.removeCallbacks(ticker);
		handler.post(ticker);
		showController();
	}

	@Override
	public void onReplay() {
		if (player != null && prepared) {
			// Rewinds first; after completion the player is not playing, so onPlayTurn starts it.
			player.seekTo(0);
			onPlayTurn();
		}
	}

	@Override
	public void onPageTurn() {
		if (callback != null) {
			callback.onSwitchPageType();
		}
	}

	@Override
	public void onSeekTo(int positionMs) {
		if (player != null && prepared) {
			player.seekTo(positionMs);
			// position is updated at once, so getCurrentPosition reports the target before the
			// next tick.
			position = positionMs;
		}
		showController();
	}

	@Override
	protected void onDetachedFromWindow() {
		// A screen rebuilt on rotation plays on with a new view; this one stops updating.
		handler.removeCallbacks(ticker);
		handler.removeCallbacks(hideController);
		super.onDetachedFromWindow();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Kept so that a later loadAndPlay can attach the display straight away.
		surfaceHolder = holder;
		if (player != null) {
			try {
				player.setDisplay(holder);
			} catch (IllegalStateException e) {
				Logger.printStackTrace(e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that no later loadAndPlay hands the player a destroyed surface.
		surfaceHolder = null;
		if (player != null) {
			try {
				player.setDisplay(null);
			} catch (IllegalStateException e) {
				Logger.printStackTrace(e);
			}
		}
	}
}
