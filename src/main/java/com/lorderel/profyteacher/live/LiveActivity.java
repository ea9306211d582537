/*
 * Shows a live session screen built from the LiveInfo that start passes in. beforeOnCreate reads
 * that info from the intent and sets fullscreen, immersive window flags, and setContentViewId
 * picks the layout and orientation from its type. initView builds four modules on one root view,
 * and onDestroy releases them before the base class. The other lifecycle overrides only log.
 */
package com.lorderel.profyteacher.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.live.module.TranslateModule;
import com.lorderel.profyteacher.live.module.VideoModule;
import com.lorderel.profyteacher.live.module.ViewControllerModule;
import com.lorderel.profyteacher.live.module.WhiteBoardModule;
import com.lorderel.profyteacher.utils.log.LogUtils;

public class LiveActivity extends BaseActivity{

    private ViewGroup mRootView;
    private LiveInfo mLiveInfo;

    private TranslateModule mTranslateModule;
    private WhiteBoardModule mWhiteBoardModule;
    private VideoModule mVideoModule;
    private ViewControllerModule mViewControllerModule;

    /**
     * The extra key "liveInfo" must match the one read in beforeOnCreate, and LiveInfo is read
     * back with getSerializableExtra.
     */
    public static void start(Context context, LiveInfo info) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("liveInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("Live", "operation", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.i("Live", "operation", "onResume");
    }

    /**
     * Reads mLiveInfo without a null check, so it relies on beforeOnCreate having stored one.
     * Orientation is requested only when it differs, because a new request can make Android
     * recreate the activity.
     */
    @Override
    public int setContentViewId() {
        // type 3 is shown in landscape, everything else in portrait
        if (mLiveInfo.getType() == 3) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            return R.layout.activity_live_land;
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return R.layout.activity_live_port;
        }
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        mLiveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        // requestWindowFeature must run before any content view is set, which is why this happens
        // here. The null check covers a missing extra.
        if (mLiveInfo != null && mLiveInfo.getType() == 3) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // These apply to every type: fullscreen, translucent navigation, screen kept on, and
        // immersive-sticky bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView() {
        // Both layouts need a view with id activity_live, since every module attaches to it.
        mRootView = findViewById(R.id.activity_live);

        // Each module gets the activity, the root view and the LiveInfo, and is initialised right
        // after it is built.
        mTranslateModule = new TranslateModule(this, mRootView, mLiveInfo);
        mTranslateModule.init();

        mWhiteBoardModule = new WhiteBoardModule(this, mRootView, mLiveInfo);
        mWhiteBoardModule.init();

        mVideoModule = new VideoModule(this, mRootView, mLiveInfo);
        mVideoModule.init();

        mViewControllerModule = new ViewControllerModule(this, mRootView, mLiveInfo);
        mViewControllerModule.init();


    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("Live", "operation", "onPause");
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("Live", "operation", "onDestroy");
        // All modules are destroyed before super.onDestroy, with video first.
        mVideoModule.destroy();
        mWhiteBoardModule.destroy();
        mTranslateModule.destroy();
        mViewControllerModule.destroy();
        super.onDestroy();
    }
}
