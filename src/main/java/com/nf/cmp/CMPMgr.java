/*
 * Drives consent gathering with the User Messaging Platform SDK and reports outcomes to one
 * CallBack at a time as codes 0, 1 or 3. A public request stores the activity, listener and source
 * type, then either answers at once from earlier results or starts an SDK info update. A
 * successful update leads to loadForm, which shows the form if needed, stores status strings in
 * NFSetting and gives the final code. requestLoading marks a caller's request in progress,
 * isLoading an SDK update in flight or scheduled, _isShowing a pending form and isReady finished
 * info. Failed updates retry up to three times with growing delays.
 */
package com.nf.cmp;

import android.app.Activity;
import android.app.Application;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.iabtcf.decoder.TCString;
import com.nf.base.CMPBase;
import com.nf.cinterface.CallBack;
import com.nf.constant.ParamValues;
import com.nf.entry.GameEntry;
import com.nf.util.NFSetting;
import com.nf.util.NFString;
import com.nf.util.debug.NFDebug;

import java.util.concurrent.TimeUnit;

public class CMPMgr extends CMPBase {

    private final static String ConstTagName = "nf_google_cmp";

    private ConsentInformation consentInformation;
    private CallBack mListener = null;
    private boolean requestLoading = false;
    private boolean _isShowing;
    /**
     * 0 for the startup request, 1 for later requests and every reload; at 1 a successful update
     * only marks isReady and does not show the form.
     */
    private int _sourceType;
    private Application _application;
    private String _consentInformationStatus;
    /**
     * Counts consecutive update failures and sets the retry delay; it returns to 0 on a successful
     * update.
     */
    private int mRetryAttempt;
    private boolean isLoading;

    private static CMPMgr mCMPInstance = null;
    Activity curActivity;

    public static void Init(int sourceType, CallBack callBack) {
        getInstance().requestConsentInfoUpdate(null, sourceType, callBack);
    }

    public static void Init(Activity activity, int sourceType, CallBack callBack) {
        getInstance().requestConsentInfoUpdate(activity, sourceType, callBack);
    }

    public static CMPMgr getInstance() {
        if (mCMPInstance == null) {
            mCMPInstance = new CMPMgr();
            GameEntry.Adapter().addAdapters(ConstTagName, mCMPInstance);
        }
        return mCMPInstance;
    }

    public CMPMgr() {
        super();
        logVersionName(ConstTagName, "com.nf.google.cmp.BuildConfig");
    }

    /***
     * 请求同意信息每次游戏启动，统一调用此函数更新同意信息
     *
     * @param activity
     * @param sourceType 0 启动时,1重新申请
     * @param callBack   回调
     */
    @Override
    public void requestConsentInfoUpdate(Activity activity, int sourceType, CallBack callBack) {
        // While a request is in progress, a new caller is turned away and its callback is never
        // invoked.
        if (requestLoading) {
            NFDebug.LogD(ConstTagName, "The last request load was not completed");
            return;
        }
        // The old listener is dropped before the activity check, so a request that fails that
        // check leaves no listener and requestLoading stays false.
        onClean();
        // Without an explicit activity, the one from getActivity is used together with its own
        // application; an explicit activity is paired with the base class's getApplication().
        if (activity == null) {
            curActivity = getActivity();
            if (curActivity == null) {
                NFDebug.LogE(ConstTagName, "requestConsentInfoUpdate activity is null");
                return;
            }
            _application = curActivity.getApplication();
        } else {
            curActivity = activity;
            _application = getApplication();
        }
        requestLoading = true;
        mListener = callBack;
        _sourceType = sourceType;
        // While the stored Cmp_FirstFlow is 0, the request records "first_flow" and sets the value
        // to 1; every later request records "next_flow".
        int flow = NFSetting.GetInt(ParamValues.Cmp_FirstFlow, 0);
        if (flow == 0) {
            NFSetting.SetInt(ParamValues.Cmp_FirstFlow, 1);
        }
        NFSetting.SetString(ParamValues.Cmp_PopSource, flow == 0 ? "first_flow" : "next_flow");

        requestConsentInfoUpdate();
    }

    private void requestConsentInfoUpdate() {
        // Fetched before the early returns so that isPrivacyOptionsRequired works even when no SDK
        // request is made.
        consentInformation = UserMessagingPlatform.getConsentInformation(_application);

        // A decision already exists (from loadForm or an earlier session flag in the base class),
        // so the caller gets 0 at once without contacting the SDK.
        if (isSureCMP || mIsConsentInfoUpdate) {
            NFDebug.LogD(ConstTagName, "CMP has been authorized _consentInformationStatus", _consentInformationStatus, " ,GDPR isPrivacyOptionsRequired:", NFDebug.LogStr(isPrivacyOptionsRequired()));
            if (mListener != null) {
                mListener.onCallBack(0, null);
            }
            requestLoading = false;
            return;
        }

        NFDebug.LogD(ConstTagName, "RequestConsentInfoUpdate()=> request GDPR isPrivacyOptionsRequired:", NFDebug.LogStr(isPrivacyOptionsRequired()));

        //CMP已经触发，底层正在执行
        if (_isShowing) {
            requestLoading = false;
            NFDebug.LogD(ConstTagName, "CMP has triggered show");
            return;
        }

        //已经准备好数据，直接触发show
        if (isReady) {
            NFDebug.LogD(ConstTagName, "CMP execution show");
            loadShowForm();
            requestLoading = false;
            return;
        }

        //执行授权流程
        if (!isLoading) {
            // If isLoading is already set, a scheduled reload is waiting; requestLoading stays
            // true, so that reload keeps this caller's listener.
            requestConsentInfoUpdate(0);
        }
    }

    private void loadShowForm() {
        _isShowing = true;
        NFDebug.LogD(ConstTagName, "loadShowForm");
        // Posted to the main handler rather than called directly.
        GameEntry.Handler().postMain(this::loadForm);
    }

    //申请处理
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Startup only: if nothing answered within 5000 ms, report 1, drop the listener and switch
        // to source 1, so a late success neither calls back nor shows the form. A later request
        // (source 1) that is pending then is not the startup one and is left alone.
        if (_sourceType == 0) {
            GameEntry.Handler().postMainDelayed(() -> {
                if (requestLoading && _sourceType == 0) {
                    NFDebug.LogD(ConstTagName, "CMP load time out");
                    NFSetting.SetString(ParamValues.Cmp_PopShow, "time_out");
                    if (GameEntry.FBBase() != null) {
                        GameEntry.FBBase().analyticsCMP();
                    }
                    _sourceType = 1;
                    if (mListener != null) {
                        mListener.onCallBack(1, null);
                        mListener = null;
                    }
                }
            }, 5000);
        }

        // Success sends 0, clears the in-progress flags and resets the retry count; failure
        // records "update_fail", sends 1, reports analytics and schedules a retry.
        consentInformation.requestConsentInfoUpdate(
                curActivity,
                params,
                () -> {
                    NFDebug.LogD(ConstTagName, "CMP load Success");
                    if (mListener != null) {
                        mListener.onCallBack(0, null);
                    }
                    isLoading = false;
                    mRetryAttempt = 0;
                    isReady = true;
                    requestLoading = false;
                    // After the startup timeout or in a reload, success only sets isReady; the
                    // form then appears on the next request through loadShowForm.
                    if (_sourceType != 1) {
                        loadForm();
                    }
                },
                requestConsentError -> {
                    NFDebug.LogW(ConstTagName, requestConsentError.getMessage());
                    NFSetting.SetString(ParamValues.Cmp_PopShow, "update_fail");
                    requestLoading = false;
                    if (mListener != null) {
                        mListener.onCallBack(1, null);
                    }
                    if (GameEntry.FBBase() != null) {
                        GameEntry.FBBase().analyticsCMP();
                    }
                    isLoading = false;
                    mRetryAttempt = mRetryAttempt + 1;
                    if (mRetryAttempt <= 3) {
                        // Delay is 2^attempt seconds plus 60000 ms: attempt 1 gives 62000, 2 gives
                        // 64000, 3 gives 68000; a fourth failure schedules nothing.
                        long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2, mRetryAttempt));
                        requestConsentInfoUpdate(delay + 60000);
                    }
                });
    }

    //自动级联调用
    private void requestConsentInfoUpdate(long delay) {
        restRequestConsentInfoUpdate(delay);
    }

    private void restRequestConsentInfoUpdate(long delay) {
        // Only one update, running or scheduled, exists at a time; further calls are ignored until
        // a callback or reset clears isLoading.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // A delay of 0 keeps the caller's source type; only delayed reloads switch to source 1.
        if (delay == 0) {
            requestConsentInfo();
        } else {
            // Delayed reloads run as source 1, so success does not show the form. The failed
            // caller's listener is dropped, so it gets no second code; a request made while the
            // reload waited keeps its listener and gets the reload's code.
            GameEntry.Handler().postMainDelayed(() -> {
                NFDebug.LogD(ConstTagName, "CMP reload");
                _sourceType = 1;
                if (!requestLoading) {
                    mListener = null;
                }
                requestConsentInfo();
            }, delay);
        }
    }

    //弹窗加载
    private void loadForm() {
        NFDebug.LogD(ConstTagName, "loadForm");
        // Captured before showing because the status can change once the form is answered. For
        // example, REQUIRED before yields "show_success" or "show_fail", and anything else yields
        // "not_request".
        boolean wasRequired = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED;

        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                curActivity,
                loadAndShowError -> {
                    if (loadAndShowError != null) {
                        // Consent gathering failed.
                        NFDebug.LogD(ConstTagName, "CMP show fail");
                        isLoading = false;
                        NFDebug.LogE(ConstTagName, loadAndShowError.getErrorCode() + ",e:" + loadAndShowError.getMessage());
                    } else {
                        NFDebug.LogD(ConstTagName, "CMP loadAndShowConsentFormIfRequired");
                    }

                    if (wasRequired) {
                        NFSetting.SetString(ParamValues.Cmp_PopShow, loadAndShowError != null ? "show_fail" : "show_success");
                    } else {
                        NFSetting.SetString(ParamValues.Cmp_PopShow, "not_request");
                    }

                    // UNKNOWN, REQUIRED and OBTAINED set isSureCMP, which makes later requests
                    // answer 0 without the SDK; NOT_REQUIRED only stores its string.
                    switch (consentInformation.getConsentStatus()) {
                        case ConsentInformation.ConsentStatus.UNKNOWN:
                            _consentInformationStatus = "unknown";
                            NFSetting.SetString(ParamValues.Cmp_PopStatus, _consentInformationStatus);
                            isSureCMP = true;
                            break;
                        case ConsentInformation.ConsentStatus.NOT_REQUIRED:
                            _consentInformationStatus = "not_required";
                            NFSetting.SetString(ParamValues.Cmp_PopStatus, _consentInformationStatus);
                            break;
                        case ConsentInformation.ConsentStatus.REQUIRED:
                            _consentInformationStatus = "request";
                            NFSetting.SetString(ParamValues.Cmp_PopStatus, _consentInformationStatus);
                            isSureCMP = true;
                            break;
                        case ConsentInformation.ConsentStatus.OBTAINED:
                            _consentInformationStatus = "obtained";
                            NFSetting.SetString(ParamValues.Cmp_PopStatus, _consentInformationStatus);
                            isSureCMP = true;
                            break;
                    }

                    if (GameEntry.FBBase() != null) {
                        GameEntry.FBBase().analyticsCMP();
                        GameEntry.FBBase().setConsent();
                    }

                    // Code 3 means ads may be requested and also sets mIsConsentInfoUpdate;
                    // otherwise code 1 is sent.
                    if (consentInformation.canRequestAds()) {
                        mIsConsentInfoUpdate = true;
                        if (mListener != null) {
                            mListener.onCallBack(3, null);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onCallBack(1, null);
                        }
                    }
                    // Cleared last, after the listener call, so that a request arriving meanwhile
                    // still sees the form as pending.
                    _isShowing = false;
                }
        );
    }

    /***
     * 启动参数有没有申请，包括执行结果，并不影响广告的运行
     */
    @Override
    public boolean isObtained() {
        // True once any status other than NOT_REQUIRED has been mapped, whatever the user chose.
        return isSureCMP;
    }

    /**
     * GDPR , 判断隐私设置可选
     */
    public boolean isPrivacyOptionsRequired() {
        // False before the first request, while consentInformation is still null.
        return consentInformation != null &&
                consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * GDPR , 可主动打开
     */
    public void showPrivacyOptionsForm() {

        // Uses curActivity from the last request, so a request must have set it first.
        GameEntry.Handler().postMain(() ->
                UserMessagingPlatform.showPrivacyOptionsForm(curActivity, (FormError error) -> {
                    if (error != null) {
                        NFDebug.LogW(ConstTagName, error.getMessage());
                    }
                }));
    }

    /***
     * 重置重新申请
     */
    @Override
    public void reset() {
        NFDebug.LogD(ConstTagName, "CMP reset");
        // Clears the decision flags and the SDK's stored consent, so the next request goes through
        // the SDK again.
        mIsConsentInfoUpdate = false;
        isSureCMP = false;
        isReady = false;
        _isShowing = false;

        if (consentInformation != null) {
            consentInformation.reset();
        }

        // isLoading is cleared so the reload cannot be blocked by an update that is still in
        // flight.
        isLoading = false;
        // Scheduled as a source 1 reload after 60000 ms; on success it only sets isReady, and the
        // form waits for the next request.
        requestConsentInfoUpdate(60000);
    }

    private void monitorConsentString() {
        // Reads the stored IAB TCF purpose string; purpose-one consent comes from its first
        // character being "1", and an empty string gives false.
        String purposeConsents = NFSetting.GetString("IABTCF_PurposeConsents", "");
        // The Runnable runs at once on the calling thread; it is not posted.
        new Runnable() {
            @Override
            public void run() {
                try {
                    String tcString = null;
                    try {
                        tcString = NFSetting.GetString("IABTCF_TCString", "");
                    } catch (Exception e) {
                        NFDebug.LogE(ConstTagName, e);
                    }
                    if (tcString != null && !tcString.isEmpty()) {
                        // Each flag decodes the TC string again, checking purpose 1 among
                        // publisher purposes and vendor 755 in three vendor sets; the results are
                        // only logged.
                        boolean adStorageAllowed = TCString.decode(tcString).getPubPurposesConsent().contains(1);
                        boolean googleAllowed = TCString.decode(tcString).getAllowedVendors().contains(755);
                        boolean googleConsent = TCString.decode(tcString).getVendorConsent().contains(755);
                        boolean googleInterest = TCString.decode(tcString).getVendorLegitimateInterest().contains(755);

                        boolean hasConsentForPurposeOne = false;
                        if (!purposeConsents.isEmpty()) {
                            hasConsentForPurposeOne = NFString.Eq("1", String.valueOf(purposeConsents.charAt(0)));
                        }
                        NFDebug.LogW(ConstTagName, "adStorageAllowed:", NFDebug.LogStr(adStorageAllowed), ",googleAllowed:", NFDebug.LogStr(googleAllowed),
                                ",googleConsent:", NFDebug.LogStr(googleConsent), ",googleInterest:", NFDebug.LogStr(googleInterest), ",hasConsentForPurposeOne:", NFDebug.LogStr(hasConsentForPurposeOne));
                    }
                } catch (Exception e) {
                    NFDebug.LogE(ConstTagName, e);
                }
            }
        }.run();
    }

    public void onClean() {
        // Once the listener is cleared, the previous caller receives no further codes.
        mListener = null;
    }

}
