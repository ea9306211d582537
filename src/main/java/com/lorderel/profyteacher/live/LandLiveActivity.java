/*
 * Landscape live-room screen. The LiveInfo arrives as an intent extra, and the window is made
 * full-screen and immersive with the screen kept on. Three modules are then built on one root
 * view: the whiteboard, the video and the view controller. All three receive the same root view
 * and the LiveInfo read in beforeOnCreate, so that read must happen before initView builds them.
 * Each module is destroyed with the activity, and Back is handed to the controller's exit dialog.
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
import com.lorderel.profyteacher.live.module.ViewControllerModule;
import com.lorderel.profyteacher.live.module.WhiteBoardModuleNew;
import com.lorderel.profyteacher.live.module.video.LandVideoModule;
import com.lorderel.profyteacher.utils.log.LogUtils;

/**
 * Describe 横屏直播间
 */
public class LandLiveActivity extends BaseActivity {
    private LiveInfo mLiveInfo;
    private ViewGroup mRootView;

    //视频模块
    private LandVideoModule mLandVideoModule;
    //白板模块
    private WhiteBoardModuleNew mWhiteBoardModule;
    //视图控制模块
    private ViewControllerModule mViewControllerModule;

    /**
     * Puts liveInfo under the key "liveInfo", which beforeOnCreate reads back with
     * getSerializableExtra; the two keys must stay identical.
     */
    public static void start(Context context, LiveInfo liveInfo) {
        Intent intent = new Intent(context, LandLiveActivity.class);
        intent.putExtra("liveInfo", liveInfo);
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

    @Override
    public int setContentViewId() {
        // Asks for landscape only when a different orientation is currently requested, then
        // returns the landscape live layout.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {//强制为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return R.layout.activity_live_land;
    }

    /**
     * Runs window setup; requestWindowFeature, as Android requires, only works before the content
     * view is set, so this hook must run ahead of the layout.
     */
    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        // This is null if the activity was started without the extra, and every module would then
        // receive null.
        mLiveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent status and navigation bars plus FLAG_FULLSCREEN let the layout use the whole
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Keeps the display awake for the whole time the live room is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Immersive sticky mode hides both system bars; a swipe shows them only briefly before
        // they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initView() {
        // The whiteboard, video and controller modules all share this root view and the same
        // LiveInfo.
        mRootView = findViewById(R.id.activity_live_land);

        mWhiteBoardModule = new WhiteBoardModuleNew(this, mRootView, mLiveInfo);
        mWhiteBoardModule.init();

        mLandVideoModule = new LandVideoModule(this, mRootView, mLiveInfo);
        mLandVideoModule.init();

        mViewControllerModule = new ViewControllerModule(this, mRootView, mLiveInfo);
        mViewControllerModule.init();
    }

    @Override
    public void loadData() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.i("Live", "operation", "onPause");
    }

    @Override
    protected void onDestroy() {
        LogUtils.i("Live", "operation", "onDestroy");
        // The module fields are assigned only in initView, so this teardown relies on initView
        // having run; modules are released before super.onDestroy.
        mLandVideoModule.destroy();
        mWhiteBoardModule.destroy();
        mViewControllerModule.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly here: super is not called and the controller's
        // exit dialog takes over.
        mViewControllerModule.showExitDialog();
    }
}
