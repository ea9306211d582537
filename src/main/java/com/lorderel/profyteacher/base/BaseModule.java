/*
 * Base for live-room modules. It holds the host activity, the root view group and the current live
 * info. Subclasses get view lookup, toast and log helpers, plus empty lifecycle hooks init, start,
 * stop, pause, resume and destroy to override. The class declares itself a click listener but
 * leaves onClick to subclasses.
 */
package com.lorderel.profyteacher.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.utils.log.LogUtils;

/**
 * 标准的直播间模块类，进行了一些基础的放型设计
 */

public abstract class BaseModule implements ILiveModuleRules, View.OnClickListener{

    /**
     * Evaluated per instance through getClass, so each subclass logs under its own simple name.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * 所有模块顶层View的ViewGroup
     */
    protected ViewGroup mRootView;
    /**
     * 所有模块持有的上下文环境
     */
    public Activity mContext;
    /**
     * 当前直播的信息
     */
    protected LiveInfo mLiveInfo;

    /**
     * @param context
     */
    public BaseModule(Activity context) {
        // This constructor leaves mRootView and mLiveInfo null.
        mContext = context;
    }

    public BaseModule(Activity context, ViewGroup rootView, LiveInfo liveInfo){
        mContext = context;
        mRootView = rootView;
        mLiveInfo = liveInfo;
    }

    protected <T extends View> T findViewById(int id){
        // Looks up the id across the whole activity, not only inside mRootView.
        return mContext.findViewById(id);
    }

    public void showToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
    public void showLongToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * e 打印错误日志
     * @param tag
     * @param tvTag
     * @param msg
     */
    public void e(String tag, String tvTag, String msg){
        // The fixed first argument files every module's error log under the same "Live" category.
        LogUtils.e("Live", tag, tvTag, msg);
    }

    /**
     * i 打印信息日志
     * @param tag
     * @param tvTag
     * @param msg
     */
    public void i(String tag, String tvTag, String msg){
        // Same fixed "Live" category as e, at information level.
        LogUtils.i("Live", tag, tvTag, msg);
    }

    @Override
    public void init() {}

    public void start() {}

    public void stop() {}

    public void pause() {}

    public void resume() {}

    @Override
    public void destroy() {}

}
