/*
 * Fills a black overlay with a centred notice about mobile data charges and puts a rounded,
 * white-outlined Continue button directly beneath it. Tapping the button calls the
 * ContinueListener if one has been set; otherwise the tap does nothing.
 */
package cc.galvizo.android.remote.container.landingpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.galvizo.android.DensityUtil;

public class DataWarningView extends RelativeLayout {
	
	public ContinueListener continueListener;

	public DataWarningView(Context context) {
		super(context);
		this.setBackgroundColor(Color.BLACK);
		
		TextView messageView = new TextView(context);
		messageView.setText("Using non-Wi-Fi network, playing will incur data charges");
		// The fixed id lets the button's BELOW rule point at this view, so it must be assigned
		// before that rule is added.
		messageView.setId(289342983);
		RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(messageView, messageViewParams);
		
		// A 90x30dp button, for example 270x90px at density 3.
		RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 90), DensityUtil.dp2px(context, 30));
		buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		buttonParams.addRule(RelativeLayout.BELOW, messageView.getId());
		buttonParams.topMargin = DensityUtil.dp2px(context, 10);
		
		Button continueButton = new Button(context);
		continueButton.setText("Continue Playing");
		// The GradientDrawable set just below replaces this background; the outline is a 2px white
		// stroke with 7dp corners.
		continueButton.setBackgroundColor(0x00000000);
		continueButton.setTextColor(Color.WHITE);
		continueButton.setPadding(0,0,0,0);
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setStroke(2, Color.WHITE);
		gd.setCornerRadius(DensityUtil.dp2px(context, 7));
		continueButton.setBackground(gd);
		continueButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so it may be set after the view is built.
				if(continueListener != null)
					continueListener.onContinue();
			}
		});
		addView(continueButton, buttonParams);
	}
	
	public interface ContinueListener
	{
		void onContinue();
	}
	
	public void setContinueListener(ContinueListener listener)
	{
		this.continueListener = listener;
	}

}
