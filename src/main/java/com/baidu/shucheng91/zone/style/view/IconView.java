/*
 * Horizontal, vertically centered row with a label, an icon and a second label, built in that
 * order by the constructor. setIcon fills it from a descriptor parsed by IconInfo. The icon image
 * is fetched through a DrawablePullover set beforehand, and the color and size setters restyle
 * both labels.
 */
package com.baidu.shucheng91.zone.style.view;

import com.baidu.shucheng91.R;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.shucheng91.common.pullover.DrawablePullover;
import com.baidu.shucheng91.zone.personal.adapter.ViewHolder;

public class IconView extends LinearLayout {

	private TextView label1;
	private ImageView icon;
	private TextView label2;

	private int label1Color;
	private int label2Color;
	private int label1Size;
	private int label2Size;

	private DrawablePullover imageLoader;

	public IconView(Context context) {
		this(context, null);
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults(context);
		initChildren(context);
	}

	public void setDrawablePullover(DrawablePullover imageLoader) {
		this.imageLoader = imageLoader;
	}

	public void setIconShape(int shape, int solidColor) {
	}

	public void setIcon(String iconInfo) {

		// When IconInfo.parse gives null, the whole view is hidden. Only the whole view is made
		// visible again here; a child set GONE by an earlier call stays GONE.
		IconInfo info = IconInfo.parse(iconInfo);
		if (info != null) {
			setVisibility(View.VISIBLE);
			if (info.hasLabel1()) {
				label1.setText(info.label1Text);
			} else {
				label1.setVisibility(View.GONE);
			}
			// The icon is hidden when no loader has been set, even if the descriptor has an icon.
			if (info.hasIcon() && imageLoader != null) {
				imageLoader.pullIntoHolder(null, new ViewHolder(icon, false, info.iconUrl));
			} else {
				icon.setVisibility(View.GONE);
			}
			if (info.hasLabel2()) {
				label2.setText(info.label2Text);
			} else {
				label2.setVisibility(View.GONE);
			}
		} else {
			setVisibility(View.GONE);
		}
	}

	/**
	 * The stored colors and sizes only feed label creation. Afterwards these setters apply new
	 * values to the labels directly.
	 */
	public void setLabelColor(int label1Color, int label2Color) {
		this.label1Color = label1Color;
		this.label2Color = label2Color;
		if (this.label1 != null) {
			this.label1.setTextColor(this.label1Color);
		}
		if (this.label2 != null) {
			this.label2.setTextColor(this.label2Color);
		}
	}

	public void setLabelTextSize(int label1Size, int label2Size) {
		this.label1Size = label1Size;
		this.label2Size = label2Size;
		if (this.label1 != null) {
			this.label1.setTextSize(this.label1Size);
		}
		if (this.label2 != null) {
			this.label2.setTextSize(this.label2Size);
		}
	}

	/**
	 * This must run before initChildren, because createLabel reads these values. Sizes are in sp,
	 * the unit TextView.setTextSize uses for an int.
	 */
	private void initDefaults(Context context) {
		Resources resources = getResources();

		label1Color = resources.getColor(R.color.style_text_secondary);
		label2Color = resources.getColor(R.color.style_text_secondary);

		label1Size = 16;
		label2Size = 14;
	}

	private void initChildren(Context context) {

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		label1 = createLabel(context, label1Size, label1Color);
		icon = createIcon(context);
		label2 = createLabel(context, label2Size, label2Color);
	}

	private TextView createLabel(Context context, int textSize, int textColor) {
		TextView textView = new TextView(context);
		textView.setTextColor(textColor);
		textView.setTextSize(textSize);
		addView(textView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return textView;
	}

	private ImageView createIcon(Context context) {
		ImageView imageView = new ImageView(context);
		addView(imageView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return imageView;
	}
}
