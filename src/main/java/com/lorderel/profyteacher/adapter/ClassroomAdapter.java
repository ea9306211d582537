/*
 * Pager adapter over a card list built by the caller, which also listens to page changes to
 * animate those cards. instantiateItem and destroyItem attach and detach the same view objects
 * rather than inflating new ones. onPageScrolled recomputes scale and alpha for every card on each
 * scroll frame. The list is read directly, so its size must not change behind the pager.
 */
package com.lorderel.profyteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * 课程卡片的 ViewPager 适配器。卡片由调用方创建好传入；同时作为翻页监听，
 * 滑动时当前卡片放大到原始大小、不透明，其余卡片缩小、半透明。
 */
public class ClassroomAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    //未选中卡片的缩放比例与透明度，与 ClassRoomFragment 中卡片的初始值一致
    private static final float MIN_SCALE = 0.83f;
    private static final float MIN_ALPHA = 0.5f;

    private List<View> mViews;
    private Context mContext;

    public ClassroomAdapter(List<View> views, Context context) {
        mViews = views;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViews.get(position);
        // The same view is reused, and adding a view that still has a parent throws, so
        // destroyItem must have detached it first.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /**
     * position 为左侧（当前）卡片，offset 从 0 到 1 时它逐渐缩小，右侧卡片逐渐放大；
     * 其余卡片保持缩小状态。
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Worked example: at position 0 with offset 0.4, card 0 gets fraction 0.6, scale 0.83 +
        // 0.17 × 0.6 = 0.932 and alpha 0.8. Card 1 gets fraction 0.4, scale 0.898 and alpha 0.7.
        // Every other card gets fraction 0, scale 0.83 and alpha 0.5.
        for (int i = 0; i < mViews.size(); i++) {
            float fraction;
            if (i == position) {
                fraction = 1 - positionOffset;
            } else if (i == position + 1) {
                fraction = positionOffset;
            } else {
                fraction = 0;
            }
            View view = mViews.get(i);
            // Linear interpolation: fraction 1 restores full size and opacity, and fraction 0
            // gives the minimum values.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * fraction;
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * fraction);
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
