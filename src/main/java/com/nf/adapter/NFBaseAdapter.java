/*
 * Serves as the base for SDK adapters. It supplies empty lifecycle hooks (start, stop, resume,
 * pause, new intent, activity result, destroy, message handling) for subclasses to override, and
 * gives access to the current Activity and Application through GameEntry's activity manager. It
 * also holds debug and init flags and a JSON parameter object for subclasses.
 */
package com.nf.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson2.JSONObject;
import com.nf.entry.GameEntry;
import com.nf.util.NFString;

public class NFBaseAdapter extends VersionAdapter{

    protected boolean _isDebug;

    protected boolean isInit = false;

    protected JSONObject mParaObject;

    protected String mParameterChannel = "";

    private String mParameter = "";

    protected  void init(){

    }

    protected  void initSdk() { }


    protected void initApplication() { }

    protected void initActivity() {}

    public  Activity getActivity(){
        return GameEntry.ActivityMgr().getActivity();
    };
    public  Application getApplication() {
        return GameEntry.ActivityMgr().getApplication();
    }

    /**
     * Builds the suffix once and caches it: channel "gp" gives "_gp". Later changes to
     * mParameterChannel are not picked up, because the cached value is never empty again.
     */
    protected String getParameterChannel(){
        if(NFString.IsNullOrEmpty(mParameter)){
            mParameter = "_"+mParameterChannel;
        }
        return mParameter;
    }

    public JSONObject paraObject(){
        return mParaObject;
    }

    public  void initInternalLibraryHasExecution(){
        initActivity();
    }

    public  void onStart() {
    }

    public void onStop(){
    };

    public void onResume() {
    };
    public void onResume(Bundle bundle) {
    };

    public void handlePushData( boolean hadClick) {
    }

    public void onPause(){
    };

    public void onNewIntent(Intent intent){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }
    public  void onDestroy() {
    };

    public  void myHandleMessage(Message msg) {
    };

}
