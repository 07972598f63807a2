/*
 * On a player error, resets the player, reports a fixed message to any errorCallback and
 * unregisters the task, without releasing the player.
 */
package com.fenvivex.player;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final AudioPlayer.PlaybackTask task;

    ErrorListener(AudioPlayer.PlaybackTask task) {
        this.task = task;
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        task.player.reset();
        if (task.errorCallback != null) {
            task.errorCallback.onError("无法播放");
        }
        task.remover.remove(task);
        // Returning false lets MediaPlayer call any completion listener.
        return false;
    }

}
