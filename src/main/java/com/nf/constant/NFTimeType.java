/*
 * Integer codes for time-window types, numbered consecutively from 100 to 103.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NFTimeType {
    int Lifelong = 100;
    int Day = 101;
    int NewUser = 102; // 新用户 指定时间内
    int EveryTotal = 103; // 每日累计

}
