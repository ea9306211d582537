/*
 * Shows the live lesson's shared whiteboard. init finds the board views and tool buttons, then
 * builds the SDK and joins a room using the app id, uuid and room token from LiveInfo. Join
 * results and room callbacks are posted through runOnUiThread. From there they reach the toolbar,
 * BroadcastManager and the slide table, which share the Room once setupRoom stores it. The
 * controls stay disabled and shifted away until the phase turns connected, and return to that
 * state on disconnect or reconnect. destroy disconnects the room only if a join has completed.
 */
package com.lorderel.profyteacher.live.module;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.herewhite.sdk.AbstractRoomCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.AnimationMode;
import com.herewhite.sdk.domain.BroadcastState;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RectangleConfig;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.live.manager.AppliancesTooBar;
import com.lorderel.profyteacher.live.manager.SlidesTableNew;
import com.lorderel.profyteacher.live.utils.BroadcastManager;
import com.lorderel.profyteacher.utils.whitebiard.MusicImageTable;

import java.util.HashMap;

/**
 * 白板模块
 */
public class WhiteBoardModule extends BaseModule {

    //控制白板侧滑的根布局
    private DrawerLayout mWhiteRootRL;
    //白板视图
    private WhiteboardView mWhiteBroadView;
    //白板sdk对象
    private WhiteSdk mWhiteSdk;
    //白板room对象
    private Room room;
    //白板加载圈圈
    private ProgressBar mLoadingPb;
    //跟随教师主显示按钮
    private Button mFollowBt;
    //上一页
    private Button mLastPageBt;
    //下一页
    private Button mNextPageBt;
    //底部翻页控制布局
    private ViewGroup mBottomView;
    //音乐图片表格
    private MusicImageTable mMusicImageTable;
    //图片表格的切换按钮
    private Button mImagePagesBt;
    //幻灯片表格
    private SlidesTableNew mSlidesTable;
    //幻灯片表格的切换按钮
    private Button mWhitePagesBt;
    //画笔工具栏
    private AppliancesTooBar mAppliancesTooBar;
    //观看者状态管理器
    private BroadcastManager broadcastManager;
    //幻灯片表格的布局，用于侧滑打开时，刷新布局
    private View layoutSlides;


    /**
     * No view is looked up here; every view field is filled later by init through initView.
     */
    public WhiteBoardModule(Activity context, ViewGroup baseRootView, LiveInfo mLiveInfo) {
        super(context, baseRootView, mLiveInfo);

    }

    /**
     * Page buttons step the board's pages; the two table buttons open a drawer from code, which
     * still works while swipe opening is locked.
     */
    @Override
    public void onClick(View view) {
        // room is assigned only in setupRoom. setButtonsEnable keeps the page buttons disabled
        // until the phase callback reports connected.
        switch (view.getId()) {
            case R.id.live_white_last_page_bt://上一页
                room.pptPreviousStep();
                break;
            case R.id.live_white_next_page_bt://下一页
                room.pptNextStep();
                break;
            case R.id.live_white_pages_bt: //幻灯片表格的切换按钮
                // Shows the slide list before the drawer opens; the drawer listener shows it again
                // once the drawer is fully open.
                mSlidesTable.show();
                // Slides open from the right edge and images from the left.
                mWhiteRootRL.openDrawer(Gravity.RIGHT);
                break;
            case R.id.live_white_images_bt://图片表格的切换按钮
                // The image table rebuilds its adapter each time before the left drawer opens, so
                // it shows current data.
                mMusicImageTable.initBaseAdapter();
                mWhiteRootRL.openDrawer(Gravity.LEFT);
                break;
        }
    }



    @Override
    public void init() {
        // initView must run before initWhiteBoardAndJoin, because the join step builds the SDK on
        // mWhiteBroadView and setButtonsEnable touches the buttons found there.
        super.init();
        initView();
        initWhiteBoardAndJoin();
    }

    /**
     *  初始化显示控件
     */
    private void initView() {
        mWhiteRootRL = findViewById(R.id.live_white_root_view);
        mWhiteBroadView = findViewById(R.id.live_white_broad_view);
        mLoadingPb = findViewById(R.id.live_white_loading_pb);
        mFollowBt = findViewById(R.id.live_white_follow_bt);
        mLastPageBt = findViewById(R.id.live_white_last_page_bt);
        mNextPageBt = findViewById(R.id.live_white_next_page_bt);
        mBottomView = findViewById(R.id.live_white_bottom_rl);
        mImagePagesBt = findViewById(R.id.live_white_images_bt);
        mWhitePagesBt = findViewById(R.id.live_white_pages_bt);
        // The toolbar gets its buttons as a map from tool name to ImageButton. The double-brace
        // form creates an anonymous HashMap subclass that holds a reference to this module.
        mAppliancesTooBar = new AppliancesTooBar(new HashMap<String, ImageButton>(){
            {
                put("selector", findViewById(R.id.btnSelector));
                put("pencil", findViewById(R.id.btnPencil));
                put("eraser", findViewById(R.id.btnEraser));
                put("ellipse", findViewById(R.id.btnEllipse));
                put("rectangle", findViewById(R.id.btnRectangle));
            }
        });
        // Edge swipes open neither drawer; they open only through openDrawer calls in onClick.
        mWhiteRootRL.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); //锁定模式
        // The cast needs the host Activity to be an AppCompatActivity, otherwise it throws
        // ClassCastException.
        mMusicImageTable = new MusicImageTable((AppCompatActivity) mContext, mLiveInfo); //图片表格
        mSlidesTable = new SlidesTableNew(mContext, mRootView, mLiveInfo); //幻灯片表格
        // The drawer listener compares drawerView with this view to tell the slides drawer from
        // the image drawer.
        layoutSlides = findViewById(R.id.live_white_list_view); //幻灯片表格的布局，用于侧滑打开时，刷新布局
        // SRC_IN tints only the spinner's drawn pixels with the gray border colour and leaves the
        // transparent area untouched.
        mLoadingPb.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorGrayBorder), PorterDuff.Mode.SRC_IN); //白板加载圈圈

        // The follow button gets no listener here; it is handed to BroadcastManager instead.
        mLastPageBt.setOnClickListener(this);
        mNextPageBt.setOnClickListener(this);
        mImagePagesBt.setOnClickListener(this);
        mWhitePagesBt.setOnClickListener(this);

    }


    /**
     *  初始化白板
     */
    private void initWhiteBoardAndJoin() {
        // Controls start disabled and the loading spinner starts visible, until onRoomPhaseChange
        // sees the connected phase.
        setButtonsEnable(false);
        broadcastManager = new BroadcastManager(mContext, mFollowBt);
        WhiteSdkConfiguration config = new WhiteSdkConfiguration(mLiveInfo.getBoardAppId(), true);
        // The SDK draws into mWhiteBroadView, the view found in initView.
        mWhiteSdk = new WhiteSdk(mWhiteBroadView, mContext, config);

        // The uuid and room token from LiveInfo identify which room to join.
        RoomParams roomParams = new RoomParams(mLiveInfo.getUuid(), mLiveInfo.getRoomtoken());
        // The eraser leaves images on the board in place.
        roomParams.setDisableEraseImage(true);
        mWhiteSdk.joinRoom(roomParams,
                new AbstractRoomCallbacks() {
                    @Override
                    public void onPhaseChanged(final RoomPhase phase) {
                        // 房间连接阶段发生改变
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onRoomPhaseChange changes views and shows toasts, so it runs
                                // inside the posted Runnable rather than directly in the callback.
                                onRoomPhaseChange(phase);
                            }
                        });
                    }
                    @Override
                    public void onRoomStateChanged(final RoomState modifyState) {
                        // 房间状态发生改变
                        MemberState memberState = modifyState.getMemberState();
                        BroadcastState broadcastState = modifyState.getBroadcastState();
                        SceneState sceneState = modifyState.getSceneState();
                        // Each part of the new state is null-checked, and only the parts present
                        // are forwarded, each in its own posted Runnable. The values are read into
                        // finals first so the Runnables can capture them.
                        if (memberState != null) {
                            final String applianceName = memberState.getCurrentApplianceName();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAppliancesTooBar.setState(applianceName);
                                }
                            });
                        }

                        if (broadcastState != null) {
                            final ViewMode viewMode = broadcastState.getMode();
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    broadcastManager.setState(viewMode);
                                }
                            });
                        }

                        if (sceneState != null) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSlidesTable.setSceneState(sceneState);
                                }
                            });
                        }
                    }
                },
                new Promise<Room>() { //房间加入结果
                    @Override
                    public void then(final Room room) {
                        // 成功加入房间
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen closed while the join was pending: destroy found no
                                // room to disconnect, so this one is left here.
                                if (mContext.isDestroyed()) {
                                    room.disconnect();
                                    return;
                                }
                                // setupRoom stores the room and wires it into every helper only
                                // while the screen is still alive.
                                setupRoom(room);
                            }
                        });

                    }

                    @Override
                    public void catchEx(final SDKError t) {
                        // 加入房间失败
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed join shows the SDK message and logs it. room stays
                                // null, so the page buttons do nothing and destroy skips
                                // disconnecting.
                                showToast(t.getMessage());
                                e("White", "error", "白板错误：" + t.getMessage());
                            }
                        });
                    }
                });

        //mWhiteRootRL注册侧拉监听
        mWhiteRootRL.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) { //打开
                // Only the slides drawer shows or hides the slide list; the image drawer is ignored
                // here.
                if (drawerView == layoutSlides) {
                    // The list is shown again once the drawer has fully opened, after onClick
                    // already showed it when the drawer began to open.
                    mSlidesTable.show();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) { //关闭
                if (drawerView == layoutSlides) {
                    // Hiding on close also covers a drawer closed by a tap or back press, not only
                    // by code.
                    mSlidesTable.hide();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

        });
    }


    private void setupRoom(Room room) {
        // room is stored first, because onClick page steps and destroy read this field.
        this.room = room;
        mAppliancesTooBar.setRoom(room);
        broadcastManager.setRoom(room);
        mSlidesTable.setRoom(room);
        // The board view's current pixel size is passed on; it is 0 if the view has not been laid
        // out yet.
        mSlidesTable.setWhiteWidthAndHeight(mWhiteBroadView.getWidth(), mWhiteBroadView.getHeight());
        mMusicImageTable.setRoom(room);
        //初始化摄像机
        setupCamera(room);

        MemberState memberState = room.getMemberState();
        // The stroke colour is an RGB triple. The change takes effect only when the state object
        // is passed back through setMemberState.
        memberState.setStrokeColor(new int[] {219, 112, 147});
        room.setMemberState(memberState);
        final String applianceName = memberState.getCurrentApplianceName();
        // The toolbar, follow state and slide table are synced here with the room's state at join
        // time, since onRoomStateChanged only reports later updates.
        mAppliancesTooBar.setState(applianceName);

        ViewMode viewMode = room.getBroadcastState().getMode();
        broadcastManager.setState(viewMode);

        mSlidesTable.setSceneState(room.getSceneState());
    }

    /**
     * 白板状态变化处理
     */
    private void onRoomPhaseChange(RoomPhase phase) {
        // Phases other than these three leave the buttons and spinner as they are.
        if (phase == RoomPhase.connected) {
            showToast("connection is successful");
            setButtonsEnable(true);
            i("White", "connection", "白板连接成功");
        } else if (phase == RoomPhase.disconnected) {
            showToast("Connection disconnected");
            setButtonsEnable(false);
            e("White", "connection", "白板断开连接");
        } else if (phase == RoomPhase.reconnecting) {
            showToast("reconnecting");
            setButtonsEnable(false);
            i("White", "connection", "白板重新建立连接中");
        }
    }

    /**
     * 设置白板按钮可用性
     */
    private void setButtonsEnable(boolean enable) {
        if (enable) {
            mFollowBt.setTranslationY(0);
            mBottomView.setTranslationY(0);
            mLoadingPb.setVisibility(View.INVISIBLE);
        } else {
            // Converts 60 dp to pixels for this screen; at density 2.0 this gives 120 px. The
            // follow button moves up by that amount and the bottom page bar moves down by it.
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,mContext.getResources().getDisplayMetrics());
            mFollowBt.setTranslationY(-px);
            mBottomView.setTranslationY(px);
            mLoadingPb.setVisibility(View.VISIBLE);
        }
        // The image table button is not in this list, so it stays clickable in every phase.
        mAppliancesTooBar.setButtonsEnable(enable);
        mFollowBt.setEnabled(enable);
        mWhitePagesBt.setEnabled(enable);
        mLastPageBt.setEnabled(enable);
        mNextPageBt.setEnabled(enable);
    }

    /**
     *  设置摄像机
     * @param room  room对象
     */
    private void setupCamera(Room room) {
        // The arguments are origin x, origin y, width and height. That makes a 960 by 540
        // rectangle spanning -480 to 480 and -270 to 270, centred on the board origin.
        RectangleConfig param = new RectangleConfig(-480.0, -270.0, 960.0, 540.0);
        // Immediately moves the camera with no animation.
        param.setAnimationMode(AnimationMode.Immediately);
        room.moveCameraToContainer(param);
    }

    @Override
    public void destroy() {
        // room is set only after a successful join, so it is null if joining failed or has not
        // finished; a join that finishes later leaves its room itself.
        if(room != null){
            room.disconnect();
        }
        if(broadcastManager != null){
            broadcastManager.dispose();
        }
        // mSlidesTable is called without a null check, so this assumes init has already run.
        mSlidesTable.destroy();
        super.destroy();
    }
}
