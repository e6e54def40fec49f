/*
 * Shows a modal Android dialog built from an inflated layout and configured by the mutable
 * NFAlertBuilder, whose setters each assign one field and return the same builder. ShowCustomAlert
 * reads the builder fields when it is called. It chooses between one accept button and an
 * accept/cancel pair, and fills in button captions, falling back to string resources. It then
 * wires each button to the builder's callback and close flag. The context is used at once to build
 * the dialog, and callBackAlert is invoked on every button click, so both need to be set before
 * the call.
 */
package com.nf.view.alertWindow;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nf.cinterface.CallBackAlert;
import com.nf.common.core.R;

/**
 * Pop-up window
 */
public class NFAlertWindow {
    /**
     * The content and status of the new pop-up window can be customized
     */
    public static void ShowCustomAlert(final NFAlertBuilder nfBuilder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(nfBuilder.context);
        // Back presses and outside touches do not cancel the dialog, so it closes only through the
        // button handlers below when their close flag is true.
        builder.setCancelable(false);
        View view = LayoutInflater.from(nfBuilder.context).inflate(R.layout.nf_alert_dialog,null);
        TextView title = view.findViewById(R.id.txtTitle);
        TextView content = view.findViewById(R.id.txtContent);
        Button btnAccept = view.findViewById(R.id.btnAccept);
        Button btnAccept1 = view.findViewById(R.id.btnAccept1);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        title.setText(nfBuilder.title);
        content.setText(nfBuilder.content);
        // Exactly one of the two accept buttons ends up visible: btnAccept1 alone when onlyBtn is
        // true, otherwise btnAccept next to cancel. Both therefore get the same caption and the
        // same click behaviour.
        if (nfBuilder.onlyBtn) {
            btnCancel.setVisibility(View.GONE);
            btnAccept.setVisibility(View.GONE);
            btnAccept1.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnAccept.setVisibility(View.VISIBLE);
            btnAccept1.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty is true for both null and "", and either one falls back to the
        // resource caption.
        if (TextUtils.isEmpty(nfBuilder.cancelBtnTitle)) {
            btnCancel.setText(R.string.nf_cancel_title);
        } else {
            btnCancel.setText(nfBuilder.cancelBtnTitle);
        }
        if (TextUtils.isEmpty(nfBuilder.sureBtnTitle)) {
            btnAccept.setText(R.string.nf_sure_title);
            btnAccept1.setText(R.string.nf_sure_title);
        } else {
            btnAccept.setText(nfBuilder.sureBtnTitle);
            btnAccept1.setText(nfBuilder.sureBtnTitle);
        }
        Dialog dialog = builder.create();
        dialog.show();
        // The inflated view is installed as the window's content after show(), not passed through
        // the AlertDialog builder.
        dialog.getWindow().setContentView(view);
        // The callback runs before the optional dismiss, so with sureClose false the dialog stays
        // open after onClickSure returns.
        btnAccept.setOnClickListener(v->{
            nfBuilder.callBackAlert.onClickSure();
            if (nfBuilder.sureClose) {
                dialog.dismiss();
            }
        });
        btnAccept1.setOnClickListener(v->{
            nfBuilder.callBackAlert.onClickSure();
            if (nfBuilder.sureClose) {
                dialog.dismiss();
            }
        });
        // Follows the same order as the accept buttons: onClickCancel first, then a dismiss only
        // if cancelClose is true.
        btnCancel.setOnClickListener(v->{
            nfBuilder.callBackAlert.onClickCancel();
            if (nfBuilder.cancelClose) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The setters take boxed Boolean values and unbox them into primitive fields, so passing null
     * to onlyBtn, cancelClose or sureClose throws a NullPointerException.
     */
    public static class NFAlertBuilder {
        public boolean onlyBtn = false; // Whether to display only one button Accept button
        public boolean sureClose = true; // Whether to close the pop-up window by clicking the accept button
        public boolean cancelClose = true; // Whether to close the pop-up window by clicking Cancel
        public String title; // Title of the dialog box
        public String cancelBtnTitle; // Cancel the button caption
        public String sureBtnTitle; // The caption of the confirm button
        public String content; // Dialog box text content
        public CallBackAlert callBackAlert; // Dialog box callback
        public Context context;

        public NFAlertBuilder onlyBtn(Boolean onlyBtn) {
            this.onlyBtn = onlyBtn;
            return this;
        }
        public NFAlertBuilder cancelClose(Boolean closeWhenCancel) {
            this.cancelClose = closeWhenCancel;
            return this;
        }
        public NFAlertBuilder sureClose(Boolean closeWhenSure) {
            this.sureClose = closeWhenSure;
            return this;
        }
        public NFAlertBuilder callBackAlert(CallBackAlert callBackAlert) {
            this.callBackAlert = callBackAlert;
            return this;
        }
        public NFAlertBuilder cancelBtnTitle(String title) {
            this.cancelBtnTitle = title;
            return this;
        }
        public NFAlertBuilder content(String content) {
            this.content = content;
            return this;
        }
        public NFAlertBuilder context(Context ctx) {
            this.context = ctx;
            return this;
        }
        public NFAlertBuilder sureBtnTitle(String title) {
            this.sureBtnTitle = title;
            return this;
        }
        public NFAlertBuilder title(String title) {
            this.title = title;
            return this;
        }
    }
}
