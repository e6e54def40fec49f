/*
 * Shows an overlay over the activity manager's current activity. Two tappable texts open the
 * terms-of-service and privacy-policy URLs, read from config keys, through a view intent. Accept
 * stores a "TermsPrivacyDialog" flag in settings, removes the overlay and calls the callback with
 * a null argument. Every call inflates and attaches a new overlay, and this method does not check
 * the stored flag.
 */
package com.nf.view.privacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nf.cinterface.CallBackObj;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.util.NFSetting;
import com.nf.util.debug.NFDebug;

public class TermsPrivacyDialog {
    /**
     * The accept lambda reads this field when clicked, not when it is created, so it removes
     * whichever overlay the latest call stored.
     */
    FrameLayout mDialogView;

    public TermsPrivacyDialog() {
    }

    public void showPrivacy(CallBackObj callBack) {
        try {
            // The activity comes from the activity manager rather than a parameter, and the link
            // lambdas capture it.
            Activity activity = GameEntry.ActivityMgr().getActivity();
            this.mDialogView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.nf_terms_privacy, null);
            ColorDrawable colorDrawable = new ColorDrawable(Color.argb(140, 0, 0, 0));
            this.mDialogView.setBackground(colorDrawable);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            activity.addContentView(this.mDialogView, layoutParams);
            TextView termsOfServiceText = this.mDialogView.findViewById(R.id.nf_terms_of_service);
            termsOfServiceText.setOnClickListener((v) -> {
                // An ACTION_VIEW intent with the configured URL lets the system choose which app
                // opens the page outside this activity.
                Uri uri = Uri.parse(GameEntry.ConfigService().getOtherString("lib_subscribe_url"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            });
            TextView privacyPolicyText = this.mDialogView.findViewById(R.id.nf_privacy_policy);
            privacyPolicyText.setOnClickListener((v) -> {
                Uri uri = Uri.parse(GameEntry.ConfigService().getOtherString("lib_privacy_policy"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            });
            Button btnAccept = this.mDialogView.findViewById(R.id.btnAccept);
            btnAccept.setOnClickListener((v) -> {
                try {
                    // Storing the flag first keeps the acceptance even if removing the view
                    // throws.
                    NFSetting.SetBool("TermsPrivacyDialog", true);
                    ((ViewGroup) this.mDialogView.getParent()).removeView(this.mDialogView);
                    // The callback carries no result and is called with null only after the
                    // overlay is removed.
                    if (callBack != null) {
                        callBack.onCallBack(null);
                    }

                } catch (Exception e) {
                    NFDebug.LogE("nf_common", e);
                }

            });
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        }

    }
}
