/*
 * Hosts an ad video inside a RelativeLayout: it owns a VideoPlayer (an ExoVideoPlayer), a texture
 * or surface render view, an optional bottom progress strip and a lazily built loading spinner.
 * Playback needs two conditions: the shouldPlay intent, set by playUrl or resume and cleared by
 * pause, and surfaceReady, set by the render view's listener callback. Each of these paths calls
 * playIfReady, so whichever condition arrives last starts playback. Player events come back
 * through onEvent into handleEvent, which drives the spinner, seeks to a saved position, polls
 * progress and calls the listeners, recording most milestones in videoEventHistory. The usual
 * order is prepare, then setVideoUrl, then playUrl or resume; releasePlayer saves the position and
 * drops the player.
 */
package cc.galvizo.android.remote.component.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cc.galvizo.android.BufferingListener;
import cc.galvizo.android.DensityUtil;
import cc.galvizo.android.DeviceInfo;
import cc.galvizo.android.EventHistory;
import cc.galvizo.android.ExoVideoPlayer;
import cc.galvizo.android.PlaybackState;
import cc.galvizo.android.PlayerEvent;
import cc.galvizo.android.PlayerEventListener;
import cc.galvizo.android.ProgressListener;
import cc.galvizo.android.ProgressView;
import cc.galvizo.android.RenderView;
import cc.galvizo.android.SurfaceListener;
import cc.galvizo.android.SurfaceRenderView;
import cc.galvizo.android.TextureListener;
import cc.galvizo.android.TextureRenderView;
import cc.galvizo.android.VideoPlayer;
import cc.galvizo.android.AdLog;
import cc.galvizo.android.ViewUtil;

import java.lang.ref.SoftReference;

public class AdVideoView extends RelativeLayout implements PlayerEventListener {

    /**
     * Built by createRenderView as either a TextureRenderView or a SurfaceRenderView, and added as
     * the full-size child by attachRenderView.
     */
    public RenderView renderView;
    /**
     * Saved playback position, taken on pause and release. After a new prepared event the player
     * seeks back to it, and getCurrentFrameBitmap falls back to it. Completion, failure, prepare,
     * resetPlayer and playUrl reset it to 0.
     */
    public long lastPosition;
    public long lastDuration;
    public boolean mute;
    /**
     * Play intent: playUrl and resume set it and pause clears it. Playback starts only when this
     * and surfaceReady are both true.
     */
    public boolean shouldPlay;
    /**
     * Target for the texture path; startPlayback uses it when useSurfaceView is false and uses
     * surfaceHolder otherwise.
     */
    public Surface surface;
    public SurfaceHolder surfaceHolder;
    public VideoPlayer player;
    public int progressColor = Color.WHITE;
    public int progressBackgroundColor = Color.BLACK;
    public boolean showProgress = false;
    public int progressHeight = 4;
    public ProgressView progressBar;
    public String videoUrl = "";
    public ProgressUpdater progressUpdater;
    public View loadingView;
    /**
     * Set to 1 when initPlayer creates a player and passed to recordVideoUrl; releasePlayer leaves
     * it unchanged.
     */
    public int playerState = 0;
    public AdVideoViewListener listener;
    public AdVideoViewListener.PreparedListener preparedListener;
    public BufferingListener bufferingListener;
    public boolean surfaceReady = false;
    public AdVideoViewListener.DestroyedListener destroyedListener;
    /**
     * Read only when a render view is built, so a change applies from the next createRenderView.
     */
    public int displayMode = 1;
    /**
     * Written by createRenderView to match the view it chose, so startPlayback hands the player
     * the matching surface type.
     */
    public boolean useSurfaceView = false;
    /**
     * When true, detaching from the window keeps the player and reattaching does not rebuild it;
     * it is also forwarded to a TextureRenderView. releasePlayer clears it.
     */
    public boolean keepAlive = false;
    public boolean unusedFlag = false;
    public final EventHistory videoEventHistory = new EventHistory();
    /**
     * Texture callbacks: the new Surface is stored and marked ready, then playback is tried. On
     * destroy the listener is told before the ready flag drops.
     */
    public TextureListener textureListener = new TextureListener() {
        @Override
        public void setSurface(Surface surface) {
            AdVideoView.this.surface = surface;
            AdVideoView.this.surfaceReady = true;
            AdVideoView.this.playIfReady();
        }

        @Override
        public void onSurfaceDestroyed() {
            if(AdVideoView.this.destroyedListener != null) {
                AdVideoView.this.destroyedListener.onDestroyed();
            }

            AdVideoView.this.surfaceReady = false;
        }
    };
    /**
     * Same contract as textureListener for the SurfaceRenderView path, storing the SurfaceHolder
     * instead of a Surface.
     */
    public SurfaceListener surfaceListener = new SurfaceListener() {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            AdVideoView.this.surfaceHolder = surfaceHolder;
            AdVideoView.this.surfaceReady = true;
            AdVideoView.this.playIfReady();
        }

        @Override
        public void onSurfaceDestroyed() {
            if(AdVideoView.this.destroyedListener != null) {
                AdVideoView.this.destroyedListener.onDestroyed();
            }

            AdVideoView.this.surfaceReady = false;
        }
    };

    public AdVideoView(Context context) {
        super(context);
    }

    /**
     * An empty URL only logs and stops, whatever the flags say. Otherwise startPlayback runs only
     * when the intent and a ready surface are both present.
     */
    public final void playIfReady() {
        if(TextUtils.isEmpty(this.videoUrl)) {
            AdLog.error("play url is null or empty");
        } else {
            if(this.shouldPlay && this.surfaceReady) {
                this.startPlayback();
            }

        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when the player was released, for example by an earlier detach.
        // setVideoUrl creates the player and loads the source, and setVideoMute then applies the
        // saved mute state to the new player.
        if(!this.keepAlive && this.player == null) {
            this.setVideoUrl(this.videoUrl);
            this.setVideoMute(this.mute);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(!this.keepAlive) {
            this.releasePlayer();
        }

    }

    /**
     * The flag is stored even with no player. The prepared event calls this again, so the choice
     * survives player recreation. Volume is either 0 or full.
     */
    public void setVideoMute(boolean mute) {
        this.videoEventHistory.recordMute(mute);
        this.mute = mute;
        if(this.mute) {
            this.setVolume(0.0F);
        } else {
            this.setVolume(1.0F);
        }

    }

    /**
     * An empty URL leaves both the previous URL and the player unchanged. Otherwise the player is
     * created if needed and given the source.
     */
    public void setVideoUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            AdLog.error("videoUrl is null");
        } else {
            this.videoUrl = url;
            this.initPlayer();
            if(this.player != null) {
                this.videoEventHistory.recordVideoUrl(url, this.playerState);
                this.player.setDataSource(url);
            }

        }
    }

    private void setVolume(float volume) {
        if(this.player != null) {
            this.player.setVolume(volume);
        }

    }

    /**
     * Does nothing if a player exists. Registering this view as the event listener is what routes
     * player events to onEvent.
     */
    public final void initPlayer() {
        if(this.player == null) {
            this.player = new ExoVideoPlayer(this.getContext());
            AdLog.log("AdVideoView", "Init ExoPlayer.");
            this.playerState = 1;
            this.player.setPlayerEventListener(this);
        }

    }

    /**
     * When enabled, a new bar is added on each call. Callers run attachRenderView first, which
     * removes the old children. The updater is made once and reused; polling starts only when the
     * prepared event posts it.
     */
    public final void initProgressBar() {
        if(this.showProgress) {
            this.progressBar = new ProgressView(this.getContext());
            this.progressBar.setProgressColor(this.progressColor);
            this.progressBar.setProgressBackgroundColor(this.progressBackgroundColor);
            this.progressBar.setProgressHeight(this.progressHeight);
            // A full-width strip of progressHeight pixels at the bottom.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, this.progressHeight);
            params.addRule(ALIGN_PARENT_BOTTOM);
            this.addView(this.progressBar, params);
            this.progressBar.setProgress(0.0F);
            this.progressBar.setVisibility(View.VISIBLE);
            if(this.progressUpdater == null) {
                this.progressUpdater = new ProgressUpdater(this);
            }

        } else if(this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when there is no player; the long position is narrowed to int.
     */
    public int getCurrentPosition() {
        return this.player != null?(int)this.player.getCurrentPosition():0;
    }

    public int getDuration() {
        return this.player != null?(int)this.player.getDuration():0;
    }

    public boolean isPlaying() {
        return this.player != null?this.player.isPlaying():false;
    }

    /**
     * The intent is cleared even without a player. A completed player is not paused, so the saved
     * position stays at the 0 that completion set and no pause event is sent.
     */
    public void pause() {
        this.shouldPlay = false;
        if(this.player != null && this.player.getState() != PlaybackState.PLAYBACKCOMPLETED) {
            this.player.pause();
            this.setLastPosition(this.player.getCurrentPosition());
            this.setLastDuration(this.player.getDuration());
            if(this.listener != null) {
                this.videoEventHistory.recordPause((int)this.lastPosition);
                this.listener.playPause();
            }

        }
    }

    /**
     * The resume callback fires only when a position was saved, that is after a pause or release,
     * not on a first play.
     */
    public void resume() {
        this.shouldPlay = true;
        this.playIfReady();
        if(this.listener != null && this.lastPosition != 0L) {
            this.videoEventHistory.recordResume();
            this.listener.playResume();
        }

    }

    /**
     * The spinner is created and added once, centered; later calls only make it visible again.
     */
    public final void showLoading() {
        if(this.loadingView == null) {
            this.loadingView = new ProgressBar(this.getContext());
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_IN_PARENT);
            this.loadingView.setLayoutParams(params);
            this.addView(this.loadingView);
        } else {
            this.loadingView.setVisibility(View.VISIBLE);
        }

    }

    public final void hideLoading() {
        if(this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }

    }

    /**
     * With a TextureView, the bitmap is read from the view. Otherwise the frame is decoded from
     * videoUrl at the current position, or at lastPosition when the player reports 0, for example
     * after release. Decoding errors are logged and null is returned.
     */
    public Bitmap getCurrentFrameBitmap() {
        Bitmap bitmap = null;
        if(this.renderView instanceof TextureView) {
            bitmap = ((TextureView)this.renderView).getBitmap();
        } else {
            long startTimeMs = this.getCurrentPosition();
            if(startTimeMs == 0L) {
                startTimeMs = this.getLastPosition();
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                Uri uri = Uri.parse(this.videoUrl);
                retriever.setDataSource(this.getContext(), uri);
                // getFrameAtTime takes microseconds, so 2500 becomes 2,500,000. A zero position
                // fetches nothing and null is returned.
                if(startTimeMs * 1000L > 0L) {
                    bitmap = retriever.getFrameAtTime(1000L * startTimeMs, MediaMetadataRetriever.OPTION_CLOSEST);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                AdLog.logException(illegalArgumentException);
            } catch (RuntimeException runtimeException) {
                AdLog.logException(runtimeException);
            } finally {
                // Releasing in finally frees the retriever even after a failed decode; errors from
                // release itself are swallowed.
                try {
                    retriever.release();
                } catch (Throwable releaseError) {
                    releaseError.fillInStackTrace();
                }

            }
        }

        return bitmap;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        if(this.renderView instanceof TextureRenderView) {
            ((TextureRenderView)this.renderView).setKeepAlive(keepAlive);
        }

    }

    /**
     * Same as prepare(false): a texture view on SDK 14 and above, otherwise a surface view.
     */
    public void resetPlayer() {
        this.lastPosition = 0L;
        this.lastDuration = 0L;
        this.initPlayer();
        this.createRenderView(false);
        this.attachRenderView();
        this.initProgressBar();
    }

    /**
     * Order matters: the player exists before the render view, whose callback may start playback.
     * attachRenderView then replaces all children, and only then is the progress bar added.
     */
    public void prepare(boolean useSurfaceView) {
        this.lastPosition = 0L;
        this.lastDuration = 0L;
        this.initPlayer();
        this.createRenderView(useSurfaceView);
        this.attachRenderView();
        // As in resetPlayer, the bar is built after attachRenderView cleared the children.
        this.initProgressBar();
    }

    /**
     * Clearing the saved position keeps the next prepared event from seeking back to an old spot.
     */
    public void playUrl(String url) {
        this.lastPosition = 0L;
        this.videoUrl = url;
        this.shouldPlay = true;
        this.playIfReady();
    }

    /**
     * The height is given in dp and converted to pixels here; the style applies at the next
     * initProgressBar.
     */
    public void setProgressStyle(boolean showProgress, int progressBackgroundColor, int progressColor, int progressHeight) {
        this.showProgress = showProgress;
        this.progressBackgroundColor = progressBackgroundColor;
        this.progressColor = progressColor;
        this.progressHeight = DensityUtil.dpToPx(this.getContext(), (float)progressHeight);
    }

    /**
     * Requires initProgressBar to have built the bar whenever showProgress is true.
     */
    public void setProgressBarVisibility(int visibility) {
        if(this.showProgress) {
            this.progressBar.setVisibility(visibility);
        }

    }

    public void setProgressListener(ProgressListener progressListener) {
        if(this.progressUpdater == null) {
            this.progressUpdater = new ProgressUpdater(this);
        }
    }

    public void setPlayBackSpeed(float speed) {
        if(this.player != null) {
            this.player.setPlaybackSpeed(speed);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void seekTo(int msec) {
        if(this.player != null) {
            this.player.seekTo((long)msec);
        }

    }

    /**
     * Event codes are dispatched by type; the case comments name each one.
     */
    public final void handleEvent(PlayerEvent event) {
        switch(event.getType()) {
        // playback completed
        case 256:
            this.lastPosition = 0L;
            this.hideLoading();
            if(this.listener != null) {
                this.videoEventHistory.recordCompletion();
                this.listener.playCompletion();
            }
            break;
        // playback failed
        case 257:
            this.lastPosition = 0L;
            this.handleFailure(event.getMessage());
            break;
        // player prepared
        case 258:
            // Prepared: seek back if a position was saved, reapply mute for a possibly new player,
            // size the render view to the video, and set the bar to the saved fraction, for
            // example 15000 of 30000 ms gives 0.5.
            if (this.preparedListener != null) {
                this.videoEventHistory.recordPrepared();
                this.preparedListener.onPrepared();
            }
            if(this.lastPosition > 0L && this.player != null) {
                this.player.seekTo(this.lastPosition);
            }
            this.setVideoMute(this.mute);
            if(this.renderView != null && this.player != null) {
                this.renderView.setVideoSize(this.player.getVideoWidth(), this.player.getVideoHeight());
            }

            if(this.progressBar != null) {
                this.progressBar.setProgress((float)this.lastPosition / (float)this.getDuration());
            }

            if(this.progressUpdater != null) {
                // Removing pending callbacks first keeps repeated prepared events from running two
                // polling loops; the first tick comes after 200 ms.
                this.removeCallbacks(this.progressUpdater);
                this.progressUpdater.setRunning(true);
                this.postDelayed(this.progressUpdater, 200L);
            }

            // Auto-start also needs the view to be visible, not just the intent.
            if(this.shouldPlay && ViewUtil.isVisible(this)) {
                this.startPlayback();
            }
            break;
        // first frame rendered
        case 260:
            this.hideLoading();
            if(this.listener != null){
                this.videoEventHistory.recordRenderingStart(this.getDuration());
                this.listener.renderingStart();
            }
            break;
        // buffering started
        case 261:
            this.showLoading();
            if(this.bufferingListener != null) {
                this.videoEventHistory.recordBufferingStart();
                this.bufferingListener.onBufferingStart();
            }
            break;
        // buffering finished
        case 262:
            this.videoEventHistory.recordBufferingEnd();
            this.hideLoading();
            break;
        default:
            break;
        }

    }

    /**
     * The listener hears about the failure before the player is released, so its stop callback
     * follows the failure callback.
     */
    public final void handleFailure(String errMsg) {
        if(this.listener != null) {
            this.videoEventHistory.recordFailure(errMsg);
            this.listener.playFailure(errMsg);
        }

        this.hideLoading();
        this.releasePlayer();
    }

    /**
     * The field is cleared first, so calls made during release see no player. Position and
     * duration are read before release, and the event listener is detached so the released player
     * sends no more events. The updater stops reposting after its next tick.
     */
    public void releasePlayer() {
        if(this.player != null) {
            VideoPlayer releasedPlayer = this.player;
            this.player = null;
            this.setKeepAlive(false);
            this.setLastPosition(releasedPlayer.getCurrentPosition());
            this.setLastDuration(releasedPlayer.getDuration());
            releasedPlayer.setPlayerEventListener(null);
            releasedPlayer.release();
            if(this.progressUpdater != null) {
                this.progressUpdater.setRunning(false);
            }

            if(this.listener != null) {
                this.videoEventHistory.recordStop((int)this.lastPosition);
                this.listener.playStop();
            }

        }
    }

    @Override
    public void onEvent(PlayerEvent event) {
        this.handleEvent(event);
    }

    /**
     * Passes the surface type matching the render view and reports playStart on every call,
     * including resumes.
     */
    public final void startPlayback() {
        if(this.player != null) {
            this.player.setDisplay(useSurfaceView ? this.surfaceHolder : this.surface);
            if(this.listener != null) {
                this.videoEventHistory.recordStart();
                this.listener.playStart();
            }
        } else {
            AdLog.log("play fail：player is released");
        }

    }

    /**
     * Removes every child, including any progress bar and spinner, then adds the render view full
     * size and centered over a black background.
     */
    public final void attachRenderView() {
        this.removeAllViews();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        this.setBackgroundColor(Color.parseColor("#000000"));
        this.addView((View) this.renderView, lp);
    }

    /**
     * A surface view is used when requested; otherwise a texture view on SDK 14 and above, which
     * gets the current keepAlive, and a surface view below that.
     */
    public final void createRenderView(boolean useSurfaceView) {
        AdLog.log("use surfaceView:" + useSurfaceView);
        if(useSurfaceView){
            this.useSurfaceView = true;
            this.renderView = new SurfaceRenderView(this.getContext(), this.surfaceListener);
        } else if(DeviceInfo.getInstance(null).getSdkVersion() >= 14) {
            this.useSurfaceView = false;
            this.renderView = new TextureRenderView(this.getContext(), this.textureListener);
            ((TextureRenderView)this.renderView).setKeepAlive(this.keepAlive);
        } else {
            this.useSurfaceView = true;
            this.renderView = new SurfaceRenderView(this.getContext(), this.surfaceListener);
        }

        this.renderView.setDisplayMode(this.displayMode);
    }

    private void setLastPosition(long position) {
        this.lastPosition = position;
    }

    private void setLastDuration(long duration) {
        this.lastDuration = duration;
    }

    public void clearUrl() {
        this.videoUrl = "";
    }

    public boolean isMuted() {
        return this.mute;
    }

    public int getLastDuration() {
        return (int)this.lastDuration;
    }

    public int getLastPosition() {
        return (int)this.lastPosition;
    }

    public EventHistory getVideoEventHistory() {
        return this.videoEventHistory;
    }

    public void setAdVideoViewListener(AdVideoViewListener listener) {
        this.listener = listener;
    }

    public void setBufferingListener(BufferingListener bufferingListener){
        this.bufferingListener = bufferingListener;
    }

    public void setPreparedListener(AdVideoViewListener.PreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setDestroyedListener(AdVideoViewListener.DestroyedListener listener) {
        this.destroyedListener = listener;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Polls progress every 200 ms. The SoftReference lets the view be collected, and the loop ends
     * when the view is gone or running is false.
     */
    public static class ProgressUpdater implements Runnable {
        public final SoftReference<AdVideoView> viewRef;
        public boolean running = false;

        public ProgressUpdater(AdVideoView view) {
            this.viewRef = new SoftReference<>(view);
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            AdVideoView view = this.viewRef.get();
            if(view != null) {
                int currentPos = view.getCurrentPosition();
                int duration = view.getDuration();
                // The positive-duration check avoids dividing by zero; for example 5000 of 20000
                // ms gives 0.25.
                if(duration > 0) {
                    float position = (float)currentPos / (float)duration;
                    if(view.progressBar != null) {
                        view.progressBar.setProgress(position);
                    }

                    view.videoEventHistory.recordProgress(currentPos, position);
                }

                // Reposts only while running, so setRunning(false) ends the loop after the current
                // tick.
                if(this.running) {
                    view.postDelayed(this, 200L);
                }

            }
        }
    }
}
