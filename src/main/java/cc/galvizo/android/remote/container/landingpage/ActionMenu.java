/*
 * Builds a vertical menu of full-width text rows (an optional Share row, then Refresh, then
 * Cancel) and sends each row's click to the matching ActionMenuListener callback. The listener is
 * read at click time, so it can be set after construction, and clicks while it is null do nothing.
 * Row heights are computed from the context field, so the constructor assigns it before creating
 * any row.
 */
package cc.galvizo.android.remote.container.landingpage;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.galvizo.android.DensityUtil;

public class ActionMenu extends LinearLayout {

	public interface ActionMenuListener
	{
		public void onRefresh();
		public void onShare();
		public void onCancel();
	}
	
	public ActionMenuListener bottomButtonListener;
	public Context context;
	
	public ActionMenu(Context context, boolean shareActionEnable) {
		super(context);
		this.context = context.getApplicationContext();
		
		// The grey shows through the 2dp bottom margins given to the upper rows, which draws
		// divider lines between the white rows.
		this.setBackgroundColor(0xFFDDDDDD);
		this.setOrientation(VERTICAL);
		
		
		
		if(shareActionEnable)
		{
			MenuItemView shareView = new MenuItemView(this.context, "Share");
			// The cast holds because MenuItemView.setLabel already attached
			// LinearLayout.LayoutParams, since the name resolves through the enclosing
			// LinearLayout; this line only adds a margin to them.
			LinearLayout.LayoutParams shareButtonParams = (LayoutParams) shareView.getLayoutParams();
			shareButtonParams.bottomMargin = DensityUtil.dp2px(this.context, 2);
			addView(shareView, shareButtonParams);
			shareView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bottomButtonListener != null)
						bottomButtonListener.onShare();
				}
			});			
		}
		
		MenuItemView refreshView = new MenuItemView(this.context, "Refresh");
		LinearLayout.LayoutParams refreshButtonParams = (LayoutParams) refreshView.getLayoutParams();
		refreshButtonParams.bottomMargin = DensityUtil.dp2px(this.context, 2);
		addView(refreshView, refreshButtonParams );
		
		MenuItemView cancelView = new MenuItemView(this.context, "Cancel");
		addView(cancelView);
		
		refreshView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bottomButtonListener != null)
					bottomButtonListener.onRefresh();
			}
		});
		
		cancelView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bottomButtonListener != null)
					bottomButtonListener.onCancel();
			}
		});
	}
	

	public class MenuItemView extends TextView
	{

		public MenuItemView(Context context, String title) {
			super(context);
			setLabel(title);
			
		}

		public final void setLabel(String title)
		{
			setText(title);
			setTextColor(Color.BLACK);
			setGravity(Gravity.CENTER);
			setBackgroundColor(Color.WHITE);
			setTextSize(19);
			// Reads the outer view's context field, which is why ActionMenu sets it before
			// building rows; 50dp is, for example, 150px at density 3.
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(ActionMenu.this.context, 50)));
		}
	}

	public void setOnBottomButtonClickListener(ActionMenuListener buttonListener) {
		this.bottomButtonListener = buttonListener;
		
	}
}
