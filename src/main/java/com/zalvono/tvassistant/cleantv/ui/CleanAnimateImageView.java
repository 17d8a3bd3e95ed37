/*
 * Image view that plays the frame animation from clean_system_animation and, once stopped,
 * switches to the completion image.
 */
package com.zalvono.tvassistant.cleantv.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvono.assistant.tv.vstoresubclient.R;

/**
 * 清理动画控件
 */
public class CleanAnimateImageView extends ImageView {

    private AnimationDrawable mDraw;

    public CleanAnimateImageView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public CleanAnimateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();

    }

    public CleanAnimateImageView(Context context) {
        super(context);
        initView();

    }

    private void initView() {
        setImageResource(R.anim.clean_system_animation);
        // The resource must be an animation-list, or this cast fails; every constructor runs this,
        // so mDraw is set before startAnimate.
        mDraw = (AnimationDrawable) getDrawable();


    }

    /** 开始动画 */
    public void startAnimate()
    {
        // 开始执行动画
        mDraw.start();
    }

    /** 停止动画 */
    public void stopAnimate(){
        // Stops 100 ms later through a Handler on the calling thread's looper; if the animation is
        // not running, nothing changes, so the completion image only replaces an animation that
        // was started.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mDraw.isRunning()) {
                    mDraw.stop();
                    setImageResource(R.drawable.clean_system_complete);
                }
            }
        },100);
    }
}
