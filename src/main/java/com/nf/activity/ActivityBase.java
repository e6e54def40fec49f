/*
 * Base game activity that hands its lifecycle to the shared ActivityMgr from GameEntry and
 * registers the AndroidX result launchers that other services use. onCreate must run first: it
 * initialises GameEntry, passes ActivityMgr two callbacks (handler messages to myHandleMessage,
 * return-from-background to onResume2), and gives the media-picker, permission and generic result
 * launchers to the share, permission and activity managers. Each later lifecycle method calls
 * super and then the ActivityMgr method of the same name. Results arrive on two paths: the old
 * request-code onActivityResult and the launcher callback myOnActivityResult.
 */
package com.nf.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.nf.cinterface.CBMessage;
import com.nf.cinterface.CallBackObj;
import com.nf.entry.GameEntry;
import com.nf.util.NFFactory;
import com.nf.util.debug.NFDebug;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ActivityBase extends ComponentActivity {

    /**
     * Created as a field initializer because AndroidX only accepts registerForActivityResult
     * before the activity is started; the picked Uri, which may be null if nothing was chosen,
     * goes to the share callback when one is set.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> mPickerMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (GameEntry.Share().getShareCallBack() != null) {
            GameEntry.Share().getShareCallBack().onCallBack(uri);
        }
    });

    /**
     * Reflection handle looked up on first use by enterForeground and cached, so the lookup runs
     * at most once while it succeeds.
     */
    Method mEnterForeground = null;
    String classNameUnitySendMessage = "com.nf.service.PushMessageToUnity";
    String staticMethodName_EnterForeground = "EnterForeground";


    //替代旧的Activity注册声明 StartActivityForResult
    private ActivityResultLauncher<Intent> activityResultLauncher;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GameEntry must be initialised before ActivityMgr and the other services below are
        // fetched from it.
        GameEntry.init();

        // The first callback receives Handler messages ActivityMgr does not handle itself; the
        // second fires from ActivityMgr.enterBackground when the app comes back from background.
        GameEntry.ActivityMgr().onCreate(this, new CBMessage() {
            @Override
            public void onCallBack(Message message) {
                myHandleMessage(message);
            }
        }, new CallBackObj() {
            @Override
            public void onCallBack(Object obj) {
                onResume2();
            }
        });

        GameEntry.Share().setPickerMedia(mPickerMedia);

        // Register ActivityResult handler
        ActivityResultLauncher requestMultiplePermissions = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            GameEntry.Permission().setCallBackObj(result);
        });

        GameEntry.Permission().setRequestMultiplePermissions(requestMultiplePermissions);


        //替代旧的Activity注册声明 StartActivityForResult
        activityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::myOnActivityResult);

        GameEntry.ActivityMgr().setActivityResultLauncher(activityResultLauncher);
    }

    public void renderView() {
        GameEntry.ActivityMgr().renderView();
    }


    /**
     * Hook for subclasses; receives the handler messages that fall through ActivityMgr's switch.
     */
    public void myHandleMessage(Message message) {
        NFDebug.LogD("myHandleMessage");
    }

    protected void onStart() {
        super.onStart();

        GameEntry.ActivityMgr().onStart(); //统一调用

    }

    protected void onResume() {
        super.onResume();
        GameEntry.ActivityMgr().onResume();//统一调用
    }

    /**
     * Runs on return from background via ActivityMgr's resume callback.
     */
    protected void onResume2() {
        enterForeground();
    }

    protected void onPause() {
        super.onPause();
        GameEntry.ActivityMgr().onPause(); //统一调用
    }

    protected void onStop() {
        super.onStop();
        GameEntry.ActivityMgr().onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameEntry.ActivityMgr().onNewIntent(intent);
    }

    public void testAction(String testName, String inputDes) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only DUKPAY and Play in-app update results are forwarded from the old request-code path
        // (the update flow is started for a result with UPDATE_REQUEST_CODE). Results with any
        // other request code end here.
        if (requestCode == ActivityCode.DUKPAY_REQUEST_CODE || requestCode == ActivityCode.UPDATE_REQUEST_CODE) {//dukpay
            GameEntry.ActivityMgr().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only RESULT_OK results are forwarded, always with requestCode 0, because ActivityMgr picks
     * the Play Games target from the request code it stored at launch time, not from this
     * argument.
     */
    protected void myOnActivityResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            GameEntry.ActivityMgr().onActivityResult(0, result.getResultCode(), data);
        }
    }


    /**
     * ActivityMgr.onDestroy runs before super.onDestroy, so adapters are shut down while the
     * activity is still alive.
     */
    protected void onDestroy() {
        NFDebug.LogD("app onDestroy");
        GameEntry.ActivityMgr().onDestroy();
        super.onDestroy();
    }

    protected void showSplash() {
        GameEntry.ActivityMgr().showSplash();
    }

    protected void closeSplash() {
        GameEntry.ActivityMgr().closeSplash();
    }

    /**
     * Calls the static EnterForeground(String) method found by name, with an empty string; if the
     * class or method cannot be found, the call is skipped, and reflection errors are only logged.
     */
    protected void enterForeground() {
        try {
            if (mEnterForeground == null) {
                mEnterForeground = NFFactory.GetStaticMethod(classNameUnitySendMessage, staticMethodName_EnterForeground, String.class);
            }
            if (mEnterForeground != null) {
                mEnterForeground.invoke(this, "");
            }
        } catch (IllegalAccessException e) {
            NFDebug.LogE("enterForeground IllegalAccessException error =" + e.getMessage());
        } catch (InvocationTargetException e) {
            NFDebug.LogE("enterForeground InvocationTargetException error =" + e.getMessage());
        }
    }

    /**
     * Takes a View parameter so it can serve as a click handler; it acts only when both the ad
     * manager and its ad base exist, and then passes false to setInspectorButton.
     */
    public void showAdInspector(View v) {
        if (GameEntry.AdManager() != null && GameEntry.AdManager().getAdBase() != null) {
            GameEntry.AdManager().getAdBase().showAdInspector();
            GameEntry.ActivityMgr().setInspectorButton(false);
        }
    }


    protected void onStarted() {

    }


    public void showAd(final int type, final String placeId, final int px, final int py) {


    }


    private final Map<String, Boolean> mNoteInitStatus = new HashMap<>();

    /**
     * Reports whether a name was seen before and marks it as seen: the first checkInit("x")
     * returns false and stores true, so every later call with "x" returns true.
     */
    public boolean checkInit(String name) {
        if (mNoteInitStatus.containsKey(name)) {
            return Boolean.TRUE.equals(mNoteInitStatus.get(name));
        } else {
            mNoteInitStatus.put(name, true);
            return false;
        }
    }


}
