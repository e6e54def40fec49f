/*
 * Adapts a Media3 ExoPlayer, held through a PlayerWrapper from PlayerFactory, to the VideoPlayer
 * calls, rendering into this TextureView and receiving Media3 events as their listener. A usual
 * run is start (or initPlayer), then setDataSource, which sets the media and prepares it, then
 * play. Each playback state change selects one of four preallocated state objects and calls enter
 * with the previous state and the current video size. Two requests can be deferred: a play() made
 * while the surface is gone is replayed when a non-zero surface size arrives, and a
 * playback-started notice made before STATE_READY is handed to the ready state.
 */
package com.lormetix.adn.player;

import android.content.Context;
import android.os.Handler;
import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.lormetix.adn.video.PlayerCallback;
import com.lormetix.adn.video.VideoPlayer;

/**
 * Media3 ExoPlayer implementation of {@code VideoPlayer} that renders into a {@link TextureView}.
 *
 * <p>Playback state changes from the Media3 listener switch between {@link PlayerState} objects,
 * which report to the {@link PlayerCallback}.</p>
 *
 * @see VideoPlayer
 */
public class PlayerView extends TextureView implements VideoPlayer, Player.Listener {

    public String tag = "ExoPlayerView-";

    public final PlayerCallback callback;

    public final Context context;

    /**
     * Passed to PlayerFactory in both obtain and release, so both calls see the same choice.
     */
    public final boolean keepPlayer;

    public PlayerWrapper player;

    public final IdleState idleState = new IdleState();

    public final BufferingState bufferingState = new BufferingState();

    public final ReadyState readyState = new ReadyState();

    public final EndedState endedState = new EndedState();

    public PlayerState state = idleState;

    /**
     * Set only when setDataSource runs with a live player, and cleared by stop.
     */
    public boolean dataSourceSet = false;

    /**
     * Set by notifyReady when play succeeds before STATE_READY; onPlaybackStateChanged hands it to
     * readyState and clears it.
     */
    public boolean playPending = false;

    /**
     * Copied into endedState when STATE_ENDED arrives; initPlayer sets it back to false.
     */
    public boolean released = false;

    /**
     * Starts true, so the surface counts as present until a 0x0 size arrives.
     */
    public boolean surfaceReady = true;

    /**
     * Remembers a play() that could not run yet; onSurfaceSizeChanged replays it once the surface
     * is back, and start, initPlayer, setDataSource and a 0x0 surface drop it.
     */
    public boolean playRequested = false;

    public PlayerView(Context context, PlayerCallback callback, boolean keepPlayer) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.keepPlayer = keepPlayer;
    }

    @Override
    public void initPlayer() {
        // Failures inside setTextureView and addListener are handled by the wrapper and do not
        // reach this catch; VirtualMachineErrors are rethrown from handleThrowable, which skips
        // the resets below.
        try {
            this.player = PlayerFactory.obtain(context, keepPlayer);
            player.setTextureView(this);
            player.addListener(this);
        } catch (Throwable t) {
            PlayerWrapper.handleThrowable(t);
            this.player = null;
            callback.onError(9990, (t instanceof Exception) ? (Exception)t : new RuntimeException(t));
        }
        // These resets run whether or not a player was obtained.
        this.released = false;
        this.surfaceReady = true;
        this.playRequested = false;
        readyState.reset();
    }

    @Override
    public void free() {
        new StringBuilder("free ").append(this.player);
        // Makes repeated calls harmless: after the first call the player is null.
        if (this.player == null) {
            return;
        }
        this.released = true;
        this.player.removeListener(this);
        PlayerFactory.release(player, keepPlayer);
        this.player = null;
    }

    @Override
    public void stop() {
        free();
        this.dataSourceSet = false;
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // Counts toward the persisted failure threshold, which can disable ExoPlayer for later
        // probes, before the error reaches the callback.
        PlayerProbe.onPlaybackError(error.errorCode, error);
        callback.onError(error.errorCode, error);
    }

    @Override
    public void start() {
        if (this.player == null) {
            initPlayer();
        } else {
            // An existing player is reused with its media items cleared instead of being released.
            reset();
        }
        // Drops any play request left over from the previous item, so a later surface change
        // cannot start it.
        this.playRequested = false;
    }

    @Override
    public int getCurrentPosition() {
        if (this.player == null) {
            return 0;
        }
        return clampToInt(this.player.getPosition());
    }

    @Override
    public int getDuration() {
        if (this.player == null) {
            return 0;
        }
        return clampToInt(this.player.getDuration());
    }

    @Override
    public boolean isPlaying() {
        if (this.player == null) {
            return false;
        }
        return this.player.isPlaying();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (player == null) {
            return;
        }
        // Size and previous state are captured before the switch, so enter receives both the state
        // being left and the current dimensions.
        VideoSize videoSize = player.getVideoSize();
        PlayerState current = state;
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                state = bufferingState;
                break;
            case Player.STATE_READY:
                // With no surface the ready state gets no pending start, and playback is paused.
                if (!surfaceReady) {
                    if (isPlaying()) {
                        pause();
                    }
                    readyState.surfaceReady = false;
                    readyState.playPending = false;
                } else {
                    readyState.playPending = playPending;
                    readyState.surfaceReady = true;
                }
                // Cleared in both branches, so a deferred start is delivered at most once.
                playPending = false;
                state = readyState;
                break;
            case Player.STATE_ENDED:
                endedState.released = released;
                state = endedState;
                break;
            case Player.STATE_IDLE:
                state = idleState;
                break;
        }
        // A playbackState outside the four cases leaves state unchanged, and enter is still called
        // on it.
        state.enter(callback, current, videoSize.width, videoSize.height);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (player == null) {
            return;
        }
        VideoSize preSize = player.getVideoSize();
        callback.onSizeChanged(videoSize.width, videoSize.height);
    }

    @Override
    public void pause() {
        if (this.player == null) {
            return;
        }
        this.player.pausePlayer();
    }

    @Override
    public void seekTo(int time) {
        if (this.player == null) {
            return;
        }
        this.player.seekTo(time);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        // Only 0x0 counts as the surface going away; a size with just one zero dimension marks it
        // ready.
        if (width == 0 && height == 0) {
            surfaceReady = false;
            playRequested = false;
            if (isPlaying()) {
                pause();
            }
            callback.onViewDestroy();
        } else {
            surfaceReady = true;
        }
        // A play() that arrived while the surface was missing runs now. After a 0x0 size this is
        // skipped because playRequested was just cleared.
        if (playRequested && surfaceReady) {
            play();
        }
    }

    @Override
    public void reset() {
        if (this.player == null) {
            return;
        }
        // While clearMediaItems runs, released reads true.
        this.released = true;
        this.player.clearMediaItems();
        // The player stays live for reuse, so a later STATE_ENDED must not read it as released.
        this.released = false;
    }

    @Override
    public void setLooping(boolean looping) {
        if (this.player == null) {
            return;
        }
        this.player.setRepeat(looping ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setVolume(float left, float right) {
        if (player == null) {
            return;
        }
        // Stereo volume is reduced to the louder channel; for example (0.2, 0.8) gives 0.8.
        float maxVolume = Math.max(left, right);
        player.setVolume(maxVolume);
    }

    @Override
    public void play() {
        // Set before the checks, so a call with no player or no surface is kept as a pending
        // request.
        playRequested = true;
        if (player == null) {
            return;
        }
        if (!surfaceReady) {
            return;
        }
        playRequested = false;
        // On success the started notice goes out now or waits for STATE_READY; a false result
        // means the wrapper caught a failure and has already disabled ExoPlayer.
        if (player.tryPlay()) {
            notifyReady();
        } else {
            callback.onError(9990, new RuntimeException("ExoPlayer.play() linkage error"));
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player == null) {
            return;
        }
        // Non-positive speeds become 1.0 and speeds above 100 become 100; for example 0 gives 1.0
        // and 250 gives 100.
        if (speed <= 0) {
            speed = 1.0f;
        }
        if (speed > 100.0f) {
            speed = 100.0f;
        }
        player.setSpeed(speed);
    }

    /**
     * Reports playback start at once when the player is ready, otherwise defers it to the ready state.
     */
    public final void notifyReady() {
        if (state instanceof ReadyState) {
            callback.onPlaybackStarted();
        } else {
            playPending = true;
        }
    }

    @Override
    public void setDataSource(String dataSourcePath) {
        if (player == null) {
            return;
        }
        dataSourceSet = true;
        playRequested = false;
        // Stops a background preload of this same URL, but only when the streaming cache flag is
        // set.
        VideoCache.cancelDownload(dataSourcePath);
        try {
            MediaItem item = MediaItem.fromUri(dataSourcePath);
            if (!player.setMedia(item)) {
                callback.onError(9990, new RuntimeException("ExoPlayer.setMediaItem() linkage error"));
                return;
            }
            // onPreparing is reported only after the media item was accepted and before prepare
            // runs.
            callback.onPreparing();
            if (!player.tryPrepare()) {
                callback.onError(9990, new RuntimeException("ExoPlayer.prepare() linkage error"));
            }
        } catch (Exception e) {
            callback.onError(9990, e);
        }
    }

    /**
     * For example, 3,000,000,000 ms becomes Integer.MAX_VALUE.
     */
    public static int clampToInt(long v) {
        // Both bounds are clamped, so an unset (large negative) value stays negative.
        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (v < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int)v);
    }

    @Override
    public void setWorkHandler(Handler workHandler) {
        // no-op
    }

    @Override
    public int getThreadType() {
        return 1;
    }

    @Override
    public boolean isValid() {
        // False after free or after initPlayer failed to obtain a player.
        return player != null;
    }

    @Override
    public int getPlayerVersion() {
        return 2;
    }

    @Override
    public boolean isDataSourceSet() {
        return dataSourceSet;
    }

}
