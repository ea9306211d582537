/*
 * Hosts the lesson's interactive whiteboard. If the board flag is already 2 it joins the room at
 * once; otherwise it shows a teacher or student waiting image until an OpenTeacherWhiteAction or
 * OpenStudentWhiteAction arrives. Joining creates a WhiteSdk and a Room, and room callbacks are
 * moved onto the UI thread to update WhiteToolsManager. A student also follows the teacher's
 * broadcast mode by locking the camera and hiding tools. Score data is fetched in init and on
 * UserInLiveAction, then turned into four list entries for the tools manager. Refresh disconnects
 * and rejoins, and destroy disconnects the room and unregisters from EventBus.
 */
package com.lorderel.profyteacher.live.module;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.herewhite.sdk.AbstractRoomCallbacks;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.RoomParams;
import com.herewhite.sdk.WhiteSdk;
import com.herewhite.sdk.WhiteSdkConfiguration;
import com.herewhite.sdk.WhiteboardView;
import com.herewhite.sdk.domain.BroadcastState;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.SDKError;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.CourseScoreInfo;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.MusicItemInfo;
import com.lorderel.profyteacher.entity.eventbus.OpenStudentWhiteAction;
import com.lorderel.profyteacher.entity.eventbus.OpenTeacherWhiteAction;
import com.lorderel.profyteacher.entity.eventbus.RefreshLiveAction;
import com.lorderel.profyteacher.entity.eventbus.UserInLiveAction;
import com.lorderel.profyteacher.live.manager.WhiteToolsManager;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.CourseScoreInfoRequest;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WhiteBoardModuleNew extends BaseModule {

    private WhiteboardView mWhiteBroadView;
    private ProgressBar mLoadingPb;
    private ImageView mWhiteHintIv;

    /**
     * 白板Sdk，用于初始化房间等
     */
    private WhiteSdk mWhiteSdk;

    /**
     * 白板房间
     */
    private Room room;

    private WhiteToolsManager mToolsManager;

    /**
     * Raw list of four MusicItemInfo entries, rebuilt on every successful score response; null
     * until the first one arrives.
     */
    private ArrayList mMusicList;

    public WhiteBoardModuleNew(Activity context, ViewGroup rootView, LiveInfo liveInfo) {
        super(context, rootView, liveInfo);
    }

    @Override
    public void init() {
        super.init();

        initView();
        // A flag of 2 means the lesson has started. Any other value keeps the waiting image
        // visible and leaves the room unjoined.
        if(mLiveInfo.getBoardFlag()==2){
            //课程已开始
            initWhiteBoardAndJoin(false);

            mWhiteHintIv.setVisibility(View.GONE);
        }else{
            if(mLiveInfo.isTeacher()){
                //老师端显示准备上课页面
                mWhiteHintIv.setImageResource(R.drawable.live_white_teacher_hint);
            }else{
                //学生端显示教师准备中页面
                mWhiteHintIv.setImageResource(R.drawable.live_white_student_hint);
            }

            mWhiteHintIv.setVisibility(View.VISIBLE);
        }

        loadData();//加载曲谱数据
        // Registration comes after the views and tools manager exist, so the event handlers always
        // find them set.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mToolsManager=new WhiteToolsManager(mContext,mRootView,mLiveInfo);
        mWhiteBroadView=findViewById(R.id.live_white_broad_view);
        mLoadingPb=findViewById(R.id.live_white_loading_pb);
        mWhiteHintIv=findViewById(R.id.live_white_hint_iv);
        // Tints the indeterminate spinner with colorGrayBorder.
        mLoadingPb.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorGrayBorder), PorterDuff.Mode.SRC_IN);
    }

    /**
     * 初始化白板房间并链接
     */
    private void initWhiteBoardAndJoin(boolean isFirst){
        // A non-null SDK means the room was already joined or is being joined; a failed join and
        // the refresh handler clear mWhiteSdk, so this guard lets a rejoin through.
        if(mWhiteSdk!=null){
            //白板已初始化，不再重复初始化
            return;
        }

        // The spinner stays visible until the room reports the connected phase.
        setButtonsEnable(false);//显示加载中

        WhiteSdkConfiguration configuration = new WhiteSdkConfiguration(mLiveInfo.getBoardAppId(), true);
        mWhiteSdk=new WhiteSdk(mWhiteBroadView,mContext,configuration);

        // The teacher's id is passed as the third argument for both roles.
        RoomParams roomParams = new RoomParams(mLiveInfo.getUuid(), mLiveInfo.getRoomtoken(),mLiveInfo.getTeacherId());
        // Keeps images on the board from being erased.
        roomParams.setDisableEraseImage(true);

        mWhiteSdk.joinRoom(roomParams, new AbstractRoomCallbacks() {
            @Override
            public void onPhaseChanged(RoomPhase phase) {
                // Each SDK callback is posted with runOnUiThread before it touches views or the
                // tools manager.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRoomPhaseChange(phase);
                    }
                });
            }
            @Override
            public void onRoomStateChanged(final RoomState modifyState) {
                // The member, broadcast and scene parts of the change are each handled only when
                // non-null.
                MemberState memberState = modifyState.getMemberState();

                if(memberState !=null){
                    String name = memberState.getCurrentApplianceName();
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToolsManager.setState(name);
                        }
                    });
                }

                BroadcastState broadcastState = modifyState.getBroadcastState();

                if(broadcastState!=null){
                    ViewMode viewMode=broadcastState.getMode();
                    // The teacher only mirrors the mode into the tools. A student reacts to it by
                    // locking or unlocking the board.
                    if(mLiveInfo.isTeacher()){
                        //老师支持状态改变
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mToolsManager.setState(viewMode);
                            }
                        });
                    }else{
                        //学生被动接受状态，若老师开启了演示，需要禁用白板和白板按钮。
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Freedom unlocks the camera and shows the tools. Follower locks
                                // the camera, hides the tools and forces the hand tool. Any other
                                // mode only refreshes the scene.
                                if(viewMode==ViewMode.Freedom){
                                    disableWhiteBoardCamera(false);
                                    setToolsShow(true);
                                    showToast("老师已关闭演讲模式，画板功能恢复");
                                }else if(viewMode==ViewMode.Follower){
                                    disableWhiteBoardCamera(true);
                                    setToolsShow(false);
                                    initWhiteTools();
                                    showToast("老师已开启演讲模式，画板功能暂时被禁用");
                                }
                                mToolsManager.updateScene();
                            }
                        });
                    }
                }

                SceneState sceneState = modifyState.getSceneState();
                if(sceneState !=null){
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToolsManager.setSceneState(sceneState);
                        }
                    });

                }
            }
        }, new Promise<Room>() {
            @Override
            public void then(final Room wRoom) {

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen closed while the join was pending: destroy found no room to
                        // disconnect, so this one is left here.
                        if(mContext.isDestroyed()){
                            wRoom.disconnect();
                            return;
                        }
                        // 房间创建成功回调
                        setupRoom(wRoom);

                        //sdk初始化后初始化上传工具
                        mToolsManager.uploadImageToWhite();

                        // Marking the board as started lets a later RefreshLiveAction rejoin the
                        // room instead of returning early.
                        mLiveInfo.setBoardFlag(2);

                        //设置白板宽高
                        mToolsManager.setWhiteWidthAndHeight(mWhiteBroadView.getWidth(), mWhiteBroadView.getHeight());

                        //如果是课程刚开始，初始化手型
                        if(isFirst&&!mLiveInfo.isTeacher()){
                            initWhiteTools();
                        }
                    }
                });
            }
            @Override
            public void catchEx(final SDKError t) {
                // 房间创建失败回调
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The SDK is dropped, so a later open or refresh joins again.
                        mWhiteSdk=null;
                        showToast(t.getMessage());
                        e("White","error","白板错误："+t.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 加载曲谱数据
     */
    public void loadData(){
        // On success the list is rebuilt and handed to the tools manager. On error only the code
        // is logged, and any earlier list stays with the manager.
        new CourseScoreInfoRequest(mLiveInfo.getLessonId()).sendPost(new HttpRequestListener<CourseScoreInfo>() {
            @Override
            public void onHttpSuccessResponse(CourseScoreInfo entity) {
                createScoreList(entity);
                mToolsManager.setScoreList(mMusicList);
                LogUtils.i("Course","MusicScore","request",entity.toString());
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                LogUtils.e("Course","MusicScore","request","errorMsg:"+errorCode);
            }
        }, CourseScoreInfo.class);
    }

    /**
     * 转化数据格式为曲谱列表
     */
    private void createScoreList(CourseScoreInfo entity) {
        // Entries are added in a fixed order. Type 1 holds the local score pages, 2 local images,
        // 3 remote score pages and 4 remote images.
        mMusicList=new ArrayList();
        //教师曲谱
        MusicItemInfo teacherScoreItemInfo=new MusicItemInfo();
        teacherScoreItemInfo.setItemType(1);
        // Only the first score entry's PDF pages are used. A null or empty score list leaves that
        // entry's image list unset.
        if(entity.getLocal().getYuepuList()!=null&&!entity.getLocal().getYuepuList().isEmpty()){
            teacherScoreItemInfo.setImageList((ArrayList) entity.getLocal().getYuepuList().get(0).getPdfMxList());
        }
        mMusicList.add(teacherScoreItemInfo);

        //本地图片
        MusicItemInfo locationImage=new MusicItemInfo();
        locationImage.setItemType(2);
        locationImage.setImageList((ArrayList) entity.getLocal().getImgList());
        mMusicList.add(locationImage);

        //远程教师曲谱
        MusicItemInfo remoteTeacherScoreItemInfo=new MusicItemInfo();
        remoteTeacherScoreItemInfo.setItemType(3);
        if(entity.getRemote().getYuepuList()!=null&&!entity.getRemote().getYuepuList().isEmpty()){
            remoteTeacherScoreItemInfo.setImageList((ArrayList) entity.getRemote().getYuepuList().get(0).getPdfMxList());
        }
        mMusicList.add(remoteTeacherScoreItemInfo);

        //远程老师图片
        MusicItemInfo remoteTeacherImage=new MusicItemInfo();
        remoteTeacherImage.setItemType(4);
        remoteTeacherImage.setImageList((ArrayList) entity.getRemote().getImgList());
        mMusicList.add(remoteTeacherImage);
   }

    private void setupRoom(Room room) {
        this.room = room;

        mToolsManager.setRoom(room);

        // Sets the stroke colour to RGB 219, 112, 147 on the room's member state.
        MemberState memberState = room.getMemberState();
        memberState.setStrokeColor(new int[]{219,112,147});//设置画笔颜色
        room.setMemberState(memberState);

        BroadcastState broadcastState = room.getBroadcastState();

        // The room's current broadcast mode is applied once on join, for both roles.
        if(broadcastState !=null){
            ViewMode viewMode=broadcastState.getMode();
            mToolsManager.setState(viewMode);//根据房间状态调整
        }

    }

    private void onRoomPhaseChange(RoomPhase phase) {
        // Connected hides the spinner. Disconnected and reconnecting show it, and reconnecting
        // also shows a toast. Other phases are ignored.
        if(phase== RoomPhase.connected){
            setButtonsEnable(true);
            i("White","connection","白板连接成功");
        }else if(phase== RoomPhase.disconnected){
            setButtonsEnable(false);
            e("White","connection","白板断开连接");
        }else if(phase== RoomPhase.reconnecting){
            showToast("白板重新建立连接中");
            setButtonsEnable(false);
            i("White","connection","白板重新建立连接中");
        }
    }

    /**
     * Only toggles the spinner: INVISIBLE hides it while keeping its layout space, and VISIBLE
     * shows it.
     */
    private void setButtonsEnable(boolean enable) {
        if(enable){
            mLoadingPb.setVisibility(View.INVISIBLE);
        }else{
            mLoadingPb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 调整画布大小
     */
    public void changeWhiteBoardParams(){
        mToolsManager.setWhiteWidthAndHeight(mWhiteBroadView.getWidth(), mWhiteBroadView.getHeight());
        mToolsManager.updateScene();
        Log.e("video-height", "board height change:" + mWhiteBroadView.getHeight());
    }

    @Subscribe
    public void onAction(UserInLiveAction action){
        loadData();
    }

    /**
     * 老师准备上课，开启白板
     */
    @Subscribe
    public void onAction(OpenTeacherWhiteAction action){
        mWhiteHintIv.setVisibility(View.GONE);
        initWhiteBoardAndJoin(false);
    }

    /**
     * 教师开启课程，学生进入直播间
     */
    @Subscribe
    public void onAction(OpenStudentWhiteAction action){
        mWhiteHintIv.setVisibility(View.GONE);
        initWhiteBoardAndJoin(true);
        mLiveInfo.setBoardFlag(2);
    }

    /**
     * 刷新时重新连接白板房间
     */
    @Subscribe
    public void onAction(RefreshLiveAction action){
        // Before the lesson starts there is no room to refresh. Afterwards the old room is
        // disconnected and the SDK (none after a failed join) released and cleared, then the room
        // is rejoined with isFirst true, so a student is reset to the hand tool.
        if(mLiveInfo.getBoardFlag()!= 2){
            //在课程开启前不需要初始化
            return;
        }
        if(room!=null){
            room.disconnect();
        }
        if(mWhiteSdk!=null){
            mWhiteSdk.releaseRoom();
            mWhiteSdk.releasePlayer();
        }
        mWhiteSdk=null;
        initWhiteBoardAndJoin(true);
    }

    @Override
    public void destroy() {
        if(room!=null){
            room.disconnect();
        }
        // Unregistering stops a late open or refresh event from rejoining the room after the
        // module is gone.
        EventBus.getDefault().unregister(this);
        mToolsManager.destroy();
        super.destroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @param disable 是否禁止移动缩放白板视角
     */
    private void disableWhiteBoardCamera(boolean disable){
        // A no-op until the room has been joined.
        if(room!=null){
            room.disableCameraTransform(disable);
        }
    }

    /**
     * @param show 是否显示白板的工具
     */
    private void setToolsShow(boolean show){
        if(show){
            mToolsManager.show();
        }else{
            mToolsManager.hide();
        }
    }

    /**
     * 把画板工具设为手型模式
     */
    private void initWhiteTools(){
        // Sends a fresh member state with only the hand tool set. Without a room, nothing happens.
        if(room!=null){
            MemberState memberState = new MemberState();
            memberState.setCurrentApplianceName("hand");
            room.setMemberState(memberState);
        }
    }
}
