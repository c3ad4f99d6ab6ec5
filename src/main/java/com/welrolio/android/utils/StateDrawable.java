/*
 * Wraps one background drawable as a single layer and darkens it with a translucent black tint
 * while the view is both enabled and pressed, clearing the tint in every other state.
 */
package com.welrolio.android.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class StateDrawable extends LayerDrawable {

	public StateDrawable(Drawable background) {
		super(new Drawable[]{background});
	}

	public static PorterDuffColorFilter filter =
	 			new PorterDuffColorFilter(Color.parseColor("#60000000"), PorterDuff.Mode.SRC_ATOP);
	@Override
	protected boolean onStateChange(int[] states) {
		boolean enabled = false;
		boolean pressed = false;

		for (int state : states)
		 		if (state == android.R.attr.state_enabled)
		 			enabled = true;
		 		else if (state == android.R.attr.state_pressed)
		 				pressed = true;

				// mutate keeps the colour filter on this drawable instead of on other drawables
				// sharing its constant state.
				mutate();
				if (enabled && pressed)
		 		setColorFilter(filter);
		    else
		 		setColorFilter(null);

		    invalidateSelf();

		return super.onStateChange(states);
	}

	/**
	 * Returning true makes the framework call onStateChange whenever the view's state changes.
	 */
	@Override
	public boolean isStateful() {
		return true;
	}
}
