/*
 * Shows a cross-promotion list from HippoRecommendManager, either when requested through the
 * "HPMutual" notification or from an optional floating button. The first Init call stores the
 * activity, subscribes onHPMutualListener, initializes the SDK and installs a listener that
 * reports clicks, shows and closes. Every Init call then loads the "MoreGameList" config data and,
 * when the showFloatButton resource is true, schedules the button through the main-thread handler
 * after the floatButtonDelay delay. The moreGameShown flag is set when the notification opens the
 * list and cleared when it closes, so a second "MoreGame" request does nothing while the list is
 * open.
 */
package com.nf.hippo.mutual;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.hippojoy.recommendlist.component.ComponentInfo;
import com.hippojoy.recommendlist.manager.HippoRecommendListener;
import com.hippojoy.recommendlist.manager.HippoRecommendManager;
import com.hippojoy.recommendlist.manager.RecommendItem;
import com.hippojoy.recommendlist.util.Logger;
import com.nf.adapter.BaseAdapter;
import com.nf.event.NFEvent;
import com.nf.notification.NFNotification;

import utils.AppHelper;
import utils.DisplayHelper;
import utils.TextHelper;

import java.util.Objects;

import core.ConfigHelper;
import core.EventReporter;

import manager.ModuleManager;

import res.ResArray;
import res.ResBool;
import res.ResDimen;
import res.ResId;
import res.ResInteger;
import res.ResLayout;

import widget.FloatingButton;

public class HPMutualPush extends BaseAdapter
{

	private static HPMutualPush instance = null;
	private boolean moreGameShown = false;

	public HPMutualPush()
	{
		LogVersionName("nf_hippo_mutual_push_lib", "com.nf.hippo.mutual.lib.BuildConfig");
	}

	/**
	 * Static entry point that initializes the shared instance with the given activity.
	 */
	public static void start(Activity activity)
	{
		HPMutualPush.getInstance().Init(activity);
	}
	public static HPMutualPush getInstance()
    {
		if (instance == null)
        {
			instance = new HPMutualPush();
		}
		return instance;
	}

    private void onHPMutualListener(NFEvent event) {
        if (event == null) {
            return;
        }
        // Event types other than "MoreGame" are ignored.
        if (Objects.equals(event.mType, "MoreGame")) {
            if (!moreGameShown) {
                moreGameShown = true;
                this.mActivity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Marks a popup as showing in the shared UI state before the list opens;
                        // onListClosed resets it.
                        ModuleManager.getUiState().setPopupShowing(true);
                        EventReporter.report("nf_more_game_lib", "opened", "", -1);
                        HippoRecommendManager.getInstance().showSplash();
                    }
                });
            }
        }
    }

    @Override
    public void Init(Activity activity) {
        // Only the subscription and SDK setup are guarded; the config load and button scheduling
        // after this block run on every call.
        if (!isInit) {
            isInit = true;
            this.mActivity = activity;

            NFNotification.Subscribe("HPMutual", this, "onHPMutualListener");

            // The SDK Logger's debug output is turned on by the lib_hp_mutual_push_debug flag.
            if (AppHelper.getBoolean("lib_hp_mutual_push_debug")) {
                Logger.isDebug = true;
            }
            HippoRecommendManager.getInstance().init(this.mActivity);
            HippoRecommendManager.getInstance().setListener(new HippoRecommendListener() {
                @Override
                public void onItemClicked(ComponentInfo info, int id, RecommendItem item) {
                    // Each click is reported with the item's name in the label, so an item named X
                    // is reported as "click(X)".
                    EventReporter.report("nf_more_game_lib", "click(" + item.name + ")", "", -1);
                }

                @Override
                public void onListClosed(ComponentInfo info, int viewHashCode) {
                    Logger.i("List View Closed.");
                    // Closing the list clears the guard, so the next "MoreGame" request can open
                    // it again.
                    moreGameShown = false;
                    ModuleManager.getUiState().setPopupShowing(false);
                    EventReporter.report("nf_more_game_lib", "close", "", -1);
                }

                @Override
                public void onListShown(ComponentInfo info, int viewHashCode) {
                    Logger.i("List View shown.");
                    EventReporter.report("nf_more_game_lib", "show", "", -1);
                }
            });
        }
        // An empty config value skips loading.
        String moreGameList = ConfigHelper.getString("MoreGameList");
        if (!TextHelper.isEmpty(moreGameList)) {
            HippoRecommendManager.getInstance().loadData(moreGameList);
        }
        if (AppHelper.getBoolRes(ResBool.showFloatButton)) {
            // 6500 is the message code that handleMessage maps to postAddFloatingButton; the
            // delay, in milliseconds, is the floatButtonDelay integer resource.
            handler.sendEmptyMessageDelayed(6500, AppHelper.getIntRes(ResInteger.floatButtonDelay));
        }

    }

	void addFloatingButton() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

        LayoutInflater inflater = mActivity.getLayoutInflater();
        // The inflated layout is added over the content via addContentView, and the button goes
        // into its floatButtonContainer frame, not directly into the activity.
        View addView = inflater.inflate(ResLayout.floatButtonLayout, null, false);
        FrameLayout root = addView.findViewById(ResId.floatButtonContainer);
        this.mActivity.addContentView(addView, params);

        FloatingButton floatingButton = new FloatingButton(this.mActivity);
        // Dragging, snapping to an edge and hiding at an edge are each set from a boolean
        // resource.
        floatingButton.movable = AppHelper.getBoolRes(ResBool.floatButtonMovable);
        floatingButton.attachToEdge = AppHelper.getBoolRes(ResBool.floatButtonAttachToEdge);
        floatingButton.hideAtEdge = AppHelper.getBoolRes(ResBool.floatButtonHideAtEdge);

        // Width and height start as MATCH_PARENT and are replaced by the floatButtonWidth and
        // floatButtonHeight dimensions after DisplayHelper.toIntSize.
        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewLayoutParams.width = DisplayHelper.toIntSize(mActivity, mActivity.getResources().getDimension(ResDimen.floatButtonWidth));
        viewLayoutParams.height = DisplayHelper.toIntSize(mActivity, mActivity.getResources().getDimension(ResDimen.floatButtonHeight));

        // The position uses the floatButtonX and floatButtonY dimension values in pixels, as
        // getDimension returns them.
        floatingButton.setX(this.mActivity.getResources().getDimension(ResDimen.floatButtonX));
        floatingButton.setY(this.mActivity.getResources().getDimension(ResDimen.floatButtonY));
        floatingButton.setY(this.mActivity.getResources().getDimension(ResDimen.floatButtonY));
        root.addView(floatingButton, viewLayoutParams);

        // Only the first entry of floatButtonIcons is used, and a missing entry yields resource id
        // 0; the TypedArray is recycled once the id has been read.
        TypedArray array = this.mActivity.getResources().obtainTypedArray(ResArray.floatButtonIcons);
        floatingButton.setImageResource(array.getResourceId(0, 0));
        array.recycle();

        // A click opens the list directly, without the moreGameShown guard or the popup state that
        // the notification path sets.
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HippoRecommendManager.getInstance().showSplash();
            }
        });
    }

    /**
     * Handler bound to the main looper; the lint warning about a non-static inner Handler is
     * suppressed.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6500:
                    postAddFloatingButton();
                    break;
            }
        }
    };

    void postAddFloatingButton() {
        // handleMessage already runs on the main looper, so runOnUiThread here runs the button
        // setup right away on the UI thread.
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                addFloatingButton();
            }
        });
    }

}
