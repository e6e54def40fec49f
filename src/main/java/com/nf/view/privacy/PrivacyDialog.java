/*
 * Shows a full-screen privacy-policy overlay on the activity, unless an acceptance flag is already
 * stored in settings. The policy text is read from an asset file as UTF-8 HTML. Cancel finishes
 * the activity. Accept stores the flag, removes the overlay, then tells the activity manager about
 * compliance and calls the caller's callback. The already-accepted path runs that same
 * compliance-then-callback sequence at once, without building any view.
 */
package com.nf.view.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nf.cinterface.CallBackAlert;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class PrivacyDialog {
    FrameLayout mDialogView;
    /**
     * Replaced on every call, and the cancel listener reads it when clicked, so cancel finishes
     * the activity from the latest call.
     */
    private Activity mActivity = null;
    TextView mTextView;

    public PrivacyDialog() {
    }

    public void showDialog(Activity activity, String assets_url, CallBackAlert callback) {
        this.mActivity = activity;
        // A stored acceptance skips the overlay entirely, so the callback runs synchronously
        // inside showDialog rather than on a later click.
        if (NFSetting.GetBool("PrivacyAccept")) {
            GameEntry.ActivityMgr().onCompliance();
            if (callback != null) {
                callback.onClickSure();
            }

        } else {
            // Inflated with a null parent, so the view's layout params come from the
            // addContentView call below.
            this.mDialogView = (FrameLayout) LayoutInflater.from(this.mActivity).inflate(R.layout.nf_custom_privacy, null);
            // An alpha of 140 out of 255 gives roughly 55% black, which dims the content behind
            // the overlay.
            ColorDrawable colorDrawable = new ColorDrawable(Color.argb(140, 0, 0, 0));
            this.mDialogView.setBackground(colorDrawable);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.mActivity.addContentView(this.mDialogView, layoutParams);
            TextView privacyTitle = this.mDialogView.findViewById(R.id.privacyTitle);
            privacyTitle.setText(R.string.nf_privacy_policy);
            this.mTextView = this.mDialogView.findViewById(R.id.privacyText);

            try {
                // The path is relative to the app's assets folder. Any open or read failure is
                // logged, and the overlay still shows without the policy text.
                InputStream inputStream = this.mActivity.getAssets().open(assets_url);
                // The buffer is sized from available() and filled by a single read call.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                String text = new String(buffer, StandardCharsets.UTF_8);
                // Flag 0 is legacy HTML mode; this two-argument fromHtml overload needs API level
                // 24 or later.
                Spanned spannedText = Html.fromHtml(text, 0);
                this.mTextView.setText(spannedText);
            } catch (Exception e) {
                NFDebug.LogE("nf_common", e);
            }

            Button btnCancel = this.mDialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Declining writes no setting, so the overlay appears again on the next
                        // showDialog call.
                        PrivacyDialog.this.mActivity.finish();
                    } catch (Exception e) {
                        NFDebug.LogE("nf_common", e);
                    }

                }
            });
            // Each accept removes its own overlay, even after a later call replaced mDialogView.
            FrameLayout dialogView = this.mDialogView;
            Button btnAccept = this.mDialogView.findViewById(R.id.btnAccept);
            btnAccept.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // The flag is stored before the view is removed, so acceptance persists
                        // even if a later step in this block throws.
                        NFSetting.SetBool("PrivacyAccept", true);
                        ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                        // Compliance is reported only after the overlay is gone, and always before
                        // the caller's callback.
                        GameEntry.ActivityMgr().onCompliance();
                        if (callback != null) {
                            callback.onClickSure();
                        }

                    } catch (Exception e) {
                        NFDebug.LogE("nf_common", e);
                    }

                }
            });
        }

    }
}
