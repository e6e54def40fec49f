/*
 * Keeps one ad adapter, created on first use and registered with the game entry under the tag
 * "nf_ba_ad". It starts the GalviZoConfig SDK with the app id read from the config key
 * "bd_ad_appsid". Init(true) or Init(false) first builds the instance, then runs a one-time setup
 * guarded by mIsInitObj, and starts the SDK only when asked.
 */
package com.nf.bd.ad;

import cc.galvizo.android.proxy.api.GalviZoConfig;

import com.nf.ad.base.AdBase;
import com.nf.entry.GameEntry;
import com.nf.util.debug.NFDebug;

public class BDAdMgr extends AdBase {

	private static BDAdMgr mbaAdInstance;

	boolean mIsInitObj = false;
	
	private final static String ConstTagName = "nf_ba_ad";

	public static void Init() {
		Init(true);
	}

	public static void Init(boolean isInitSdk) {
		getInstance().init(isInitSdk);
	}

	protected static BDAdMgr getInstance() {
		if (mbaAdInstance == null) {
			mbaAdInstance = new BDAdMgr();
			mbaAdInstance.init();
			mbaAdInstance.mTagName = ConstTagName;
			GameEntry.Adapter().addAdapters(ConstTagName, mbaAdInstance);
		}
		return mbaAdInstance;
	}

	public BDAdMgr() {
		super();
		logVersionName(ConstTagName,"com.nf.bd.ad.BuildConfig");
	}

	protected void init(boolean isInitSdk) {
		// The flag makes the debug setting and initNewObj run once per instance, while initSdk
		// runs on every call that passes true.
		if (!mIsInitObj) {
			mIsInitObj = true;
			mIsDebug = NFDebug.IsAdLog();
			initNewObj();
		}
		if (isInitSdk) {
			initSdk();
		}
	}

	@Override
	protected void initSdk() {
		try {
			String appsid = GameEntry.ConfigService().getOtherString("bd_ad_appsid");
			GalviZoConfig config = new GalviZoConfig.Builder().setGalviZoInitListener(new GalviZoConfig.InitListener() { //设置初始化结果的监听
				@Override
				public void success() {
					//初始化成功
					NFDebug.LogD(ConstTagName,"initSdk success");
				}

				@Override
				public void fail(int code, String msg) {
					//初始化失败
					NFDebug.LogD(ConstTagName,"initSdk fail code = ",NFDebug.LogStr(code),", msg = ",msg);
				}

			}).build(getActivity(), appsid); //appsid为百度联盟的移动应用id
			config.init();
		} catch (Exception e) {
			NFDebug.LogE(ConstTagName, e);
		}
	}

	private void initNewObj() {
		
	}
	
}
