/*
 * Reports itself as focused while the marquee flag is set, so TextView marquee scrolling runs
 * without real focus; setMarquee(false) makes it report unfocused.
 */
package com.zalvono.tvassistant.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	private boolean marquee = true;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return marquee;
	}

	public void setMarquee(boolean m) {
		marquee = m;
	}
}
