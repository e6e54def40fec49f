/*
 * Holds an internal dialog key; lacking @Retention, the annotation keeps default class retention.
 */
package com.nf.constant;

public @interface NFConstant {
    // --------------------------
    // 内部
    // --------------------------
    String TermsPrivacyDialog = "TermsPrivacyDialog";
}
