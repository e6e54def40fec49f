/*
 * Shows a list of debug rows inside a RelativeLayout, used to trigger app features by hand. The
 * rows are DebugData objects in a list that the adapter reads by reference. performData rebuilds
 * that list from app info, loaded adapter libraries, pay products, ad scenes and ad units. Each
 * row button calls onClick with the row position and its ViewHolder, and onClick picks an action
 * from the row title. The actions are share, purchase, subscription check, an activity test
 * action, the ad inspector, or alternately showing and closing an ad. Per-row state such as payId
 * and count lives in DebugData, so it survives row views being recycled.
 */
package com.nf.view.debug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nf.activity.ActivityBase;
import com.nf.ad.base.AdBase;
import com.nf.ad.base.AdInterface;
import com.nf.ad.data.AdParam;
import com.nf.ad.data.NFAdSceneParam;
import com.nf.adapter.NFBaseAdapter;
import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.pay.NFPayData;
import com.nf.pay.PayBase;
import com.nf.sysShare.ShareBase;
import com.nf.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugView  extends RelativeLayout {
    private ListView debugListView;
    /**
     * DebugAdapter holds this same list, so any clear or add here changes what the ListView shows
     * once the adapter is notified.
     */
    private final List<DebugData> debugData = new ArrayList<>();

    private Context mContext;
    private ImageButton closeButton;
    private DebugAdapter debugAdapter;

    @SuppressLint("ClickableViewAccessibility")
    public DebugView(Context context) {
        super(context);
        init(context, null);
        mContext = context;
    }
    public DebugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
        mContext = context;
    }
    public DebugView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        mContext = context;
    }
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Inflate the layout for the debug view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout's views become children of this view, and the returned
        // rootView is this view itself.
        View rootView = inflater.inflate(R.layout.nf_debug_list_view, this, true);
        // Initialize views
        debugListView = rootView.findViewById(R.id.debugListView);
        closeButton = rootView.findViewById(R.id.closeButton);
        // Initialize adapter and set it to the list view
        debugAdapter = new DebugAdapter(this, context, debugData);
        debugListView.setAdapter(debugAdapter);
        // Initialize close button
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to the activity manager with false; this view does not remove
                // itself.
                GameEntry.ActivityMgr().showDebugView(false);
            }
        });
        // Populate the list with the debug entries
        performData();
        // Set item click listener for ListView
        debugListView.setOnItemClickListener((adapterView, view, position, id) -> {
            // Tapping a row only shows a toast. The real actions run from the row's button through
            // onClick.
            DebugData item = debugData.get(position);
            Toast.makeText(getContext(), "Click\uff1a" + item.title, Toast.LENGTH_SHORT).show();
        });
    }
    /**
     * Clears the list and rebuilds the rows in a fixed order, so calling it again refreshes the
     * screen. Titles must keep their prefixes, because onClick dispatches on them: "Pay…",
     * "testCheckOrder", "test…", "Ad DebugerView", "AdPlace=" and "Click Share Image".
     */
    public void performData() {
        // Populate the list with the debug entries
        debugData.clear();
        addDebugEntry("App Version", AppInfoUtil.getVersionName(), false, false);
        addDebugEntry("gaid", AppInfoUtil.GetAdvertisingId(), false, false);
        addDebugEntry("Ad DebugerView", "", false, true);
        // Adds one info row per registered adapter, showing its library name and version code; the
        // map key is not displayed.
        for (final Map.Entry<String, NFBaseAdapter> nfBaseAdapterEntry : GameEntry.Adapter().getBaseAdapters().entrySet()) {
            String libName = nfBaseAdapterEntry.getKey();
            NFBaseAdapter baseAdapter = nfBaseAdapterEntry.getValue();
            addDebugEntry(baseAdapter.getLibName(), baseAdapter.getLibVersionCode(),false, false);
        }
        // Pay rows appear only when both a pay backend and a pay data map exist, and each row
        // stores its pay id for the purchase call. testOrder is the only editable row, so its text
        // field supplies the query text for the test action.
        if (GameEntry.Adapter().getPayBase() != null && GameEntry.MorePayControl().getPayDataMap() != null) {
            for (final Map.Entry<Integer, NFPayData> payEntry: GameEntry.MorePayControl().getPayDataMap().entrySet()) {
                NFPayData payData = payEntry.getValue();
                DebugData item = addDebugEntry("Pay" + payData.mPayId, payData.mProductId, false, true);
                item.payId = payData.mPayId;
            }
            addDebugEntry("testCheckOrder", "checkOrder", false, true);
            addDebugEntry("testOrder", "testOrder", true, true);
        }

        // A scene row shows its key both in the title and as the value text, and onClick reads the
        // value text back to look the scene up.
        Map<String, NFAdSceneParam> adScene = GameEntry.AdManager().getSceneMap();
        if (adScene != null) {
            for (String key : adScene.keySet()) {
                NFAdSceneParam param = adScene.get(key);
                addDebugEntry("AdPlace=" + key, key, false, true);
            }
        }
        AdBase baseAds = GameEntry.Adapter().getAdBase("nf_ad");
        if (baseAds != null && baseAds.getAdMap() != null) {
            for (Map.Entry<String, AdInterface> entry : baseAds.getAdMap().entrySet()) {
                AdInterface adInterface = entry.getValue();
                // For these rows the value text is the ad unit id. If onClick finds no scene for
                // that text, it uses the ad type stored in payId.
                DebugData item = addDebugEntry("AdPlace=" + adInterface.mType + " mParamAd" + entry.getKey(), adInterface.getAdUnitId(), false, true);
                item.payId = adInterface.mType;
            }
        }

        addDebugEntry("Click Share Image", "test", false, true);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Allow user to interact with the ListView underneath the DebugView
        return false; // Return true if you want to consume the touch event
    }
    /**
     * Branches are tested in order, so testCheckOrder is handled by its exact match before the
     * broader "test" prefix can send it to testAction. A "Pay" row never reaches the AdPlace
     * branch, because that one is tested later.
     */
    private void onClick(int position, DebugAdapter.ViewHolder holder) {
        final DebugData item = debugData.get(position);
        if (item.title.equals("Click Share Image")) {

            // getContext() is cast to Activity, so this row works only when the view was created
            // with an Activity context.
            GameEntry.Share().share((Activity) getContext(), ShareBase.MediaType.ImageOnly, "");
        } else if (item.title.startsWith("Pay")) {
            // Keeps the third purchase argument cycling 0, 1, 0, 1 across this entry's clicks.
            if (item.count >= 2) {
                item.count = 0;
            }
            // Purchase with the entry's payId
            GameEntry.MorePayControl().purchaseInAppOreSubs(item.payId, 0,item.count);
            item.count++;
        } else if (item.title.equals("testCheckOrder")) {
            // Check the subscription state
            PayBase payBase = GameEntry.Adapter().getPayBase();
            if (payBase != null) {
                payBase.checkSubscribeState();
            }
        } else if (item.title.startsWith("test")) {
            // Only testOrder gets here, because testCheckOrder is caught above. It is editable, so
            // this reads whatever the user typed, which starts out as "testOrder".
            String queryText = holder.editTextValue.getText().toString();
            // Pass the title and the entered text to the activity's test action
            ActivityBase activity = ((ActivityBase) GameEntry.ActivityMgr().getActivity());
            if (activity != null) {
                activity.testAction(item.title, queryText);
            }
        } else if (item.title.startsWith("Ad DebugerView")) {
            // The inspector opens only when the ad manager and its ad base both exist; otherwise
            // the click does nothing.
            if (GameEntry.AdManager() != null && GameEntry.AdManager().getAdBase() != null) {
                GameEntry.AdManager().getAdBase().showAdInspector();
            }
        } else if (item.title.startsWith("AdPlace=")) {
            // count lives in the entry, not in the recycled row view. The value is read before the
            // increment, so even counts show the ad and odd counts close it.
            int count = item.count;
            item.count++;
            // The lookup key is the displayed value: the scene key for scene rows, or the ad unit
            // id for ad unit rows.
            String key = holder.valueTextView.getText().toString();
            NFAdSceneParam param = GameEntry.AdManager().getParamIdx(key);
            AdParam adParam = new AdParam();
            if (param != null) {
                adParam.mCpPlaceId = param.palaceId;
                adParam.mType = param.adType;
            } else {
                adParam.mCpPlaceId = ""; // No scene configured, leave the place id blank
                adParam.mType = item.payId;
            }
            // Every ad shown from this screen uses the same fixed position (10, 200) and size 85
            // by 85.
            adParam.mPosX = 10;
            adParam.mPosY = 200;
            adParam.mHeight = 85;
            adParam.mWidth = 85;
            // This will alternate between calling showConfigAd and closeConfigAd for every click.
            if (count % 2 == 0) {
                GameEntry.AdManager().showConfigAd(adParam);
                // The button caption names the next action. The first click (count 0) shows the ad
                // and sets "remove", and the second (count 1) closes it and sets "ok".
                holder.queryButton.setText("remove");
            } else {
                holder.queryButton.setText("ok");
                GameEntry.AdManager().closeConfigAd(adParam);
            }
        }
    }
    /**
     * Returns the new entry so callers can set payId on it afterwards. count starts at 0, so the
     * first click on a Pay or AdPlace row takes its first branch.
     */
    private DebugData addDebugEntry(String title, String value, boolean isEditable, boolean isShowButton) {
        DebugData entry = new DebugData();
        entry.title = title;
        entry.des = value;
        entry.isEditable = isEditable;
        entry.isShowButton = isShowButton;
        debugData.add(entry);
        if (debugAdapter != null) {
            debugAdapter.notifyDataSetChanged();
        }
        return entry;
    }

    /**
     * payId holds the pay id for Pay rows and the ad type for ad unit rows. count is the per-row
     * click counter read by the Pay and AdPlace branches of onClick.
     */
    private static class DebugData {
        protected String title, des;
        protected boolean isEditable = false;
        protected boolean isShowButton = false;
        protected int payId;
        protected int position;
        protected int count;

    }

    /**
     * Serves rows straight from the shared list, and each row's item id is just its position.
     */
    private static class DebugAdapter extends BaseAdapter {
        private final Context context;
        private final List<DebugData> data;

        static class ViewHolder {
            TextView keyTextView;
            TextView valueTextView;
            EditText editTextValue;
            Button queryButton;

        }

        public DebugAdapter(DebugView debugView, Context context, List<DebugData> data) {
            this.context = context;
            this.data = data;
            mDebugView = debugView;
        }
        /**
         * Lets row buttons call back into the owning view's onClick.
         */
        private DebugView mDebugView; // Keep a reference to the DebugView instance

        @Override
        public int getCount() {
            return data.size();
        }
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view is inflated only when no recycled view is passed in. A recycled view
            // brings back its ViewHolder through the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.nf_debug_list_item, parent, false);
                holder = new ViewHolder();
                holder.keyTextView = convertView.findViewById(R.id.keyTextView);
                holder.valueTextView = convertView.findViewById(R.id.valueTextView);
                holder.editTextValue = convertView.findViewById(R.id.editTextValue);
                holder.queryButton = convertView.findViewById(R.id.queryButton);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DebugData item = data.get(position);
            holder.keyTextView.setText(item.title);
            holder.valueTextView.setText(item.des);

            // Editable entries show an EditText instead of the value text
            if (item.isEditable) {
                holder.valueTextView.setVisibility(View.GONE);
                holder.editTextValue.setVisibility(View.VISIBLE);
                holder.editTextValue.setText(item.des); // Set the data in the EditText view
            } else {
                holder.valueTextView.setVisibility(View.VISIBLE);
                holder.editTextValue.setVisibility(View.GONE);
            }
            // Update the visibility of the query button based on the isShowButton field
            if (item.isShowButton) {
                holder.queryButton.setVisibility(View.VISIBLE);
            } else {
                holder.queryButton.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a recycled button always reports the
            // position and holder of the row it currently shows.
            final ViewHolder finalHolder = holder;
            holder.queryButton.setOnClickListener(v-> {
                mDebugView.onClick(position, finalHolder);
            });
            return convertView;
        }

        private void performQuery(String title, String queryText) {
            // Pass the title and the query text to the activity's test action
            ActivityBase activity = ((ActivityBase) GameEntry.ActivityMgr().getActivity());
            if (activity != null) {
                activity.testAction(title, queryText);
            }
        }
    }
}
