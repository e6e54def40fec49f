/*
 * Asks the Play in-app review service for review info and, once that request succeeds, launches
 * the review flow on the given activity. gotoReview creates the review manager lazily on its first
 * call, using the library's testing fake when NFDebug reports debug mode, and reuses it afterward,
 * so the mode at the first call holds for the object's life. A failed request records the
 * launch_review_fail analytics event and falls back to GooglePlayCoreMgr's market launch.
 */
package com.nf.google.review;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.nf.analytics.NFAnalytics;
import com.nf.constant.ParamValues;
import com.nf.google.GooglePlayCoreMgr;
import com.nf.util.debug.NFDebug;

public class NFReview {
    /**
     * Null until the first gotoReview call; launchReviewFlow reads it and needs it to be non-null.
     */
    ReviewManager mReviewManager;
    ReviewInfo reviewInfo;

    public void gotoReview(final Activity context) {
        try {
            if (mReviewManager == null) {
                if (NFDebug.IsDebug()) {
                    mReviewManager = new FakeReviewManager(context);
                } else {
                    mReviewManager = ReviewManagerFactory.create(context);
                }
            }
            // The request is asynchronous, so gotoReview returns before either branch of the
            // listener runs; only exceptions thrown while the request is being set up reach the
            // catch below.
            Task<ReviewInfo> request = this.mReviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        NFDebug.LogD("nf_google_play_core", "ReviewManager Connection isSuccessful");
                        // The flow must be launched with the ReviewInfo from this request, so it
                        // is stored before launchReviewFlow reads it.
                        NFReview.this.reviewInfo = task.getResult();
                        NFReview.this.launchReviewFlow(context);
                        return;
                    }
                    NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_review_fail, "", 0);
                    NFDebug.LogD("nf_google_play_core", "ReviewManager Connection failed");
                    GooglePlayCoreMgr.getInstance().launchMarket(context);
                }
            });
        } catch (ActivityNotFoundException e) {
            NFDebug.LogE("nf_google_play_core", "ReviewManager Connection failed:" + e.getMessage());
            GooglePlayCoreMgr.getInstance().launchMarket(context);
        }
    }

    private void launchReviewFlow(Activity context) {
        // Uses the reviewInfo stored by gotoReview's callback; the listener logs
        // launch_review_success whenever the launch task completes.
        this.mReviewManager.launchReviewFlow(context, this.reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                NFAnalytics.Analytics("nf_google_play_core", ParamValues.launch_review_success, "", 0);
                NFDebug.LogD("nf_google_play_core", "ReviewManager Successful");
            }
        });
    }
}
