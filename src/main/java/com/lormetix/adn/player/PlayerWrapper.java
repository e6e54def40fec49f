/*
 * Wraps an ExoPlayer so that each call catches any Throwable, passes it to handleThrowable and
 * returns a neutral value instead: 0 for position and duration, false for isPlaying, or
 * VideoSize.UNKNOWN. The tryPlay, tryPrepare and setMedia methods return whether the call went
 * through, which lets PlayerView report an error. Each caught failure that is not a
 * VirtualMachineError disables ExoPlayer through PlayerProbe and persists the disable, so one
 * failing call turns the player off for later availability checks.
 */
package com.lormetix.adn.player;

import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerWrapper {

    /**
     * Exposed both directly and through getPlayer; calls made on it directly get none of this
     * error handling.
     */
    public final ExoPlayer player;

    public PlayerWrapper(ExoPlayer player) {
        this.player = player;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void seekTo(long position) {
        try {
            player.seekTo(position);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void clearMediaItems() {
        try {
            player.clearMediaItems();
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void removeListener(Player.Listener listener) {
        try {
            player.removeListener(listener);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * The 0 returned on failure is passed on as the position, not as an error.
     */
    public long getPosition() {
        try {
            return player.getCurrentPosition();
        } catch (Throwable t) {
            handleThrowable(t);
            return 0;
        }
    }

    public long getDuration() {
        try {
            return player.getDuration();
        } catch (Throwable t) {
            handleThrowable(t);
            return 0;
        }
    }

    /**
     * Returns a real object on failure, so callers that read width and height need no null check.
     */
    public VideoSize getVideoSize() {
        try {
            return player.getVideoSize();
        } catch (Throwable t) {
            handleThrowable(t);
            return VideoSize.UNKNOWN;
        }
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (Throwable t) {
            handleThrowable(t);
            return false;
        }
    }

    public void clearSurface() {
        try {
            player.clearVideoSurface();
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void pausePlayer() {
        try {
            player.pause();
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * False means play() threw; by then ExoPlayer has already been marked unavailable.
     */
    public boolean tryPlay() {
        try {
            player.play();
            return true;
        } catch (Throwable t) {
            handleThrowable(t);
            return false;
        }
    }

    public boolean tryPrepare() {
        try {
            player.prepare();
            return true;
        } catch (Throwable t) {
            handleThrowable(t);
            return false;
        }
    }

    public void setVolume(float volume) {
        try {
            player.setVolume(volume);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void setTextureView(TextureView textureView) {
        try {
            player.setVideoTextureView(textureView);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void setSpeed(float speed) {
        try {
            player.setPlaybackSpeed(speed);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public void setRepeat(int repeat) {
        try {
            player.setRepeatMode(repeat);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    public boolean setMedia(MediaItem mediaItem) {
        try {
            player.setMediaItem(mediaItem);
            return true;
        } catch (Throwable t) {
            handleThrowable(t);
            return false;
        }
    }

    public void addListener(Player.Listener listener) {
        try {
            player.addListener(listener);
        } catch (Throwable t) {
            handleThrowable(t);
        }
    }

    /**
     * Rethrows VM errors; any other failure disables ExoPlayer with a matching reason.
     */
    public static void handleThrowable(Throwable t) {
        // VirtualMachineErrors propagate to the caller instead of being counted as a player fault.
        if (t instanceof VirtualMachineError) {
            throw (Error)t;
        }
        // A LinkageError is recorded as CLASS_NOT_FOUND and anything else as INIT_EXCEPTION; both
        // set PlayerProbe.available to false and persist the reason.
        if (t instanceof LinkageError) {
            PlayerProbe.markClassNotFound(t);
        } else {
            PlayerProbe.markInitFailed(t);
        }
    }

}
