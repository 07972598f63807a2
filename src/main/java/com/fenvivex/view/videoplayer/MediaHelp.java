/*
 * Keeps one lazily created MediaPlayer in static state, shared by every caller of getInstance().
 * pause() sets a flag that resume() needs before it restarts playback. release() frees the player
 * and clears that flag, so the next getInstance() builds a fresh player.
 */
package com.fenvivex.view.videoplayer;

import android.media.MediaPlayer;

/**
 * Owns the one MediaPlayer that every VideoSuperPlayer plays through.
 */
public class MediaHelp {

	private static MediaPlayer player;
	/** Set only by pause(), so resume() never starts a player that was not playing. */
	private static boolean pausedByUs;

	public static MediaPlayer getInstance() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public static void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		pausedByUs = false;
	}

	public static void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			pausedByUs = true;
		}
	}

	public static void resume() {
		if (player != null && pausedByUs) {
			player.start();
			pausedByUs = false;
		}
	}
}
