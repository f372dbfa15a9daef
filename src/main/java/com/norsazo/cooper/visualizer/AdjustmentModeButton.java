/*
 * Builds a compound button from an icon centred in a RelativeLayout and a white caption laid over
 * the icon's bottom edge, where the caption shows only while the button is selected. Enabled and
 * selected states are passed down to both children, and each such change re-sends the stored angle
 * to Rotatables; visibility changes also go through Rotatables.
 */
package com.norsazo.cooper.visualizer;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsazo.cooper.R;

public class AdjustmentModeButton extends RelativeLayout implements Rotatable {
	private ImageView iconView;
	private TextView titleView;
	/**
	 * Last angle given to setOrientation; starts at 0 and is what setEnabled and setSelected
	 * re-send.
	 */
	private int orientation = 0;

	public AdjustmentModeButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		iconView = new ImageView(context);
		iconView.setId(R.id.icon_view);
		iconView.setScaleType(ImageView.ScaleType.CENTER);
		// iconView must already exist here because setIconResource writes straight into it.
		setIconResource(R.drawable.button_masking_tape);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(iconView, layoutParams);

		titleView = new TextView(context);
		titleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		titleView.setText(R.string.visualizer_adjustment_accept);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.masking_tape_title_text_size));
		titleView.setVisibility(View.GONE);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.masking_tape_title_height));
		// The caption fills the width at a fixed height and shares the icon's bottom edge, so it
		// overlaps the icon's lower band; this rule relies on the id set on the icon above.
		layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
		addView(titleView, layoutParams);
	}

	public void setIconResource(@DrawableRes int iconResId) {
		iconView.setImageDrawable(getResources().getDrawable(iconResId));
	}

	@Override
	public int getOrientation() {
		return orientation;
	}

	@Override
	public void setOrientation(int angle) {
		// The field is updated only after this call, so while it runs getOrientation still returns
		// the previous angle.
		Rotatables.rotateWithAnimation(this, angle);
		orientation = angle;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).setEnabled(enabled);
		}
		// The angle is unchanged; it is sent to Rotatables again after the children's state has
		// changed.
		setOrientation(orientation);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// GONE rather than INVISIBLE, so an unselected caption takes no layout space.
		titleView.setVisibility(selected ? View.VISIBLE : View.GONE);
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).setSelected(selected);
		}
		setOrientation(orientation);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		Rotatables.setVisibility(this, visibility);
	}
}
