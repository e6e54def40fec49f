/*
 * Holds per-ad request settings mapped by fastjson2: a delay, a request count, and separate test,
 * other and production value strings.
 */
package com.nf.ad.data;

import com.alibaba.fastjson2.annotation.JSONField;

public class NFAdParamUnit {
    @JSONField(name = "Delay")//广告延时
    public double Delay;
    @JSONField(name = "Requests")//广告请求次数
    public int Requests;
    @JSONField(name = "TestValue")//测试value
    public String TestValue;
    @JSONField(name = "OtherValue")//其他value
    public String OtherValue;
    @JSONField(name = "Value")//正式value
    public String Value;
}
