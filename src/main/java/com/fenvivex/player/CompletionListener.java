/*
 * On completion, stops the task, which already unregisters it, then unregisters it again; the
 * repeated map removal has no effect.
 */
package com.fenvivex.player;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final AudioPlayer.PlaybackTask task;

    CompletionListener(AudioPlayer.PlaybackTask task) {
        this.task = task;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        task.stop();
        task.remover.remove(task);
    }
}
