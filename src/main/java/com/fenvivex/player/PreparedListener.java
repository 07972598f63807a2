/*
 * Once the asynchronous prepare finishes, reads the duration in milliseconds, tears the task down,
 * then passes the duration on.
 */
package com.fenvivex.player;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final AudioPlayer.PlaybackTask task;

    PreparedListener(AudioPlayer.PlaybackTask task) {
        this.task = task;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Read before stop, which releases and nulls task.player.
        int duration = task.player.getDuration();
        task.stop();
        task.durationListener.onGetDuration(duration);
    }
}
