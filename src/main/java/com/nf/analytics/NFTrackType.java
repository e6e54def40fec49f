package com.nf.analytics;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 这里是一个统一的注解基类
 */
@IntDef(flag = false, value = {
        NFTrackType.FB
        , NFTrackType.SS
        , NFTrackType.DT
        , NFTrackType.AF
        , NFTrackType.TD
        , NFTrackType.BP
        , NFTrackType.FB_SS_DT
})
@Retention(RetentionPolicy.SOURCE)
public @interface NFTrackType {
    //1 FB
    int FB = 1;

    //2 神手
    int SS = 2;

    //3 抖TOP
    int DT = 3;

    //4 AF
    int AF = 4;

    //5 TD
    int TD = 5;

    //6 BP
    int BP = 6;

    //7 FB_SS_DT
    int FB_SS_DT = 7;
}
