/*
 * Static helpers that turn an event and its fields into an NFBundle, pass it to the registered FB
 * adapter's onEvent, then recycle the bundle. If no adapter is registered the event is dropped,
 * but the bundle is still recycled.
 */
package com.nf.analytics;

import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.NFBundle;
import com.nf.util.NFString;

public class NFAnalytics {
    /**
     * Passes -1, so no error field is added.
     */
    public static void Analytics_Initialization(String event, String value, String Des)
    {
        Analytics(event, value,Des, -1);
    }

    /**
     *
     * @param event  事件
     * @param value  事件结果
     * @param Des    描述
     * @param error  错误代码
     */
    public static void Analytics(String event, String value, String Des, int error)
    {
        // value is stored under d_str_name, and the event name travels on the bundle itself.
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_name, value);
        bundle.mEventName = event;

        // Adds value joined to Des with an underscore; for example, "ok" and "net" become
        // "ok_net".
        if (!NFString.IsNullOrEmpty(Des)) {
            bundle.putBundle(ParamValues.d_str_value, value + "_"+ Des);
        }

        // -1 is the sentinel for no error code.
        if (error != -1) {
            bundle.putBundle(ParamValues.D_Error, Integer.toString(error));
        }

        if (GameEntry.FBBase() != null) {
            GameEntry.FBBase().onEvent(event, bundle);
        }
        // Recycled right after the hand-off, so the adapter must not keep the bundle past onEvent.
        bundle.recycle();

    }

    /**
     *
     * @param event  事件
     * @param value  事件结果
     * @param Des    描述
     * @param errorStr  错误代码
     */
    public static void Analytics(String event, String value, String Des, String errorStr)
    {
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_name, value);
        bundle.mEventName = event;

        if (!NFString.IsNullOrEmpty(Des)) {
            bundle.putBundle(ParamValues.d_str_value, value + "_"+ Des);
        }

        // Unlike the int version, the error field is added even when errorStr is empty.
        bundle.putBundle(ParamValues.D_Error, errorStr);

        if (GameEntry.FBBase() != null) {
            GameEntry.FBBase().onEvent(event, bundle);
        }
        bundle.recycle();

    }

    /**
     *  添加AD 打点，其中placeId、platform、错误码和value 字段为可选
     */
    public static void Analytics(String event,
                                 String ad_type,   // 打点类型
                                 String name,      //打点名称
                                 String placeId,   //广播位id
                                 String adPlatform, //平台名称
                                 String error_code,  //错误码
                                 String value    //内容
    )
    {
        // Here name, not value, fills d_str_name, and ad_type is always added. placeId, platform,
        // error code and value are added only when non-empty, with value under the literal key
        // "value".
        NFBundle bundle = NFBundle.Create(ParamValues.d_str_name, name);
        bundle.mEventName = event; //打点的事件


        bundle.putBundle(ParamValues.d_str_type, ad_type);

        if (!NFString.IsNullOrEmpty(placeId)) {
            bundle.putBundle(ParamValues.d_str_value, placeId);
        }

        if (!NFString.IsNullOrEmpty(adPlatform)) {
            bundle.putBundle(ParamValues.Platform, adPlatform);
        }

        if (!NFString.IsNullOrEmpty(error_code)) {
            bundle.putBundle(ParamValues.D_Error,error_code );
        }

        if (!NFString.IsNullOrEmpty(value)) {
            bundle.putBundle("value", value);
        }


        if (GameEntry.FBBase() != null) {
            GameEntry.FBBase().onEvent(event, bundle);
        }
        bundle.recycle();

    }

}
