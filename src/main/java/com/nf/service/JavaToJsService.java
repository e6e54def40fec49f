/*
 * Forwards native events to the Cocos2d-x JavaScript side by building a one-line script and
 * running it through Cocos2dxJavascriptJavaBridge.evalString on the GL thread. One process-wide
 * instance holds the activity set by Init, and until Init runs every call only logs an error and
 * the event is lost. Most event methods format their payload into one string and hand it to
 * JniJavaToJs, which calls a PlatformMgr function with the payload escaped into a double-quoted
 * literal. The three-argument form targets any named object, and JniJavaToJsWithArgs splices in
 * raw argument text.
 */
package com.nf.service;

import com.nf.ad.data.AdInfo;
import com.nf.util.debug.NFDebug;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JavaToJsService
{
    /**
     * Created lazily on the first getInstance call, without locking.
     */
    private static JavaToJsService instance;
    private Cocos2dxActivity appActivity = null;

    public static JavaToJsService getInstance()
    {
        if (instance == null)
            instance = new JavaToJsService();

        return instance;
    }

    public void JniJavaToJs(final String funcName, final String param)
    {
        NFDebug.LogD("JavaToJsService", "JniJavaToJs");
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An empty param builds PlatformMgr.onResume(""); and a pay result builds
                    // PlatformMgr.OnPayCallBack("a#b#0#c");.
                    String script = String.format("PlatformMgr.%s(\"%s\");",
                            funcName,
                            escapeJsString(param));
                    NFDebug.LogD("JavaToJsService", script);
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("JniJavaToJs this.appActivity is null"));
    }

    public void JniJavaToJsWithArgs(final String funcName, final String param)
    {
        NFDebug.LogD("JavaToJsService", "JniJavaToJsWithArgs");
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The param is inserted unescaped, so it must already be valid JavaScript
                    // argument text: "1, 'x'" yields PlatformMgr.f(1, 'x');.
                    String script = String.format("PlatformMgr.%s(%s);",
                            funcName,
                            param);
                    NFDebug.LogD("JavaToJsService", script);
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("JniJavaToJs this.appActivity is null"));
    }

    /**
     * 激励视频回调
     */
    public void OnVideoAdReward(AdInfo adInfo)
    {
        // The payload is built on the calling thread. The posted task then calls JniJavaToJs,
        // which posts again, so the script runs on a later GL-thread turn.
        final String param = adInfo.toJSString();
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    JniJavaToJs("OnVideoAdReward", param);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("OnVideoAdReward this.appActivity is null"));
    }

    /**
     * 激励视频回调 - 旧方法
     */
    @Deprecated
    public void OnVideoAdReward(int bNeedReward, int rewardType, final String describe, final String param0, final String param2, final String param3)
    {

        // 参数含义请和JS端约定
        final String param = String.format("%d#%d#%s#%s#%s#%s",
                bNeedReward,
                rewardType,
                describe,
                param0,
                param2,
                param3);

        // Fields are joined with #, so 1, 2, "a", "b", "c", "d" gives "1#2#a#b#c#d". A null string
        // prints as "null", and a # inside a field is not escaped.
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    JniJavaToJs("OnVideoAdReward", param);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("OnVideoAdReward this.appActivity is null"));
    }

    /**
     * 广告监听
     */
    public void AdStatusListen(AdInfo adInfo)
    {
        final String param = adInfo.toJSString();
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    JniJavaToJs("AdStatusListen", param);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("OnVideoAdReward old this.appActivity is null"));
    }

    /**
     * 广告监听
     */
    public void AdStatusListen(int state, int type, final String describe, final String param0, final String param2, final String param3)
    {
        // 参数含义请和JS端约定
        final String param = String.format("%d#%d#%s#%s#%s#%s",
                state,
                type,
                describe,
                param0,
                param2,
                param3);

        // Uses the same #-joined layout as the legacy reward payload, with state and type first.
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    JniJavaToJs("AdStatusListen", param);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("AdStatusListen this.appActivity is null"));
    }

    /**
     * 获取商品信息
     */
    public void SendSkuDetails(final String param)
    {
        // The param is escaped, so JSON text arrives in JavaScript as one string literal.
        JniJavaToJs("OnSkuDetails", param);
    }

    /**
     * 获取订阅商品信息
     */
    public void SendSkuSubsDetails(final String param)
    {
        JniJavaToJs("OnSkuSubsDetails", param);
    }

    /**
     * 支付回调
     */
    public void OnPayResult(String orderId, String productId, int responseCode, String payType)
    {
        // 参数含义请和JS端约定
        String param = String.format("%s#%s#%d#%s", orderId, productId, responseCode, payType);
        // orderId "o1", productId "p1", code 0 and payType "t" give "o1#p1#0#t", which reaches
        // JavaScript as PlatformMgr.OnPayCallBack("o1#p1#0#t");.
        JniJavaToJs("OnPayCallBack", param);
    }

    public void OnPayFail()
    {
        // Calls the same OnPayCallBack function as OnPayResult, but with an empty payload.
        JniJavaToJs("OnPayCallBack", "");
    }

    /**
     * 支付查询成功回调订阅的信息
     */
    public void OnPaySubInfo(String param)
    {
        JniJavaToJs("OnPaySubInfo", param);
    }

    /**
     * 切到前台回调
     */
    public void onResume()
    {
        this.JniJavaToJs("onResume", "");
    }

    /**
     * 切到后台回调
     */
    public void onPause()
    {
        this.JniJavaToJs("onPause", "");
    }

    public void JniJavaToJs(final String className, final String funcName, final String param)
    {
        NFDebug.LogD("JavaToJsService", "JniJavaToJs");
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // enterForeground builds NFPlatformMgr.EnterForeground(""); here.
                    String script = String.format("%s.%s(\"%s\");",
                            className,
                            funcName,
                            escapeJsString(param));
                    NFDebug.LogD("JavaToJsService", script);
                    Cocos2dxJavascriptJavaBridge.evalString(script);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("JniJavaToJs 2 this.appActivity is null"));
    }

    public void enterForeground()
    {
        if (appActivity != null)
            appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // As in OnVideoAdReward, this post plus the one inside JniJavaToJs delays the
                    // script by one more GL-thread turn.
                    JniJavaToJs("NFPlatformMgr", "EnterForeground", "");
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("enterForeground this.appActivity is null"));
    }

    public void simulateBackgroundAction(final String action)
    {
        if (appActivity != null)
            this.appActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The action text is escaped and passed as a string, as in
                    // NFPlatformMgr.SimulateBackgroundAction("2");.
                    JniJavaToJs("NFPlatformMgr", "SimulateBackgroundAction", action);
                }
            });
        else
            NFDebug.LogE("nf_common", new Exception("SimulateBackgroundAction this.appActivity is null"));
    }

    public void Init(Cocos2dxActivity activity)
    {
        // Must run before any event method. Calling it again points later calls at the new
        // activity.
        appActivity = activity;
    }

    private static String escapeJsString(String value)
    {
        // A null value becomes the text null, so the script receives the string "null" rather than
        // a JavaScript null.
        if (value == null)
            return String.valueOf(value);

        // Sixteen spare chars cover a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // Escaping single quotes as well lets the result also sit inside a single-quoted
                // literal.
                case '\'':
                    sb.append("\\'");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20 || c == 0x2028 || c == 0x2029)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
