/*
 * Unregisters a task by removing its path key from the shared tasks map.
 */
package com.fenvivex.player;

class RegistryTaskRemover implements AudioPlayer.TaskRemover {

    @Override
    public void remove(AudioPlayer.PlaybackTask task) {
        AudioPlayer.tasks.remove(task.path);
    }
}
