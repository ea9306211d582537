package com.lorderel.profyteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 滑动效果可设置的ViewPager
 */
public class NoSlideViewPager extends ViewPager {

    /**
     * Defaults to false. While it is false both touch handlers return false without calling super,
     * so the pager consumes no touches and swiping cannot change the page; while true the
     * ViewPager handles touches as usual.
     */
    private boolean isSlide = false;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置其是否能滑动换页
     * @param isSlide false 不能滑动; true 可以滑动
     */
    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlide && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isSlide && super.onTouchEvent(ev);
    }
}
