/*
 * Inflates the control bar and sends its clicks and seek-bar releases to the MediaControl that the
 * owning player sets. The player in turn drives what the bar shows through setPlaying,
 * setFinished, setProgress and the page settings. Which page button shows depends on both pageType
 * and pageSwitchVisible, which updatePageButtons combines, so both setters go through it. Clicks
 * are dropped until setMediaControl has been called.
 */
package com.fenvivex.view.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvivex.R;

import java.util.Locale;

/**
 * The control bar of VideoSuperPlayer (layout super_video_media_controller): play/pause, replay,
 * seek bar, current and total time, and the expand or shrink button chosen by the page type.
 */
public class VideoMediaController extends FrameLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	public enum PageType {
		EXPAND, SHRINK
	}

	/** What the bar asks its player to do. */
	interface MediaControl {
		void onPlayTurn();

		void onReplay();

		void onPageTurn();

		void onSeekTo(int positionMs);
	}

	private final ImageView pauseView;
	private final View replayView;
	private final TextView currentTimeView;
	private final TextView totalTimeView;
	private final SeekBar seekBar;
	private final View expandView;
	private final View shrinkView;
	/**
	 * Stays null until setMediaControl is called; onClick and onStopTrackingTouch do nothing while
	 * it is null.
	 */
	private MediaControl control;
	private PageType pageType = PageType.SHRINK;
	private boolean pageSwitchVisible = true;
	/**
	 * The last duration passed to setProgress, which setFinished reuses to fill the bar.
	 */
	private int duration;

	public VideoMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.super_video_media_controller, this);
		pauseView = (ImageView) findViewById(R.id.pause);
		replayView = findViewById(R.id.rePlay);
		currentTimeView = (TextView) findViewById(R.id.currentTime);
		totalTimeView = (TextView) findViewById(R.id.totalTime);
		seekBar = (SeekBar) findViewById(R.id.media_controller_progress);
		expandView = findViewById(R.id.expand);
		shrinkView = findViewById(R.id.shrink);
		pauseView.setOnClickListener(this);
		replayView.setOnClickListener(this);
		expandView.setOnClickListener(this);
		shrinkView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		// The bar starts at 00:00 / 00:00 with the play icon.
		setProgress(0, 0);
		setPlaying(false);
	}

	void setMediaControl(MediaControl control) {
		this.control = control;
	}

	/** EXPAND (full screen) offers the shrink button, SHRINK offers the expand button. */
	void setPageType(PageType pageType) {
		this.pageType = pageType;
		updatePageButtons();
	}

	void setPageSwitchVisible(boolean visible) {
		pageSwitchVisible = visible;
		updatePageButtons();
	}

	private void updatePageButtons() {
		// Both buttons hide when the switch is off; otherwise exactly one shows, e.g. SHRINK with
		// the switch on shows only expand.
		expandView.setVisibility(pageSwitchVisible && pageType == PageType.SHRINK ? VISIBLE : GONE);
		shrinkView.setVisibility(pageSwitchVisible && pageType == PageType.EXPAND ? VISIBLE : GONE);
	}

	void setPlaying(boolean playing) {
		// This also undoes setFinished, bringing the play/pause button back in place of replay.
		pauseView.setVisibility(VISIBLE);
		replayView.setVisibility(GONE);
		pauseView.setImageResource(playing ? R.drawable.icon_video_stop : R.drawable.icon_video_play);
	}

	/** After the end the replay button takes the place of play/pause. */
	void setFinished() {
		pauseView.setVisibility(GONE);
		replayView.setVisibility(VISIBLE);
		setProgress(duration, duration);
	}

	void setProgress(int positionMs, int durationMs) {
		duration = durationMs;
		currentTimeView.setText(formatTime(positionMs));
		totalTimeView.setText(formatTime(durationMs));
		// Clamped to 0 so that a negative duration or position never gives the seek bar a negative
		// range or progress.
		seekBar.setMax(Math.max(durationMs, 0));
		seekBar.setProgress(Math.max(positionMs, 0));
	}

	static String formatTime(int ms) {
		// Negative input reads as 0, and 125400 ms gives 125 s, shown as 02:05. Minutes are not
		// wrapped into hours, so 3 hours shows as 180:00.
		int seconds = Math.max(ms, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		if (control == null) {
			return;
		}
		if (v == pauseView) {
			control.onPlayTurn();
		} else if (v == replayView) {
			control.onReplay();
		} else {
			control.onPageTurn();
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// While the thumb is dragged only the time text follows it; the player is asked to seek
		// once, in onStopTrackingTouch, with the thumb's final position in ms.
		if (fromUser) {
			currentTimeView.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		if (control != null) {
			control.onSeekTo(bar.getProgress());
		}
	}
}
