/*
 * Lays out a title bar as a RelativeLayout with a back-arrow button at the left edge, a close
 * button to its right, and then a single-line title that takes the remaining width and ends in an
 * ellipsis. Both buttons are plain views that draw their icons as two stroked lines in the theme's
 * button color. Their clicks reach a TitleBarListener only when one has been set. Colors come from
 * App2Activity.ThemeColors, with built-in greys and blue used when null is passed. Only the
 * two-argument constructor builds the children; the one-argument form leaves the bar empty, and
 * setTitle then has no view to update.
 */
package cc.galvizo.android.remote.container.landingpage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.galvizo.android.DensityUtil;

public class TitleBar extends RelativeLayout {
	
	/**
	 * Default palette, replaced as a whole when the caller supplies non-null colors; the bar reads
	 * backgroundColor, buttonColor and titleColor from it.
	 */
	public App2Activity.ThemeColors colors = new App2Activity.ThemeColors(0xFFA4A4A4, 0xFF979797, 0xFF566CD2, 0xFFFAFAFA);
	public Context context;
	public int width = 0;
	public int height = 0;
	public TitleBarListener buttonListener;
	public TextView titleView;

	public TitleBar(Context context) {
		super(context);
		this.context = context;
	}
	
	public TitleBar(Context context, App2Activity.ThemeColors colors) {
		this(context);
		if(colors != null)
			this.colors = colors;
		this.setBackgroundColor(this.colors.backgroundColor);
		
		buildLayout();
	}
 
	
	public void buildLayout() {
		// Each button is 40dp wide and as tall as the bar; the icons are drawn within x 12 to
		// 28dp, which fits inside that width.
		int buttonWidth = DensityUtil.dp2px(context, 40);
		
		IconButton backButton = new IconButton(context, colors.buttonColor);
		// Fixed ids chain the children: the close button is placed RIGHT_OF this id, and the title
		// is placed RIGHT_OF the close button's id.
		backButton.setId(132343241);
		// 1 draws the back arrow
		backButton.setIconType(1);
		LayoutParams backButtonParams = new LayoutParams(buttonWidth , LayoutParams.MATCH_PARENT);
		addView(backButton, backButtonParams);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(buttonListener != null)
					buttonListener.onBackClicked();
			}
		});
		
		IconButton closeButton = new IconButton(context, colors.buttonColor);
		closeButton.setId(132343242);
		LayoutParams closeButtonParams = new LayoutParams(buttonWidth , LayoutParams.MATCH_PARENT);
		// The 12dp right margin keeps the title text clear of the close icon.
		closeButtonParams.rightMargin = DensityUtil.dp2px(context, 12);
		closeButtonParams.addRule(RIGHT_OF, 132343241);
		addView(closeButton, closeButtonParams);
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(buttonListener != null)
					buttonListener.onCloseClicked();
			}
		});
		
		
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		titleView.setLines(1);
		// This pixel size, 20dp converted, overrides the 16dp size set just above.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dp2px(context, 20));
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		titleView.setTextColor(colors.titleColor);
		titleView.setText("");
		
		LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		titleViewParams.addRule(RIGHT_OF, 132343242);
		titleViewParams.addRule(LEFT_OF, 132343243);
		addView(titleView, titleViewParams);
		
	}
	

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Records the size from the latest layout pass; for example, l=0 and r=1080 give width
		// 1080.
		width = r - l;
		height = b - t;
	}
	
	public void setTitle(String title)
	{
		// titleView is null when only the one-argument constructor ran.
		if(titleView != null)
		{
			titleView.setText(title);
			titleView.invalidate();
		}
	}
	
	public interface TitleBarListener
	{
		void onCloseClicked();
		void onBackClicked();
	}
	
	public void setOnButtonClickListener(TitleBarListener listener)
	{
		this.buttonListener = listener;
	}
	
	public class IconButton extends BaseView
	{
		public int color;
		public Paint paint;
		// 0 draws a cross, 1 draws a back arrow
		public int iconType = 0;
		public IconButton(Context context, int color) {
			super(context);
			this.color = color;
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Coordinates are in dp, converted on each draw. The cross joins the corners of a 16dp
			// square from (12,15) to (28,31). The arrow's two strokes meet at (16,23), halfway
			// down, with both arms reaching back to x=24.
			if(iconType == 0)
			{
				canvas.drawLine(DensityUtil.dp2px(getContext(), 12), DensityUtil.dp2px(getContext(), 15), DensityUtil.dp2px(getContext(), 28), DensityUtil.dp2px(getContext(), 31), getPaint());
				canvas.drawLine(DensityUtil.dp2px(getContext(), 12),  DensityUtil.dp2px(getContext(), 31), DensityUtil.dp2px(getContext(), 28), DensityUtil.dp2px(getContext(), 15), getPaint());
			}
			else if(1 == iconType)
			{
				canvas.drawLine(DensityUtil.dp2px(getContext(), 24), DensityUtil.dp2px(getContext(), 15), DensityUtil.dp2px(getContext(), 16), DensityUtil.dp2px(getContext(), 23), getPaint());
				canvas.drawLine(DensityUtil.dp2px(getContext(), 16),  DensityUtil.dp2px(getContext(), 23), DensityUtil.dp2px(getContext(), 24), DensityUtil.dp2px(getContext(), 31), getPaint());
			}
		}
		
		/**
		 * Created on first draw and reused afterwards; the stroke width is the screen density
		 * truncated to an int, so 2.75 gives 2px.
		 */
		public final Paint getPaint()
		{
			if(paint == null)
			{
				paint = new Paint();
				paint.setStyle(Style.STROKE);
				paint.setColor(color);
				paint.setAlpha(255);
				paint.setAntiAlias(true);
				paint.setStrokeWidth((int)DensityUtil.getDensity(getContext()));
			}
			return paint;
		}
		
		public void setIconType(int type)
		{
			this.iconType = type;
		}
		
		
	}
	
	public abstract static class BaseView extends View
	{
		public BaseView(Context context)
		{
			super(context);
		}
	}
	
}
