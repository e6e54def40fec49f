/*
 * Plays a full-screen rewarded video ad inside an Activity handed in through setActivity,
 * receiving that Activity's lifecycle and input callbacks as its ActivityDelegate. onCreate reads
 * intent extras, builds a black root RelativeLayout from the AdSession's AdInstanceInfo, and
 * starts an AdVideoView on either a cached file or the remote URL. On the first renderingStart
 * callback the close button, mute button, countdown and bottom card are added and progressTicker
 * starts: a 100 ms loop on mainHandler that updates the countdown, reports the reward once through
 * rewardVerify and reveals the close button after skipTime. Completion shows an end cover that
 * releases the player. After that, or after a playback failure, closeEnabled is false, so a close
 * click goes to stopAd, which reports the stop and animates the Activity away. The shared flags
 * closeEnabled, rewardVerified and closeRequested decide which path each close click and lifecycle
 * call takes.
 */
package cc.galvizo.android.remote.container.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.galvizo.android.ActionButton;
import cc.galvizo.android.ActionHandler;
import cc.galvizo.android.ActivityDelegate;
import cc.galvizo.android.ActivityHelper;
import cc.galvizo.android.AdDialog;
import cc.galvizo.android.AdEventListener;
import cc.galvizo.android.AdInstanceInfo;
import cc.galvizo.android.AdLog;
import cc.galvizo.android.AdLogoFactory;
import cc.galvizo.android.AdSession;
import cc.galvizo.android.AdTracker;
import cc.galvizo.android.AdUtils;
import cc.galvizo.android.BufferingListener;
import cc.galvizo.android.CountdownView;
import cc.galvizo.android.CountdownViewFactory;
import cc.galvizo.android.DensityUtil;
import cc.galvizo.android.DeviceInfo;
import cc.galvizo.android.LabelView;
import cc.galvizo.android.MainHandler;
import cc.galvizo.android.PlayTimer;
import cc.galvizo.android.PlayerEvent;
import cc.galvizo.android.R;
import cc.galvizo.android.RatingBarView;
import cc.galvizo.android.ReportParams;
import cc.galvizo.android.ResourceLoader;
import cc.galvizo.android.RoundedImageFactory;
import cc.galvizo.android.RoundedLayout;
import cc.galvizo.android.TaskExecutor;
import cc.galvizo.android.remote.component.player.AdVideoView;
import cc.galvizo.android.remote.component.player.AdVideoViewListener;
import cc.galvizo.android.remote.container.XAdInstanceInfoExt;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 远程激励视频播放容器
 * */
public class RemoteRewardActivity implements ActivityDelegate {

    protected static final String TAG = "RemoteRewardActivity";

    /**
     * Static, so every instance shares it: onCreate sets it true, and onDestroy,
     * onDetachedFromWindow and stopAd set it false.
     */
    public static boolean mVideoPlaying;

    public Context appContext;

    public boolean muted;

    /**
     * Fraction of the video played, from 0 to 1, computed by progressTicker as clampedPosition /
     * videoDuration; stopAd reports it as play_scale and finishWatching passes it as text to
     * onAdClose.
     */
    public float playProgress;

    public RelativeLayout rootLayout;

    /**
     * Set by the first renderingStart callback so the overlay setup runs only once; onResume
     * resumes playback only after it is true.
     */
    public boolean renderStarted;

    public RelativeLayout bottomCard;

    public View countdownView;

    public View adLogoView;

    /**
     * Only "portrait" and "landscape" are matched where it is read; onCreate replaces it with the
     * intent extra and falls back to "portrait" when the extra is empty.
     */
    public String orientation = "portrait";

    public Activity activity;

    /**
     * Duration in milliseconds, read from the player during the first renderingStart;
     * progressTicker compares positions against it and divides by it.
     */
    public int videoDuration;

    public AdDialog continueDialog;

    public ImageView muteButton;

    public RelativeLayout endCover;

    public int lastPosition = 0;

    /**
     * Seconds into the video after which progressTicker reveals the close button, read from the
     * "skiptime" key of the ad JSON; a nonzero value also makes isCloseTypeSkip return false.
     */
    public int skipTime = 0;

    public AdInstanceInfo adInfo;

    /**
     * From the intent extra: true picks the text-style countdown placed left of the close button
     * and a 14 sp close label, false picks the circular countdown at the top left and a 16 sp
     * label.
     */
    public boolean useRewardCountdown = false;

    /**
     * Filled by pauseVideo from getCurrentSeconds, for example 12.4 for a 12400 ms position.
     */
    public double pausedSeconds; //paused position in seconds

    public static final String JSON_BANNER_RATING_ID = "rating";

    public static final double BANNER_DEFAULT_RATING = 4.8;

    public static final int BANNER_MAX_COMMENTS = 990000;

    public static final int BANNER_MIN_COMMENTS = 10000;

    /**
     * Close type from the ad info; isCloseTypeSkip re-reads it and treats 1 as showing the close
     * button as soon as rendering starts.
     */
    public int closeType;

    public AdVideoView videoView; //播放器

    public int rsId = 0; //资源ID

    public String videoUrl; //视频地址

    public String cachedVideoPath;

    /**
     * Set true when progressTicker first adds the close button after skipTime, so the ticker adds
     * that button at most once.
     */
    public boolean rewardGranted = false;

    /**
     * Guards rewardVerify so onRewardVerify(true) reaches the listener at most once, however many
     * ticks fall inside a reward window; case 0 and the default case of the close click also read
     * it to decide whether to offer the continue dialog.
     */
    public boolean rewardVerified = false; //避免重复上报

    public String sessionId;

    public String userId;

    /**
     * Reset at the start of createVideoView and set true at the end of the first renderingStart
     * setup.
     */
    public AtomicBoolean renderFlag = new AtomicBoolean(false);

    public TextView closeButton;

    /**
     * From the intent extra; only the default case of the close-click switch reads it.
     */
    public boolean showDialogOnSkip = false;

    /**
     * When true, onResume does not resume playback on its own.
     */
    public boolean pendingResume = false;

    public String extra;

    public String adSlotId;

    /**
     * Selects the close-click branch: 0 asks to continue until the reward is verified, 1 finishes
     * watching, 2 stops the ad, and any other value asks only when showDialogOnSkip is set. It
     * starts at 2 and this class never reassigns it.
     */
    public int closeAction = 2;  //关闭视频操作

    /**
     * Passed to pauseVideo from onPause and reset to 7 right after, so any other value set before
     * a pause applies to that one pause only.
     */
    public int pauseCode = 7; //暂停播放类型

    public AdSession adSession;

    /**
     * Only cancelled and cleared in releaseTimer, which stopProgressTicker and onDestroy call.
     */
    public PlayTimer timer;

    /**
     * Carries progressTicker; startProgressTicker and stopProgressTicker clear every message on
     * it, so anything else posted here would be dropped too.
     */
    public final Handler mainHandler = new MainHandler();

    /**
     * Cleared in finishWatching and stopAd; nothing in this class posts to it.
     */
    public final Handler delayHandler = new MainHandler();

    /**
     * Returns null when AdLogoFactory throws, and addAdLogo then adds no logo.
     */
    public View getAdLogoView() {
        try {
            return AdLogoFactory.create(activity);
        } catch (Throwable e) {
            AdLog.printStackTrace(e);
            return null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        AdLog.debug(TAG, "onAttachedToWindow");
    }

    @Override
    public void onPause() {
        // Pauses with the current pauseCode, then restores the default 7 for the next lifecycle
        // pause.
        pauseVideo(pauseCode);
        pauseCode = 7;
    }

    @Override
    public void onResume() {
        try {
            // Reapplies the hide-navigation immersive flags on every resume; playback resumes only
            // after the first render and when no resume is pending.
            setFullscreen(activity, true);
            if (renderStarted && !pendingResume) {
                resumeIfAllowed();
            }
        } catch (Throwable e) {
            AdLog.error(e.getMessage());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AdLog.debug(TAG, "onTouchEvent");
        // Returns false so the host handles the event itself; the key and dispatch callbacks
        // further down do the same.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AdLog.debug(TAG, "onWindowFocusChanged" + hasFocus);
    }

    public boolean useSurfaceView;

    public final void createVideoView() {
        // Marks rendering as not done; the first renderingStart callback sets it back to true.
        renderFlag.set(false);
        videoView = new AdVideoView(activity);
        videoView.setPreparedListener(new AdVideoViewListener.PreparedListener() {
            @Override
            public void onPrepared() {

            }
        });

        videoView.setId(1005);
        videoView.setAdVideoViewListener(new AdVideoViewListener() {
            @Override
            public void playStart() {
            }

            @Override
            public void playPause() {

            }

            @Override
            public void playResume() {

            }

            @Override
            public void playStop() {

            }

            @Override
            public void playCompletion() {
                // The end cover comes first, while videoView is still set, because it reuses the
                // player's layout params and then releases the player; markCompleted then sets
                // closeRequested so a later stopAd skips the skip tracker.
                showEndCover();
                markCompleted();
                AdTracker.trackComplete(adInfo);
            }

            @Override
            public void playFailure(String reason) {
                // With closeEnabled false, pauseVideo and resumeIfAllowed do nothing and the new
                // close button's click goes straight to stopAd; the ad's video URL is then cached
                // in the background.
                closeEnabled = false;
                addCloseButton();
                downloadVideo();
                if (videoView != null) {
                    AdTracker.trackError(adInfo, videoView.getCurrentPosition(), reason);
                }
            }

            @Override
            public void renderingStart() {
                AdLog.debug(TAG, "renderingStart");
                // The renderStarted check makes the overlays, ticker, start callback and trackers
                // run once even if this callback fires again.
                if (!renderStarted) {
                    renderStarted = true;
                    // With skipTime 0 and close type 1 the button is added here; progressTicker's
                    // own check later adds it again, replacing this one, once the position reaches
                    // skipTime seconds.
                    if (isCloseTypeSkip()) {
                        addCloseButton();
                    }
                    createMuteButton();
                    addCountdownView();
                    startProgressTicker();
                    addBottomCard();

                    processAdStart();

                    // Milliseconds; every countdown, reward and progress figure in progressTicker
                    // is measured against this.
                    videoDuration = videoView.getDuration();

                    reportImpressionTrackers(adInfo);
                    AdTracker.trackStart(adInfo);

                    renderFlag.set(true);
                }
            }

        });

        // hasCachedVideo stores the local path in cachedVideoPath, so a cached copy replaces the
        // remote URL for playback.
        if (hasCachedVideo()) {
            videoUrl = cachedVideoPath;
        }

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the video starts the ad's action through applyDownloadNotice.
                applyDownloadNotice(0x011);
            }
        });

        if (rootLayout != null) {
            rootLayout.addView(videoView, params);
        }
        // Releases any earlier player before preparing a new one with the intent's SurfaceView
        // choice, then plays videoUrl, which may now be the cached path.
        videoView.releasePlayer();
        videoView.prepare(useSurfaceView);
        videoView.setBufferingListener(new BufferingListener() {
            @Override
            public void onBuffering() {

            }
        });
        videoView.setVideoUrl(videoUrl);
        videoView.playUrl(videoUrl);
    }

    public final void createMuteButton() {
        muteButton = new ImageView(activity);

        // Only the exact text "true" from the ad info starts the video muted.
        muted = adInfo.getMute().equals("true");

        updateMuteIcon();

        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                updateMuteIcon();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(activity, 30f), DensityUtil.dp2px(activity, 30f));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Places the button right of the view with this id, which addCountdownView gives to the
        // countdown.
        params.addRule(RelativeLayout.RIGHT_OF, 0x000003f0); //countdown
        params.setMargins(DensityUtil.dp2px(activity, 12f), DensityUtil.dp2px(activity, 12f), 0, 0);

        if (rootLayout != null) {
            rootLayout.addView(muteButton, params);
        }
    }

    /**
     * 更新静音按钮icon
     * */
    public final void updateMuteIcon() {
        // Returns before touching muteButton once the player is gone, so after showEndCover nulls
        // videoView a tap flips muted with no visible change.
        if (videoView == null) return;
        if (muted) {
            videoView.setVideoMute(true);

            muteButton.setImageResource(R.drawable.bd_ic_white_voice_mute);

        } else {
            videoView.setVideoMute(false);

            muteButton.setImageResource(R.drawable.bd_ic_white_voice);

        }
    }

    /**
     * True until showEndCover or playFailure; while false, pauseVideo and resumeIfAllowed do
     * nothing and any close click calls stopAd.
     */
    public boolean closeEnabled = true;

    /**
     * Drives the countdown, the reward and the close button. It re-posts itself every 100 ms only
     * while the clamped position is below videoDuration. So it stops at the end of the video, and
     * also at once when videoDuration is 0, since clampedPosition is then 0.
     */
    public Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without re-posting once showEndCover or onDestroy has nulled
            // videoView, or if no countdown view exists.
            if (videoView == null || countdownView == null) return;

            int position = videoView.getCurrentPosition();

            // Whole seconds left, rounded: duration 20000 and position 12400 give round(7.6) = 8;
            // a position outside 0..duration, or a zero duration, gives 0.
            int remaining = videoDuration > 0 && position <= videoDuration && position >= 0 ? (int) Math.round((videoDuration - position) / 1000.0) : 0;
            int clampedPosition = Math.min(position, videoDuration);

            //circular countdown
            if (countdownView instanceof CountdownView) {
                ((CountdownView) countdownView).setProgress(videoDuration, clampedPosition);
                ((CountdownView) countdownView).setText(String.valueOf(remaining));
            }
            else if (countdownView instanceof LabelView) {

                //min(30, video duration)
                int secondsToReward = (int) Math.round((Math.min(30 * 1000, videoDuration) - clampedPosition) / 1000.0);
                // The target is the lesser of 30000 ms and the duration: a 20000 ms video at 12400
                // ms shows round(7.6) = 8, a 60000 ms video at the same point shows 18. At 0 the
                // label is hidden, and later ticks skip both branches because it is no longer
                // visible.
                secondsToReward =  Math.max(0, secondsToReward);

                if (secondsToReward <= 0 && countdownView.getVisibility() == View.VISIBLE) {
                    countdownView.setVisibility(View.GONE);
                }
                else if (countdownView.getVisibility() == View.VISIBLE) {
                    String text = String.format(Locale.getDefault(), "%ds until reward available", secondsToReward);
                    ((LabelView) countdownView).setText(text);
                }
            }

            // check completed
            if (clampedPosition < videoDuration) {
                // continue count
                mainHandler.postDelayed(progressTicker, 100);
            }

            if (videoDuration > 0) {
                // Skipped when the duration is 0, leaving playProgress at its last value.
                playProgress = clampedPosition*1.0f / videoDuration;
            }

            //给奖励
            if (videoDuration >= 30*1000 && clampedPosition>= 27*1000 && clampedPosition<= 30*1000) {
                // For videos of 30 s or more the reward fires while the position is within 27000
                // to 30000 ms; ticks every 100 ms land in that window many times, and rewardVerify
                // reports only the first.
                rewardVerify();
            }
            else if (playProgress>0.9 && playProgress<0.95) {
                // Otherwise it fires while progress is strictly between 0.9 and 0.95: for a 20000
                // ms video that is between 18000 and 19000 ms. A video of 30 s or more also
                // reaches this branch past 30000 ms, for example 54000 to 57000 ms of a 60000 ms
                // one.
                rewardVerify();
            }

            //显示关闭
            if (!rewardGranted && isVideoAllowed() && clampedPosition >= (skipTime*1000)) {
                // skipTime 5 shows the button on the first tick at or past 5000 ms, skipTime 0 on
                // the very first tick; setting rewardGranted keeps later ticks from rebuilding it.
                addCloseButton();   //add close button
                rewardGranted = true;
            }

            // AdUtils.checkProgress may replace playProgress; a negative result leaves the
            // computed value in place.
            float checkedProgress = AdUtils.checkProgress(playProgress);
            if (checkedProgress >= 0) {
                playProgress = checkedProgress;
            }
        }
    };

    public final boolean hasCachedVideo() {
        // Needs a session and a non-empty URL; otherwise returns false without touching
        // cachedVideoPath.
        if (adSession == null || TextUtils.isEmpty(videoUrl)) return false;
        cachedVideoPath = ResourceLoader.getInstance(appContext).getCachedPath(videoUrl);

        if (!TextUtils.isEmpty(cachedVideoPath)) {
            return true;
        }
        return false;
    }

    public final void resumeVideo() {
        // Callers check videoView first; this restarts the ticker that pauseVideo stopped.
        videoView.resume();
        startProgressTicker();
    }

    public final void finishWatching() {
        // Reports the close with playProgress as text, e.g. "0.62", then shows the end cover; the
        // Activity stays open until a later close click reaches stopAd, since the end cover turns
        // closeEnabled off.
        adSession.getListener().onAdClose("" + playProgress);
        delayHandler.removeCallbacksAndMessages(null);
        showEndCover();
    }

    @Override
    public boolean onBackPressed() {
        // Reports every back press as handled and does nothing else with it.
        return true;
    }

    @Override
    public void onDestroy() {
        // Tears down in order: timer, child views, the player, the root, then drops the Activity
        // from this object and from the session.
        mVideoPlaying = false;

        releaseTimer();

        if (bottomCard != null) {
            bottomCard.removeAllViews();
        }

        if (endCover != null) {
            endCover.removeAllViews();
        }

        if (videoView != null) {
            videoView.releasePlayer();
            videoView = null;
        }

        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }

        setActivity(null);
    }

    public final TranslateAnimation createSlideAnimation(View view) {
        // Starts the view shifted down by its measured height and slides it into place in 100 ms;
        // the measured height is 0 before layout, which is why waitForLayout calls this from a
        // pre-draw listener.
        TranslateAnimation translate = new TranslateAnimation(0, 0, view.getMeasuredHeight(), 0);
        translate.setDuration(100);
        translate.setInterpolator(new LinearInterpolator());
        return translate;
    }

    @Override
    public void onDetachedFromWindow() {
        mVideoPlaying = false;
        AdLog.debug(TAG, "onDetachedFromWindow");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public final void setFullscreen(final Activity activity, boolean fullscreen) {
        // Does nothing without an Activity; true hides navigation with sticky immersive mode,
        // false switches to plain immersive flags, which stopAd uses before closing.
        if (activity == null) return;

        if (fullscreen) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void setLpBussParam(JSONObject lpBussParam) {

    }

    public void processAdStart() {
        // Needs adSession and its listener; called once, from the first render.
        adSession.getListener().onAdPresent();
    }

    public final void downloadVideo() {
        // Caches the ad's own video URL on TaskExecutor's thread and skips without error when the
        // context, ad info or URL is missing.
        if (appContext != null) {
            AdInstanceInfo info = this.adInfo;
            if (info != null) {
                String url = info.getVideoUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                TaskExecutor.getInstance().execute(() -> ResourceLoader.getInstance(appContext).cacheVideo(url));
            }
        }
    }

    public final void createContinueDialog() {
        // Built lazily once and reused; it ignores cancel and outside touches, so only its two
        // buttons dismiss it.
        if (continueDialog == null) {
            AdDialog.Builder builder = new AdDialog.Builder(activity);
            builder.setPositiveButton("Continue Watching", new AdDialog.ButtonListener() {
                @Override
                public void onButtonClick(boolean checked) {
                    continueDialog.dismiss();
                    // Continue restores fullscreen and resumes only if the player still exists.
                    setFullscreen(activity, true);
                    if (videoView != null) {
                        resumeVideo();
                    }
                }
            });
            builder.setNegativeButton("Close", new AdDialog.ButtonListener() {
                @Override
                public void onButtonClick(boolean checked) {
                    continueDialog.dismiss();
                    // Close finishes watching, which reports onAdClose and shows the end cover.
                    finishWatching();
                }
            });
            continueDialog = builder.create();
            continueDialog.setCancelable(false);
            continueDialog.setCanceledOnTouchOutside(false);
        }
    }

    public final void addCloseButton() {
        // Creates the dialog first so showContinueDialog has one; an existing close button is
        // removed and replaced, so repeated calls leave a single button.
        createContinueDialog();
        if (closeButton != null) {
            if (rootLayout != null) {
                rootLayout.removeView(closeButton);
                closeButton = null;
            }
        }
        int padding = DensityUtil.dp2px(activity, 15f);
        int textSize = useRewardCountdown ? 14 : 16;
        String closeText = appContext.getResources().getString(R.string.galvizo_close_btn);
        closeButton = new LabelView.Builder()
                .setBackgroundColor(Color.parseColor("#333333"))
                .setBackgroundAlpha(85)
                .setTextColor(Color.parseColor("#ffffff"))
                .setText(closeText)
                .setTextSize(textSize)
                .setPaddingLeft(padding)
                .setPaddingTop(padding)
                .setPaddingRight(padding)
                .setPaddingBottom(padding)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After a playback failure or once the end cover is shown, closeEnabled is
                        // false and every click stops the ad.
                        if (closeEnabled) {
                            switch (closeAction) {
                                case 0:
                                    // Case 0: before the reward is verified the video pauses and
                                    // the continue dialog asks; after it, the click finishes
                                    // watching.
                                    if (!rewardVerified) {
                                        pauseVideo(4);
                                        showContinueDialog();
                                    } else {
                                        finishWatching();
                                    }
                                    break;
                                case 1:
                                    finishWatching();
                                    break;
                                case 2:
                                    stopAd();
                                    break;
                                default:
                                    if (!rewardVerified && showDialogOnSkip) {
                                        pauseVideo(4);
                                        showContinueDialog();
                                    } else {
                                        finishWatching();
                                    }
                                    break;
                            }
                        } else {
                            stopAd();
                        }
                    }
                })
                .build(activity);
        // Id 1001 is what the text countdown's LEFT_OF rule points to.
        closeButton.setId(1001);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(activity, 30f));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        int right = DensityUtil.dp2px(activity, 12f);
        params.setMargins(0, DensityUtil.dp2px(activity, 12f), right, 0);
        if (rootLayout != null)
            rootLayout.addView(closeButton, params);
    }

    /**
     * Also refreshes the closeType field from the ad info as a side effect.
     */
    public final boolean isCloseTypeSkip() {
        if (skipTime != 0) {
            return false; //`skipTime` overrides `closeType`
        }
        closeType = adInfo.getCloseType();
        return closeType == 1;
    }


    public final void pauseVideo(int action) {
        if (videoView == null) {
            return;
        }
        // Does nothing once closeEnabled is false; otherwise stops the ticker and records the
        // position in seconds.
        if (videoView != null && closeEnabled) {
            videoView.pause();
            stopProgressTicker();
            pausedSeconds = getCurrentSeconds();
        }
    }

    /**
     * 给奖励
     * */

    public void rewardVerify() {
        // Sets the flag before notifying, so only the first call reaches notifyReward.
        if (rewardVerified) return;

        rewardVerified = true;
        notifyReward(true);
    }

    public final void notifyReward(boolean success) {
        try {
            // Listener exceptions are logged and not rethrown, so the ticker run that triggered
            // the reward carries on.
            adSession.getListener().onRewardVerify(success);
        }
        catch (Throwable ex) {
            AdLog.printStackTrace(ex);
        }
    }

    public final void markCompleted() {
        // closeRequested tells stopAd not to send the skip tracker for a video that played to the
        // end.
        closeRequested = true;
        adSession.getListener().onVideoComplete();
    }

    public final void closeActivity() {
        try {
            // Slides the root down by its measured height over 100 ms and finishes the Activity
            // when the animation ends; withEndAction needs API 16, so older versions or a missing
            // root finish at once.
            ActivityHelper.onFinish(activity);
            ViewPropertyAnimator animator = null;
            if(rootLayout != null)
            {
                rootLayout.setTranslationY(0);
                animator = rootLayout.animate().setDuration(100).translationY(rootLayout.getMeasuredHeight());
            }

            if (DeviceInfo.getInstance(appContext).getSdkVersion() >= 16 && animator != null) {
                animator.withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if(activity != null)
                            activity.finish();
                    }
                });
            } else if(activity != null){
                activity.finish();
            }
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public final void applyOrientation() {
        ActivityHelper.prepare(activity);
        // Orientation is locked only when the reported SDK level is above 26; any value other than
        // the two known strings leaves the requested orientation unchanged.
        if (DeviceInfo.getInstance(appContext).getSdkVersion() > 26) {
            if (orientation.equals("portrait")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("landscape")) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public boolean closeRequested = false;

    public final void showContinueDialog() {
        // Relies on addCloseButton having created the dialog.
        continueDialog.show();
    }

    public final boolean isVideoAllowed() {
        // Returns true unconditionally, so progressTicker's close-button check depends only on
        // rewardGranted and skipTime.
        return true;
    }

    public final void resumeIfAllowed() {
        if (videoView == null) return;
        // Stays paused while the continue dialog is up, so returning to the app does not play
        // video behind it.
        if (continueDialog != null && continueDialog.isShowing()) {
            return;
        }
        // closeEnabled false means the end cover or a failure state, where nothing is resumed.
        if (videoView != null && closeEnabled) {
            resumeVideo();
        }
    }

    public final void initLayout() {
        // Needs a non-null activity and adSession. Builds the black root sized by
        // createScreenLayoutParams, then copies close type, video URL and session id from the
        // session's ad info.
        appContext = activity.getApplicationContext();
        rootLayout = new RelativeLayout(activity);
        rootLayout.removeAllViews();
        rootLayout.setLayoutParams(createScreenLayoutParams());
        rootLayout.setBackgroundColor(android.graphics.Color.BLACK);
        RelativeLayout videoContainer = new RelativeLayout(activity);
        videoContainer.setLayoutParams(rootLayout.getLayoutParams());
        videoContainer.setBackgroundColor(android.graphics.Color.BLACK);
        rootLayout.addView(videoContainer);
        adInfo = adSession.getAdInstanceInfo();
        closeType = adInfo.getCloseType();
        videoUrl = adInfo.getVideoUrl();
        sessionId = adSession.getSessionId();
        try {
            JSONObject json = adInfo.getOriginJsonObject();
            if (json != null) {

                //收集视频原本跳过时间
                if (json.has("skiptime")) {
                    // has() is checked first so a missing key keeps the current skipTime; optInt
                    // also falls back to it when the value is not a number.
                    skipTime = json.optInt("skiptime", skipTime);
                }
                if (json.has("rs_id")) {
                    rsId = json.optInt("rs_id", 0);
                }
            }
        }
        catch (Throwable e) {
            AdLog.printStackTrace(e);
        }
    }

    public final void startRendering() {
        AdLog.debug(TAG, "startRender");
        // With no video URL nothing is built and the Activity closes; exceptions while building
        // are logged and leave whatever views were already added.
        if (!TextUtils.isEmpty(videoUrl)) {
            try {
                //增加视频控件
                createVideoView();
                //增加logo标签
                addAdLogo();
            }
            catch (Exception e) {
                AdLog.debug(TAG, "addVideoView exception:" + e.getMessage());
            }
        }
        else {
            closeActivity();
        }
    }

    public final RelativeLayout.LayoutParams createScreenLayoutParams() {
        int width = 0;
        int height = 0;
        // Landscape swaps the screen's width and height, so a screen reporting 1080 by 2340 gives
        // 2340 by 1080; any other orientation value leaves both at 0.
        if (orientation.equals("portrait")) {
            width = DensityUtil.getScreenWidth(activity);
            height = DensityUtil.getScreenHeight(activity);
        } else if (orientation.equals("landscape")) {
            width = DensityUtil.getScreenHeight(activity);
            height = DensityUtil.getScreenWidth(activity);
        }

        return new RelativeLayout.LayoutParams(width, height);
    }

    public final void waitForLayout() {
        if (rootLayout == null) return;
        // The listener removes itself on the first pre-draw, so the slide-in plays once, after
        // measurement has given rootLayout its height.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                rootLayout.startAnimation(createSlideAnimation(rootLayout));
                return true;
            }
        });
    }

    /**
     * 播放视频倒计时控件
     * */
    public final void addCountdownView() {
        // Both styles take the id that the mute button's RIGHT_OF rule references; exceptions are
        // caught without logging, and if countdownView stays null startProgressTicker posts
        // nothing.
        try {
            if (useRewardCountdown) {
                countdownView = CountdownViewFactory.createTextCountdown(activity,
                        new CountdownViewFactory.Config()
                                .setStyle(CountdownView.Style.TEXT)
                                .setTextColor(Color.WHITE)
                                .setTextSize(14f)
                                .setBackgroundColor(Color.parseColor("#333333"))
                                .setBackgroundAlpha(0.25f)
                                .setCornerRadiusRatio(0.5f)
                );
                countdownView.setId(0x000003f0);

                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dp2px(activity, 30f));
                // Sits left of the close button (id 1001) in the top bar.
                layout.addRule(RelativeLayout.LEFT_OF, 1001);
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                int right = DensityUtil.dp2px(activity, 12f);
                layout.setMargins(0, DensityUtil.dp2px(activity, 12f), right, 0);
                if (rootLayout != null) {
                    rootLayout.addView(countdownView, layout);
                }
            }
            else {
                countdownView = CountdownViewFactory.createCircleCountdown(activity,
                        new CountdownViewFactory.Config()
                                .setStyle(CountdownView.Style.CIRCLE)
                                .setProgressColor(Color.WHITE)
                                .setProgressWidth(DensityUtil.dp2px(activity, 2f))
                                .setTrackColor(0xFF8A8A8A)
                                .setTrackWidth(DensityUtil.dp2px(activity, 2f))
                                .setTextColor(Color.WHITE)
                                .setTextSize(14f)
                                .setBackgroundColor(Color.BLACK)
                                .setBackgroundAlpha(0.5f));
                countdownView.setId(0x000003f0);

                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(DensityUtil.dp2px(activity, 30f), DensityUtil.dp2px(activity, 30f));
                layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layout.setMargins(DensityUtil.dp2px(activity, 12f), DensityUtil.dp2px(activity, 12f), 0, 0);
                if (rootLayout != null) {
                    rootLayout.addView(countdownView, layout);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    public final void addBottomCard() {
        try {
            // Reuses an existing card by making it visible again; otherwise the ad's origin JSON
            // and rootLayout must exist before anything is built.
            if (bottomCard != null) {
                bottomCard.setVisibility(View.VISIBLE);
                return;
            }

            if (adInfo.getOriginJsonObject() == null) return;

            //layout
            if (rootLayout == null) return;

            bottomCard = new RoundedLayout(appContext,
                    new float[]{12f,12f,12f,12f,12f,12f,12f,12f},
                            "#F3F1F1");
            // Id 1007 anchors the ad logo placed by addAdLogo, which sits above this card.
            bottomCard.setId(1007);
            bottomCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDownloadNotice(8);
                }
            });

            //icon
            ImageView icon = new RoundedImageFactory()
                    .create(appContext,
                            new float[]{12f,12f,12f,12f,12f,12f,12f,12f},
                            "#F3F1F1");
            icon.setId(1002);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            //icon url
            String iconUrl = adInfo.getIconUrl();
            // Icon source order: the icon URL, else the main picture URL, else a bundled fallback
            // drawable.
            if (TextUtils.isEmpty(iconUrl)) {
                String picUrl = adInfo.getMainPictureUrl();
                if (!TextUtils.isEmpty(picUrl)) {
                    ResourceLoader.getInstance(appContext).loadImage(icon, picUrl);

                    // Sets the alpha of a ShapeDrawable background to fully opaque.
                    Drawable iconDrawable = icon.getBackground();
                    if (iconDrawable instanceof ShapeDrawable) {
                        ((ShapeDrawable) iconDrawable).getPaint().setAlpha(0xff);
                    }
                }
                else {
                    icon.setImageResource(R.drawable.bd_ic_fallback);
                }
            }
            else {
                ResourceLoader.getInstance(appContext).loadImage(icon, iconUrl);
            }

            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(appContext, 62f),
                    DensityUtil.dp2px(appContext, 62f)

            );
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
            int margin = DensityUtil.dp2px(appContext, 10f);
            iconParams.setMargins(margin, margin,margin,margin);
            bottomCard.addView(icon, iconParams);

            //install button
            ActionButton installButton = new ActionButton(appContext);
            installButton.setId(1003);

            installButton.setTextSize(DensityUtil.dp2px(appContext, 12f));
            installButton.setTextColor(Color.WHITE);
            installButton.setCornerRadius(DensityUtil.dp2px(appContext, 14f));
            installButton.setForegroundColor(Color.parseColor("#3183FA"));
            installButton.setBackgroundColor(Color.parseColor("#3183FA"));
            installButton.setTypeFace(Typeface.defaultFromStyle(Typeface.BOLD));

            //text
            installButton.setText(appContext.getResources().getString(R.string.galvizo_install_btn));

            RelativeLayout.LayoutParams installButtonParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(appContext, 57f),
                    DensityUtil.dp2px(appContext, 28f)
            );
            installButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            installButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
            installButtonParams.setMargins(margin,0,margin,0);
            bottomCard.addView(installButton, installButtonParams);

            //title
            TextView title = new TextView(appContext);
            title.setId(1004);
            title.setTextSize(14f);
            title.setTextColor(Color.BLACK);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setText(resolveAdName(adInfo));
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(appContext, 160f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            titleParams.addRule(RelativeLayout.LEFT_OF,
                    installButton.getId());
            titleParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            titleParams.setMargins(0, DensityUtil.dp2px(appContext, 10f), 0, DensityUtil.dp2px(appContext, 4f));


            bottomCard.addView(title, titleParams);

            //rating | textView
            View ratingView = createInfoView(appContext, adInfo);

            RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(
                    DensityUtil.dp2px(appContext, 160f),
                    DensityUtil.dp2px(appContext, 38f)
            );
            // Title and info view sit between the icon (1002) and the install button (1003), and
            // the info view also sits below the title (1004).
            ratingParams.addRule(RelativeLayout.LEFT_OF, installButton.getId());
            ratingParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            ratingParams.addRule(RelativeLayout.BELOW, title.getId());
            bottomCard.addView(ratingView, ratingParams);

            // The card is 336 by 80 dp; portrait centres it at the bottom, any other orientation
            // aligns it to the bottom left, both 17 dp from the edge.
            int cardWidth = DensityUtil.dp2px(appContext, 336f);
            int cardHeight = DensityUtil.dp2px(appContext, 80f);
            RelativeLayout.LayoutParams params;
            if (orientation.equals("portrait")) {
                params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(0, 0, 0, DensityUtil.dp2px(appContext, 17f));
            } else {
                params = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(DensityUtil.dp2px(appContext, 17f), 0, 0, DensityUtil.dp2px(appContext, 17f));
            }

            rootLayout.addView(bottomCard, params);
        }
        catch (Throwable ex) {
            // A failure while building is logged, and the card may then be missing or partly
            // built.
            AdLog.error("RemoteRewardActivity", ex.getLocalizedMessage());
        }
    }

    public final View createInfoView(Context context, AdInstanceInfo adInfo) {
        // isRatingStyle returns false, so the description text view is what the card shows.
        if (isRatingStyle()) {
            RelativeLayout container = new RelativeLayout(context);
            TextView ratingView = new TextView(context);
            ratingView.setId(1006);
            ratingView.setTextSize(12);
            ratingView.setTextColor(Color.parseColor("#666666"));

            JSONObject origin = adInfo.getOriginJsonObject();
            // Rating from the ad JSON key "rating", default 4.8, rounded half up to one decimal:
            // 4.75 becomes 4.8 and 4.24 becomes 4.2.
            double rating = origin != null ? origin.optDouble(JSON_BANNER_RATING_ID, BANNER_DEFAULT_RATING) : BANNER_DEFAULT_RATING;
            final BigDecimal roundedRating = BigDecimal.valueOf(rating).setScale(1, RoundingMode.HALF_UP);
            ratingView.setText(String.valueOf(origin != null ? roundedRating.doubleValue() : BANNER_DEFAULT_RATING));

            container.addView(ratingView, new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 25f),
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            RatingBarView ratingBar = new RatingBarView(context, 5.0);
            RelativeLayout.LayoutParams ratingParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 88f), DensityUtil.dp2px(context, 16f));
            ratingParams.addRule(RelativeLayout.RIGHT_OF, ratingView.getId());
            ratingParams.setMargins(DensityUtil.dp2px(context, 1f), 0, 0, 0);
            container.addView(ratingBar, ratingParams);

            TextView commentsView = new TextView(context);
            commentsView.setTextSize(12);
            commentsView.setTextColor(Color.parseColor("#666666"));
            commentsView.setLines(1);
            commentsView.setEllipsize(TextUtils.TruncateAt.END);

            // The review count comes from AdUtils.randomInt with bounds 10000 and 990000, not from
            // the ad data.
            int comments = AdUtils.randomInt(BANNER_MIN_COMMENTS, BANNER_MAX_COMMENTS);
            commentsView.setText(comments + " reviews");

            RelativeLayout.LayoutParams commentsParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 100f), RelativeLayout.LayoutParams.WRAP_CONTENT);
            commentsParams.addRule(RelativeLayout.BELOW, ratingView.getId());
            commentsParams.setMargins(0, DensityUtil.dp2px(context, 5f), 0, 0);
            container.addView(commentsView, commentsParams);
            return container;
        } else {
            TextView textView = new TextView(context);
            textView.setTextSize(12);
            textView.setTextColor(Color.parseColor("#666666"));
            // The description is limited to two lines with an ellipsis at the end.
            textView.setLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(adInfo.getDescription());
            return textView;
        }
    }

    public final boolean isRatingStyle() {
        return false;
    }

    public final String resolveAdName(AdInstanceInfo adInfo) {
        String appName = adInfo.getAppName();
        String title = adInfo.getTitle();

        // The app name wins when non-empty; otherwise the title, which may itself be empty or
        // null.
        if (TextUtils.isEmpty(appName)) {
            return title;
        }
        else {
            return appName;
        }
    }

    /**
     * 如果播放之前遇到异常，使得无法playVideo，
     * 此时不显示endCover
     * */
    public final void showEndCover() {
        try {
            // closeEnabled is turned off first, so from here on pause and resume calls do nothing
            // and a close click stops the ad.
            closeEnabled = false;
            if (countdownView != null) {
                countdownView.setVisibility(View.INVISIBLE);
            }
            stopProgressTicker();

            endCover = new RelativeLayout(activity);
            endCover.setBackgroundColor(android.graphics.Color.BLACK);
            if (bottomCard != null) {
                bottomCard.setVisibility(View.INVISIBLE);
            }
            if (adLogoView != null) adLogoView.setVisibility(View.GONE);

            endCover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyDownloadNotice(9);
                }
            });
            String picUrl = adInfo.getMainPictureUrl();

            // The end image is added only while videoView still exists, because it reuses the
            // player's layout params; the player is hidden before the cover is laid over it.
            if (!TextUtils.isEmpty(picUrl) && videoView != null && rootLayout != null) {
                ImageView endImage = new ImageView(appContext);
                ResourceLoader.getInstance(appContext).loadImage(endImage, picUrl);
                endCover.addView(endImage, videoView.getLayoutParams());
                videoView.setVisibility(View.INVISIBLE);
                rootLayout.addView(endCover, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AdTracker.trackEndCard(adInfo);
            }

            //Stop Video
            if (videoView != null) {
                // Then the player is released and nulled, which also ends progressTicker and makes
                // getCurrentSeconds return 0.
                videoView.clearUrl();
                videoView.releasePlayer();
                videoView = null;
            }
            if (muteButton != null) muteButton.setVisibility(View.INVISIBLE);
            lastPosition = 0;
            // Adds a close button if none exists yet and brings it above the cover so it stays
            // tappable.
            if (closeButton == null) {
                addCloseButton();
            }
            if (closeButton != null) {
                closeButton.bringToFront();
            }
        }
        catch (Throwable e) {
            AdLog.printStackTrace(e);
        }
    }

    public final void applyDownloadNotice(final int clickArea) {
        if (adInfo != null) {
            final JSONObject origin = adInfo.getOriginJsonObject();
            // Only the ad JSON's notice_dl_non_wifi value, when equal to 1, is passed on as the
            // Wi-Fi-only option; without ad info nothing happens.
            startDownloadTask(origin != null && origin.optInt("notice_dl_non_wifi", 0) == 1);
        }
    }

    public final void startDownloadTask(final boolean onlyWifi) {
        // Sets the Wi-Fi option on a XAdInstanceInfoExt built from adInfo; a null report map
        // becomes an empty one before ActionHandler runs the action with adEventListener.
        AdInstanceInfo adi = new XAdInstanceInfoExt(adInfo);
        adi.setActionOnlyWifi(onlyWifi);

        HashMap<String, Object> map = buildReportParams(adSession, adInfo);
        if (map == null) {
            map = new HashMap<>();
        }
        new ActionHandler().handle(adEventListener, adi, true, map);
    }

    public AdEventListener adEventListener;

    public final HashMap buildReportParams(AdSession adSession, AdInstanceInfo adInfo) {
        return ReportParams.build(adSession, adInfo);
    }

    public RemoteRewardActivity(final AdSession adSession) {
        // adSession must be non-null, since its slot id is read below; the event listener tags its
        // source with this class name.
        this.adSession = adSession;
        adEventListener = new AdEventListener(adSession) {
            @Override
            public void initSource() {
                source = "RemoteRewardActivity";
            }
        };

        this.adSlotId = this.adSession.getAdSlotId();

    }

    @Override
    public void setActivity(Activity activity) {
        // Also hands the Activity to the session; onDestroy passes null to drop both references.
        this.activity = activity;
        if (adSession != null) {
            adSession.setActivity(activity);
        }
    }

    public final void releaseTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void reportImpressionTrackers(AdInstanceInfo adInfo) {
        if (adInfo == null) {
            return;
        }
        // Fires the third-party impression URLs, called once from the first render.
        AdTracker.sendTrackingUrls(adInfo.getThirdImpressionTrackingUrls());
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    public final void startProgressTicker() {
        // Clears every pending message on mainHandler before posting, so repeated starts never run
        // two loops; without a countdown view the ticker is not started.
        if (countdownView != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler.postDelayed(progressTicker, 0);
        }
    }

    public final void stopProgressTicker() {
        // Clears mainHandler only when a countdown view exists, since only then can the ticker
        // have been posted; the timer is cancelled either way.
        if (countdownView != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        releaseTimer();
    }

    public final void stopAd() {
        // The skip tracker fires only if the video did not complete.
        if (!closeRequested) {
            AdTracker.trackSkip(adInfo);
        }

        setFullscreen(activity,false);
        stopProgressTicker();
        delayHandler.removeCallbacksAndMessages(null);
        mVideoPlaying = false;
        HashMap params = new HashMap();
        params.put("play_scale", playProgress);
        // Replaces the ad's close trackers with an empty list, sends AdStopped with play_scale,
        // then animates the Activity closed.
        adInfo.setCloseTrackers(new ArrayList<String>());
        PlayerEvent eventArgs = new PlayerEvent("AdStopped", params);
        adSession.getListener().onAdEvent(eventArgs);
        closeActivity();
    }

    public final void addAdLogo() {
        // Placed above the bottom card (id 1007) and aligned to its left edge with a 12 dp gap;
        // the card itself is added later, at first render.
        adLogoView = getAdLogoView();

        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(RelativeLayout.ALIGN_LEFT, 1007);
        logoParams.addRule(RelativeLayout.ABOVE, 1007);
        logoParams.bottomMargin = DensityUtil.dp2px(activity, 12f);
        if (adLogoView != null && rootLayout != null) {
            rootLayout.addView(adLogoView, logoParams);
        }
    }

    public final double getCurrentSeconds() {
        if (videoView == null) return 0;
        // Converts the millisecond position to seconds: 12400 becomes 12.4.
        return videoView.getCurrentPosition() / 1000.0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before the null check, so it is true even if no Activity was attached.
        mVideoPlaying = true;
        if (activity == null) return;
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Extras set orientation, surface choice, dialog and countdown style, user id and
            // extra before applyOrientation runs; each has a default when missing.
            activity.getWindow().setFormat(PixelFormat.TRANSPARENT);
            orientation = intent.getStringExtra("orientation");
            if (TextUtils.isEmpty(orientation)) {
                orientation = "portrait";
            }
            useSurfaceView = intent.getBooleanExtra("useSurfaceView", false);

            showDialogOnSkip = intent.getBooleanExtra("showDialogOnSkip", false);

            useRewardCountdown = intent.getBooleanExtra("useRewardCountdown", false);

            userId = intent.getStringExtra("userid");
            extra = intent.getStringExtra("extra");
            applyOrientation();
        }

        initLayout();

        try {
            // Window features must be requested before setContentView, which is why this block
            // precedes the last line; failures are only logged.
            if (DeviceInfo.getInstance(activity).getSdkVersion() > 22) {
                activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        catch (Throwable e) {
            AdLog.warn("RemoteRewardActivity", "exception when requestWindowFeature");
        }

        // Views are built and the slide-in listener is registered before the root becomes the
        // content view.
        setFullscreen(activity, true);
        startRendering();
        waitForLayout();
        activity.setContentView(rootLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {

    }
}
