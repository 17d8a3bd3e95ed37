/*
 * Scrolls a TextView's text vertically when its layout is taller than the view. onDraw starts the
 * nested Marquee handler and draws the layout shifted up by the handler's scroll offset. The
 * handler advances that offset on timed messages and invalidates the view each step. A pass waits
 * three seconds, scrolls until the last line reaches the bottom, holds three seconds, then jumps
 * back to the top and repeats.
 */
package com.zalvono.tvassistant.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalvono.tvassistant.utils.ReflectionUtils;

import java.lang.ref.WeakReference;

public class AutoScrollTextView extends TextView {
	
	  private static final int mOffset = 10;
	  boolean marqueePending = true;
	  AutoScrollTextView.Marquee mMarquee;
	 
	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMarquee = new AutoScrollTextView.Marquee(this);
	}

	/**
	 * Always reports focus, so the Marquee's focused-or-selected check passes without the view
	 * holding real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The marquee starts on a draw, because a layout is needed to measure the text; it stays
		// pending until the text is tall enough to scroll, so longer text set later still scrolls.
		startVerticalMarquee();
		canvas.save();
		// mScroll is zero or negative, so this moves the text up by the distance scrolled so far.
		canvas.translate(0, mMarquee.mScroll);
		Layout layout = getLayout();
		Paint paint = getPaint();
        int color = getTextColors().getColorForState(getDrawableState(), 0);
		paint.setColor(color);
        // The highlight path comes from a private field via getPath, so any selection highlight is
        // drawn with the text.
        layout.draw(canvas, getPath(), paint, 0);
        canvas.restore();
	}
	
	private void startVerticalMarquee() {
		if(marqueePending){
			mMarquee.start();
			// The flag clears only once start() moves the status out of stopped; after that, draws
			// no longer call start(), and the handler drives every later pass.
			marqueePending = mMarquee.mStatus == Marquee.MARQUEE_STOPPED;
		}
	}
	
	Path getPath() {
		return (Path) ReflectionUtils.getFieldValue(this, "mHighlightPath");
	}

	/**
	 * Status moves from stopped, to starting on start(), to running when the delayed start message
	 * arrives; each tick then schedules the next one itself.
	 */
	private static final class Marquee extends Handler {
	        private static final float MARQUEE_DELTA_MAX = 0.07f;
	        private static final int MARQUEE_DELAY = 3000;
	        private static final int MARQUEE_RESTART_DELAY = 3000;
	        private static final int MARQUEE_RESOLUTION = 1000 / 15;
	        private static final int MARQUEE_PIXELS_PER_SECOND = 30;

	        private static final byte MARQUEE_STOPPED = 0x0;
	        private static final byte MARQUEE_STARTING = 0x1;
	        private static final byte MARQUEE_RUNNING = 0x2;

	        private static final int MESSAGE_START = 0x1;
	        private static final int MESSAGE_TICK = 0x2;
	        private static final int MESSAGE_RESTART = 0x3;

	        private byte mStatus = MARQUEE_STOPPED;
	        private float mScrollUnit;
	        private float mMaxScroll;
	        float mScroll;
	        private int mRepeatLimit = 3;

	        /**
	         * Held weakly so queued delayed messages do not keep a detached view alive; each step
	         * checks it for null.
	         */
	        private final WeakReference<TextView> mView;

	        Marquee(TextView v) {
	            final float density = v.getContext().getResources().getDisplayMetrics().density;
	            // Pixels per tick. At density 1.5: 30 × 1.5 / 66 ≈ 0.68 px every 66 ms, which is
	            // about 30 dp per second.
	            mScrollUnit = (MARQUEE_PIXELS_PER_SECOND * density) / MARQUEE_RESOLUTION;
	            mView = new WeakReference<TextView>(v);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case MESSAGE_START:
	                    mStatus = MARQUEE_RUNNING;
	                    tick();
	                    break;

	                case MESSAGE_TICK:
	                    tick();
	                    break;

	                case MESSAGE_RESTART:
	                    // After stop() the status is stopped, so a late restart message does
	                    // nothing.
	                    if (mStatus == MARQUEE_RUNNING) {
	                        start();
	                    }
	                    break;
	            }
	        }

	        void tick() {
	            if (mStatus != MARQUEE_RUNNING) {
	                return;
	            }

	            // Keeps a single tick chain running even if start and tick messages overlap.
	            removeMessages(MESSAGE_TICK);

	            final TextView textView = mView.get();
	            if (textView != null && (textView.isFocused() || textView.isSelected())) {
	                mScroll -= mScrollUnit;
	                // Clamped at the floor so the last line rests at the bottom edge until the
	                // delayed restart.
	                if (mScroll < mMaxScroll) {
	                    mScroll = mMaxScroll;
	                    sendEmptyMessageDelayed(MESSAGE_RESTART, MARQUEE_RESTART_DELAY);
	                } else {
	                    sendEmptyMessageDelayed(MESSAGE_TICK, MARQUEE_RESOLUTION);
	                }
	                textView.invalidate();
	            }
	        }

	        void stop() {
	            mStatus = MARQUEE_STOPPED;
	            removeMessages(MESSAGE_START);
	            removeMessages(MESSAGE_RESTART);
	            removeMessages(MESSAGE_TICK);
	            resetScroll();
	        }

	        private void resetScroll() {
	            mScroll = 0.0f;
	            final TextView textView = mView.get();
	            if (textView != null) textView.invalidate();
	        }

	        void start() {
	            if (mRepeatLimit == 0) {
	                stop();
	                return;
	            }
	            final TextView textView = mView.get();
	            if ( textView != null && textView.getLayout() != null) {
	            	// Starts only when the layout exceeds the view height by more than mOffset
	            	// pixels; otherwise status and scroll are left unchanged.
	            	if (textView.getLayout().getHeight() > textView.getHeight() + mOffset) {
	                    mStatus = MARQUEE_STARTING;
	                    mScroll = 0.0f;
	                    final int textHeight = textView.getHeight() -
	                            textView.getCompoundPaddingTop() -
	                            textView.getCompoundPaddingBottom();
	                    final float lineHeight = textView.getLayout().getHeight();
	                    final float maxTextHeight = lineHeight;
	                    // Negative floor for mScroll. Example: a 200 px view with 10 px top and
	                    // bottom padding gives 180; a 400 px layout then gives -400 + 180 = -220.
	                    mMaxScroll = (-maxTextHeight + textHeight);
	                    textView.invalidate();
	                    sendEmptyMessageDelayed(MESSAGE_START, MARQUEE_DELAY);
	                }
	            }
	        }
	    }
}
