/*
 * Integer condition codes as compile-time constants; None is 0, and most codes sit in the 50000
 * range grouped by hundreds.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NFConditionType {
    int None = 0;
    int Old = 400;

    int CType = 50000;
    int CGameCount = 50101;
    int CStage = 50102;
    int CTime = 50201;

    int CEcpm=50401;

    int CRoundCount = 50301;

}
