/*
 * Reads an audio file's duration with a throwaway MediaPlayer: play starts an asynchronous
 * prepare, the prepared listener reads the duration, stop releases the player, and the
 * DurationListener then gets the value. Teardown runs finish, which fires one cleanup callback and
 * has the shared TaskRemover drop the task's path from the static tasks map.
 */
package com.fenvivex.player;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fenvivex.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AudioPlayer {

    /**
     * One entry per file path; package-visible so RegistryTaskRemover can delete from it.
     */
    static Map<String, PlaybackTask> tasks = new HashMap<>();
    private static TaskRemover remover = new RegistryTaskRemover();

    // Prepares the file only to report its duration; the player is released once prepared.
    public static void play(String path, DurationListener callback) {
        // Returns at once; the duration arrives later by callback once prepareAsync completes.
        new PlaybackTask(remover, path, callback);
    }

    public static interface CleanupCallback {
        void onCleanup();
    }

    /**
     * Extending CleanupCallback lets finish fall back to this callback's onCleanup.
     */
    public static interface ErrorCallback extends CleanupCallback {
        void onError(String message);
    }

    public static interface DurationListener {
        void onGetDuration(int duration);
    }

    interface TaskRemover {

        void remove(PlaybackTask task);

    }

    static class PlaybackTask {

        TaskRemover remover;
        String path;
        MediaPlayer player;
        volatile DurationListener durationListener;
        volatile ErrorCallback errorCallback;
        private CleanupCallback cleanupCallback;
        /**
         * Built during field initialization, before the constructor body runs, so initPlayer can
         * attach it.
         */
        private MediaPlayer.OnCompletionListener completionListener = new com.fenvivex.player.CompletionListener(this);

        private PlaybackTask(TaskRemover remover, String path, DurationListener callback) {
            this.remover = remover;
            this.path = path;
            this.durationListener = callback;
            initPlayer();
            try {
                player.setOnPreparedListener(new PreparedListener(this));
                player.prepareAsync();
            } catch (IllegalStateException e) {
                Logger.printStackTrace(e);
            }
        }


        private void initPlayer() {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnErrorListener(new ErrorListener(this));

                // Completion handling is attached only if an error callback is already set at this
                // point.
                if (errorCallback != null) {
                    player.setOnCompletionListener(completionListener);
                }
                try {
                    player.setDataSource(path);
                    // Skipped when setDataSource throws, since both calls share one try block.
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                } catch (Exception e) {
                    if (errorCallback != null) {
                        errorCallback.onError("无法读取文件");
                    }
                }
            }

        }

        public void stop() {
            if (player == null) {
                finish();
            } else {
                // Stop, reset and release run in that order; finish runs before player is nulled,
                // so a second stop only reruns finish.
                player.stop();
                player.reset();
                player.release();
                finish();
                player = null;
            }

        }

        private void finish() {

            // At most one cleanup hook fires: cleanupCallback wins, and errorCallback.onCleanup is
            // the fallback.
            if (cleanupCallback != null) {
                cleanupCallback.onCleanup();
            } else {
                if (errorCallback != null) {
                    errorCallback.onCleanup();
                }

            }
            remover.remove(PlaybackTask.this);

        }


    }
}
