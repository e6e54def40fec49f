/*
 * Queues permission requests so that only one system permission dialog is shown at a time, and
 * answers each request with its own callback. needPermission appends a request and launches it
 * only when the queue was empty. The result may come from the launcher registered in
 * registerPermissions or be passed in through setCallBackObj; either way it goes to the head
 * entry's callback, that entry is removed, and the next entry is launched. Requests queued while
 * no launcher exists are not launched and stay queued. The class also checks a single permission
 * and opens the app's system settings page.
 */
package com.nf.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.nf.cinterface.CallBackObj;
import com.nf.util.debug.NFDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PermissionMgr {
    /**
     * Launcher for the multiple-permissions contract. It stays null until registerPermissions or
     * setRequestMultiplePermissions supplies it, and while it is null needPermission only queues.
     */
    protected ActivityResultLauncher<String[]> mRequestMultiplePermissions;

    /**
     * FIFO of pending requests. Index 0 is the request whose dialog is showing or waiting to show,
     * and it is removed only after its result has been delivered.
     */
    private final List<PermissionObj> permissionList = new ArrayList<>();

    /**
     * 检查权限是否已经开启
     */
    public boolean checkSelfPermission(Context context, String permission) {
        // Any state other than PERMISSION_GRANTED counts as missing and is logged as an error.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            String msg = "PermissionUtils checkSelfPermission miss "+permission+" permission.";
            NFDebug.LogE(msg);

            return false;
        }

        return true;
    }

    /**
     * 跳转到应用设置界面
     */
    public void gotoPermissionSetting(Context context) {
        Intent intent = new Intent();
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects which app's details page the settings screen opens.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    protected void registerPermissions(ComponentActivity activity) {
        try{
            // Registration happens at most once, so later calls keep the existing launcher.
            // registerForActivityResult has to run before the activity is started; if it fails,
            // the exception is only logged and the launcher stays null.
            if(this.mRequestMultiplePermissions == null) {
                this.mRequestMultiplePermissions = activity.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map)->{
                    // The result answers the head entry, which is the request last launched.
                    PermissionObj obj = permissionList.get(0);

                    if(obj.mCallBackObj != null)
                    {
                        //回调
                        obj.mCallBackObj.onCallBack(map);
                    }

                    // Removing the answered entry before launching the next keeps index 0 in step
                    // with the dialog on screen.
                    this.permissionList.remove(obj);
                    // The next queued request gets its dialog now that this one is answered.
                    if (!this.permissionList.isEmpty()) {
                        this.mRequestMultiplePermissions.launch(this.permissionList.get(0).mPermissions);
                    }
                });
            }
        } catch (Exception error) {
            NFDebug.LogE("nf_common", error);
        }
    }

    /**
     * Delivers a result obtained outside the registered launcher to the head request, then
     * advances the queue the same way the launcher callback does. When nothing is queued, it does
     * nothing.
     */
    public void setCallBackObj(Map<String, Boolean> result)
    {
        if(this.permissionList.isEmpty() == false) {
            PermissionObj obj = this.permissionList.get(0);
            if(obj.mCallBackObj != null)
            {
                //回调
                obj.mCallBackObj.onCallBack(result);
            }

            this.permissionList.remove(obj);
            // The next queued request gets its dialog now that this one is answered.
            if (!this.permissionList.isEmpty() && this.mRequestMultiplePermissions != null) {
                this.mRequestMultiplePermissions.launch(this.permissionList.get(0).mPermissions);
            }
        }
    }

    public void needPermission(String permission, CallBackObj result) {
        needPermission(new String[]{permission}, result);
    }

    /**
     * 需要权限
     */
    public void needPermission(String[] permission, CallBackObj result) {
        PermissionObj obj = new PermissionObj();
        obj.mPermissions = permission;
        obj.mCallBackObj = result;

        // The request is queued even when no launcher exists yet.
        this.permissionList.add(obj);

        //每次只有一个
        if(this.permissionList.size() == 1) {
            if(this.mRequestMultiplePermissions != null) {
                this.mRequestMultiplePermissions.launch(permission);
            }
        }
    }

    public void setRequestMultiplePermissions(ActivityResultLauncher<String[]> request)
    {
        this.mRequestMultiplePermissions = request;
    }

    /**
     * One queued request: the permissions to ask for and the callback that receives the
     * permission-to-granted result map.
     */
    protected static class PermissionObj
    {
        public PermissionObj(){

        }

        String[] mPermissions;
        CallBackObj mCallBackObj;
    }
}
