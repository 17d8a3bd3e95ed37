/*
 * Frame layout that stacks the cleaning animation with three centred text lines: a cache caption,
 * a memory line and a bold total of freed bytes. The owner calls startAnimate, passes byte counts
 * to the setters, which format them with CleanUtils.getFormatSize, and calls stopAnimate at the
 * end to show the completion image. Because every child fills the width, the top padding set on
 * each layout pass decides how far down the text lines sit.
 */
package com.zalvono.tvassistant.cleantv.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.assistant.tv.vstoresubclient.R;
import com.zalvono.tvassistant.cleantv.model.CleanUtils;

/**
 * 清理动画控件
 */
public class CleanAnimateView extends FrameLayout {

    private AnimationDrawable mDraw;
    private ImageView mImageAnimate;
    private TextView mTVCache;
    private TextView mTVMemory;
    private TextView mTVGarbage;
    private Context mContext;

    public CleanAnimateView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public CleanAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public CleanAnimateView(Context context) {
        super(context);
        initView(context);

    }

    private void initView(Context context) {
        mContext = context;
        mImageAnimate = new ImageView(context);
        mImageAnimate.setImageResource(R.anim.clean_system_animation);
        // The resource must be an animation-list for this cast to work; every constructor comes
        // through here.
        mDraw = (AnimationDrawable) mImageAnimate.getDrawable();
        addView(mImageAnimate,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

        // 缓存信息
        mTVCache = new TextView(context);
        addView(mTVCache,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        mTVCache.setTextColor(mContext.getResources().getColor(R.color.text_color_clean_animate));
        mTVCache.setTextSize(context.getResources().getDimension(R.dimen.clean_animate_font_size));
        mTVCache.setGravity(Gravity.CENTER_HORIZONTAL);
        // Starts with the free-space hint and is replaced once setCache is called.
        mTVCache.setText(context.getResources().getString(R.string.str_clean_free_space));

        // 内存信息, empty until setMemory
        mTVMemory = new TextView(context);
        addView(mTVMemory,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        mTVMemory.setTextColor(mContext.getResources().getColor(R.color.text_color_clean_animate));
        mTVMemory.setTextSize(context.getResources().getDimension(R.dimen.clean_animate_font_size));
        mTVMemory.setGravity(Gravity.CENTER_HORIZONTAL);

        mTVGarbage = new TextView(context);
        addView(mTVGarbage,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        mTVGarbage.setTextSize(context.getResources().getDimension(R.dimen.clean_animate_font_size));
        mTVGarbage.setTextColor(mContext.getResources().getColor(R.color.text_color_clean_animate));
        mTVGarbage.setGravity(Gravity.CENTER_HORIZONTAL);

        // Only the total line is drawn in fake bold.
        TextPaint tp = mTVGarbage.getPaint();
        tp.setFakeBoldText(true);

        // Shows a formatted zero until the first update arrives.
        setGarbage(0);
    }

    /** 开始动画 */
    public void startAnimate()
    {
        // 开始执行动画
        mDraw.start();
    }
     @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
         super.onLayout(changed, left, top, right, bottom);
         // Puts the total at half the view's height and the cache caption at a third; with a
         // height of 600 px they start at 300 and 200 px. The memory line has no padding and sits
         // at the top.
         mTVGarbage.setPadding(0,getHeight()/2,0,0);
         mTVCache.setPadding(0, getHeight()/3, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** 设置缓存 */
    public void setCache(long caches){
        // Caption text followed by the formatted size.
        mTVCache.setText(mContext.getResources().getString(R.string.str_caption_clean_cache)+" "+CleanUtils.getFormatSize(caches));
    }

    public void setMemory(long memory){
        mTVMemory.setText(mContext.getResources().getString(R.string.str_caption_clean_memory)+" "+CleanUtils.getFormatSize(memory));
    }

    public void setGarbage(long garbage){
        // Only the total line shows the bare size, without a caption.
        mTVGarbage.setText(CleanUtils.getFormatSize(garbage));
    }

    /** 停止动画 */
    public void stopAnimate(){
        // Same delayed stop as the image variant: it acts only if the animation is running, then
        // shows the completion image.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (mDraw.isRunning()) {
                    mDraw.stop();
                    mImageAnimate.setImageResource(R.drawable.clean_system_complete);
                }
            }
        },100);
    }
}
