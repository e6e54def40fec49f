/*
 * Callbacks AdVideoView fires at playback milestones, plus separate single-method listeners for
 * the prepared event and for render surface destruction.
 */
package cc.galvizo.android.remote.component.player;

public interface AdVideoViewListener {
    void playCompletion();
    void renderingStart();
    void playStart();
    void playPause();
    void playResume();
    void playStop();
    void playFailure(String message);

    public interface PreparedListener {
        void onPrepared();
    }

    public interface DestroyedListener {
        void onDestroyed();
    }
}
