/*
 * Keeps left and right focus moves among FrameLayoutExt containers: if a horizontal search finds
 * any other view, or none, focus stays on this layout; vertical searches are unchanged.
 */
package com.zalvono.tvassistant.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class FrameLayoutExt extends FrameLayout {

	public FrameLayoutExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public View focusSearch(int direction) {
		View v = super.focusSearch(direction);
		
		//只处理水平方向
		if (direction == android.view.View.FOCUS_LEFT || direction == android.view.View.FOCUS_RIGHT) {
			if (v instanceof FrameLayoutExt) {
				return v;
			} else {
				return this;
			}
		}
		return v;
	}
}
