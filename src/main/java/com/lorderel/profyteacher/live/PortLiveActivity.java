/*
 * Portrait live-room screen. It reads the LiveInfo extra, goes full-screen, and builds
 * translation, whiteboard, video and view-controller modules on one root view. A draggable divider
 * resizes the big video: each move event's raw Y, minus an offset captured on the first move, goes
 * to the video module. Only when the video module reports a change is the whiteboard told to
 * recompute its parameters. The navigation bar is left visible, so the root is padded by its
 * height.
 */
package com.lorderel.profyteacher.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.live.module.TranslateModule;
import com.lorderel.profyteacher.live.module.ViewControllerModule;
import com.lorderel.profyteacher.live.module.WhiteBoardModuleNew;
import com.lorderel.profyteacher.live.module.video.PortVideoModule;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

/**
 * Describe 竖屏直播间
 */
public class PortLiveActivity extends BaseActivity {

    private LiveInfo mLiveInfo;
    private ViewGroup mRootView;
    //视频模块
    private PortVideoModule mVideoModule;
    //白板模块
    private WhiteBoardModuleNew mWhiteBoardModule;
    //拖动条
    private View mLineTv;
    /**
     * The offset from the screen top to the video's top edge, measured on the first drag move; 0
     * means not yet measured.
     */
    private int mTopViewHeight;
    //翻译模块
    private TranslateModule mTranslateModule;
    //视图控制模块
    private ViewControllerModule mViewControllerModule;

    public static void start(Context context, LiveInfo liveInfo) {
        Intent intent = new Intent(context, PortLiveActivity.class);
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
        // Requests portrait only when another orientation is currently requested, then returns the
        // portrait layout.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {//强制为竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return R.layout.activity_live_port_new;
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        // This is null if the activity was started without the "liveInfo" extra; all modules get
        // this value.
        mLiveInfo = (LiveInfo) getIntent().getSerializableExtra("liveInfo");
        // Unlike the landscape screen, the navigation bar is not hidden here, which is why
        // initView pads the root.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Immersive sticky plus fullscreen hides the status bar but keeps navigation visible.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void initView() {
        mRootView = findViewById(R.id.activity_live_port);
        // Bottom padding equal to the navigation bar height, when there is room for it, keeps
        // content from sitting under the visible bar.
        mRootView.setPadding(0, 0, 0, ScreenUtils.getNavigationBarHeightIfRoom(this));

        // All four modules share this root and LiveInfo; the video and whiteboard modules must
        // exist before setTouch, because its listener calls both.
        mTranslateModule = new TranslateModule(this, mRootView, mLiveInfo);
        mTranslateModule.init();

        mWhiteBoardModule = new WhiteBoardModuleNew(this, mRootView, mLiveInfo);
        mWhiteBoardModule.init();

        mVideoModule = new PortVideoModule(this, mRootView, mLiveInfo);
        mVideoModule.init();

        mViewControllerModule = new ViewControllerModule(this, mRootView, mLiveInfo);
        mViewControllerModule.init();

        // This is the drag handle between the video and the content below it.
        mLineTv = mRootView.findViewById(R.id.live_port_touch_line_rl);
        setTouch();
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
        // These fields are set only in initView; each module is released before super.onDestroy.
        mVideoModule.destroy();
        mWhiteBoardModule.destroy();
        mTranslateModule.destroy();
        mViewControllerModule.destroy();
        super.onDestroy();
    }

    /**
     * Only ACTION_MOVE resizes anything, but the listener returns true for every action so the
     * initial down is consumed and later move events keep arriving.
     */
    private void setTouch() {
        mLineTv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //getRawY是触摸位置相对于屏幕的坐标，getY是相对于按钮的坐标
                    double y = event.getRawY();
                    // The offset is captured once from the first move, treating the video as 360
                    // tall at that moment. For a first Y of 500 the offset is 140 and the height
                    // asked is 360; a later Y of 560 asks 420. A first Y of exactly 360 leaves the
                    // offset at 0, so it is measured again on the next move.
                    if (mTopViewHeight == 0) {
                        mTopViewHeight = (int) (y - 360);//原始的大视频界面高度
                    }
                    // setBigVideoHeight returns whether the height was applied; the whiteboard is
                    // adjusted only then, keeping the two areas in step.
                    if (mVideoModule.setBigVideoHeight(y - mTopViewHeight)) {//改变大视频界面的高度
                        mWhiteBoardModule.changeWhiteBoardParams();//更改白板界面的内部参数
                    }
                    // Logs every move event with its raw Y.
                    Log.e("touch_hc", "action:" + event.getAction() + " y: " + y);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the controller's exit dialog decides whether to leave.
        mViewControllerModule.showExitDialog();
    }

}
