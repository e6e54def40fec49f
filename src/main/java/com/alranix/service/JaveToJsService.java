/*
 * Forwards Android-side events (ad rewards, ad status, product and subscription details, payment
 * results, resume and pause) to the JavaScript engine as calls on PlatformMgr. Each callback
 * method packs its arguments into one string, often joined with '#', and hands it to JniJavaToJs.
 * That method escapes the string and queues a script evaluation on the GL thread. A single shared
 * instance holds the activity, so Init must run before any callback.
 */
package com.alranix.service;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JaveToJsService {

    private Cocos2dxActivity appActivity = null;
    private static JaveToJsService instance = null;


    public static JaveToJsService getInstance() {
        if(instance == null){
            instance = new JaveToJsService();
        }
        return instance;
    }

    /**
     * Without this, appActivity stays null and the first callback throws at runOnGLThread.
     */
    public void Init(Cocos2dxActivity activity){
        appActivity = activity;
    }

    public void JniJavaToJs(final String funcName, final String param){
        Log.i("JaveToJsService", "JniJavaToJs");
        // Escape the value so it stays inside the JS string literal
        final String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r");
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // A null param formats as the text null, so JS receives the string "null".
                String js = String.format("PlatformMgr.%s(\"%s\");", funcName, safeParam);
                Log.i("JaveToJsService",js);
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }


    //广告看完回调
    public void OnVideoAdReward(int type,int adValue, String mediaUnitID, String placementID, String networkFirmID, String errorMessage ){
        // Example: type 1, adValue 5, ids u, p and n, and no error message give 1#5#u#p#n#null.
        JniJavaToJs("OnVideoAdReward",String.format("%d#%d#%s#%s#%s#%s",type, adValue, mediaUnitID, placementID, networkFirmID, errorMessage));
    }

    //广告状态监听
    public void AdStatusListen(int type,int adValue, String mediaUnitID, String placementID, String networkFirmID, String errorMessage ){
        JniJavaToJs("AdStatusListen",String.format("%d#%d#%s#%s#%s#%s",type, adValue, mediaUnitID, placementID, networkFirmID, errorMessage));
    }

    //商品查询回调
    public void SendSkuDetails(String value){
        JniJavaToJs("OnSkuDetails", value);
    }
    public void SendSkuSubsDetails(String value){
        JniJavaToJs("OnSkuSubsDetails", value);
    }

    //支付状态回调
    public void OnPayResult(String signData, String productId, int paySuccess, String msg){
        JniJavaToJs("OnPayCallBack",String.format("%s#%s#%d#%s", signData, productId, paySuccess, msg));
    }

    public void OnPayFail(){
        // Failure reuses the payment callback with an empty string.
        JniJavaToJs("OnPayCallBack","");
    }

    //订阅信息回调
    public void OnPaySubInfo(String signData){
        JniJavaToJs("OnPaySubInfo",signData);
    }

    public  void onResume() {
        JniJavaToJs("onResume","");
    }

    public  void onPause() {
        JniJavaToJs("onPause","");
    }


}
