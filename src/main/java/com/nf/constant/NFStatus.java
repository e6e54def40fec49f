package com.nf.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The groups reuse the same small integers. YES, Ad_AutoInit and NF_Ready are all 1, so a code
 * means something only within its own group.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NFStatus {
    /**
     * SDK事件状态类型
     */
    int YES = 1;
    int NO = 0;

    // Ad玩法类型
    int Ad_ManualLoad = 0; // 手动加载策略
    int Ad_AutoInit = 1; // 自动加载策略
    int Ad_ShowLoad = 2; // 展现时加载
    int Ad_ShowLoading = 3; // 展现时加载状态


    /**
     * 辅助提示状态类型
     */
    //0未准备 ， 1准备
    int NF_None = 0;
    int NF_Ready = 1;

    int NF_Show = 2;

    int NF_Close = 3; // 关闭 包含取消

    int NF_Failed = 4;

    int NF_Sure = 5; // 确定

}
