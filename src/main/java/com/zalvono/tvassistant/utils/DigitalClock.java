/*
 * Shows the current hour and minute in 24-hour form, followed by a weekday name from the week_arrs
 * string array, on top of the platform DigitalClock. Attaching to a window builds a Runnable on a
 * new Handler. The Runnable formats the time, sets the text and reposts itself at the next whole
 * second of uptime. Detaching sets mTickerStopped, so the next queued tick returns without
 * reposting.
 */
package com.zalvono.tvassistant.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import com.zalvono.assistant.tv.vstoresubclient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DigitalClock extends android.widget.DigitalClock {

    Calendar mCalendar;
    String mFormat;
    private Handler mHandler;
    private Runnable mTicker;

    /**
     * Read at the start of every tick; once true, the loop ends at the next tick.
     */
    private boolean mTickerStopped = false;

    public DigitalClock(Context context) {
        super(context);
        registerReceiver(context);
        initClock(context);
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerReceiver(context);
        initClock(context);
    }

    private void registerReceiver(Context _context) {
        IntentFilter iFilter = new IntentFilter();
        //Intent.ACTION_DATE_CHANGED 日期改变时变化  
        //Intent.ACTION_TIME_CHANGED 时间改变时变化  
        //Intent.ACTION_TIMEZONE_CHANGED 时区改变时变化  
        iFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    private void initClock(Context _context) {

    }

    private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context,Intent intent) {
            String timeZoneAction = intent.getAction();
            if(Intent.ACTION_TIMEZONE_CHANGED.equals(timeZoneAction)) {
                initClock(context);
            }
        }

    };

    @Override
    protected void onAttachedToWindow() {
        // Cleared first so that a view reattached after a detach starts ticking again.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // A no-argument Handler binds to the calling thread's Looper, which is the UI thread for a
        // view being attached.
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped) return;
                // The Calendar supplies the weekday and month, while the HH:mm text is formatted
                // separately from a new Date.
                mCalendar = Calendar.getInstance();
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                int month = mCalendar.get(Calendar.MONTH);
                int day = mCalendar.get(Calendar.DAY_OF_MONTH);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String sHM = sdf.format(new Date());

                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so case n reads index n-1;
                // for example, Wednesday is 4 and takes week_arrs[3].
                int iDay = mCalendar.get(Calendar.DAY_OF_WEEK);
                String sWeek = "";
                String sMonth = "";
                
                switch (iDay) {
				case 1:
					sWeek = getResources().getStringArray(R.array.week_arrs)[0];
					break;
				case 2:
					sWeek = getResources().getStringArray(R.array.week_arrs)[1];
					break;
				case 3:
					sWeek = getResources().getStringArray(R.array.week_arrs)[2];
					break;
				case 4:
					sWeek = getResources().getStringArray(R.array.week_arrs)[3];
					break;
				case 5:
					sWeek = getResources().getStringArray(R.array.week_arrs)[4];
					break;
				case 6:
					sWeek = getResources().getStringArray(R.array.week_arrs)[5];
					break;
				case 7:
					sWeek = getResources().getStringArray(R.array.week_arrs)[6];
					break;
				default:
					break;
				}
                
				// MONTH is zero-based, 0 for January to 11 for December, so it indexes month_arrs
				// directly.
				switch (month) {
				case 0:
					sMonth = getResources().getStringArray(R.array.month_arrs)[0];
					break;
				case 1:
					sMonth = getResources().getStringArray(R.array.month_arrs)[1];
					break;
				case 2:
					sMonth = getResources().getStringArray(R.array.month_arrs)[2];
					break;
				case 3:
					sMonth = getResources().getStringArray(R.array.month_arrs)[3];
					break;
				case 4:
					sMonth = getResources().getStringArray(R.array.month_arrs)[4];
					break;
				case 5:
					sMonth = getResources().getStringArray(R.array.month_arrs)[5];
					break;
				case 6:
					sMonth = getResources().getStringArray(R.array.month_arrs)[6];
					break;
				case 7:
					sMonth = getResources().getStringArray(R.array.month_arrs)[7];
					break;
				case 8:
					sMonth = getResources().getStringArray(R.array.month_arrs)[8];
					break;
				case 9:
					sMonth = getResources().getStringArray(R.array.month_arrs)[9];
					break;
				case 10:
					sMonth = getResources().getStringArray(R.array.month_arrs)[10];
					break;
				case 11:
					sMonth = getResources().getStringArray(R.array.month_arrs)[11];
					break;
				default:
					break;
				}

                setText(sHM+"  "+sWeek);
                invalidate();

                long now = SystemClock.uptimeMillis();
                // Rounds up to the next multiple of 1000 ms of uptime: with now = 12345, now %
                // 1000 = 345, so next = 13000. At an exact boundary of 12000, next is 13000, a
                // full second later.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };

        // The first tick runs synchronously, so the text is set immediately rather than a second
        // later.
        mTicker.run();
    }
    
    /**
     * Returns a new SpannableString of str with characters from start up to, but not including,
     * end drawn 1.2 times larger; both indices must lie within str.
     */
    public static SpannableString getDiffStr(String str,int start,int end) {
    	SpannableString ss = new SpannableString(str);
    	ss.setSpan(new RelativeSizeSpan(1.2f),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//去看Spannable的接口说明  
		return ss;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A tick already posted still runs once, sees this flag and returns without posting again.
        mTickerStopped = true;
    }

}
