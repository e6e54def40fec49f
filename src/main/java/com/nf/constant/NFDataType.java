/*
 * Integer tags for value types, 0 for none and 1 to 9 for each supported kind, all compile-time
 * constants.
 */
package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NFDataType {
    //数据结构类型
    int None = 0;// 空
    int Int = 1;
    int Long = 2;
    int Double = 3;

    int Bool = 4;
    int Json = 5;
    int String = 6;
    int JsonObj = 7;
    int NBundle = 8;

    int Bundle = 9;

}
