/*
 * Drives the whiteboard toolbar: pencil, eraser, camera-follow, sheet-music panel, slides panel
 * and PPT previous/next step. The constructor builds a MusicImageTable and a SlidesTableNew on the
 * same root view. setRoom, setSceneState, setWhiteWidthAndHeight and updateScene pass data on to
 * these panels. Button clicks change the room's member state, view mode or global state, and do
 * nothing until setRoom supplies a Room. The selected tool is kept as "hand", "pencil" or "eraser"
 * and is shared by onClick and setState(String).
 */
package com.lorderel.profyteacher.live.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.CustomGlobalState;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.MusicItemInfo;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 白板工具栏控制管理类
 */
public class WhiteToolsManager extends BaseModule {

    /**
     * Starts as Freedom, so the first camera tap switches to Broadcaster. Only setState(ViewMode)
     * changes it afterwards.
     */
    private ViewMode viewMode = ViewMode.Freedom;

    /**
     * Null until setRoom; every room action here checks for null first.
     */
    private Room room = null;

    // 当前选中的工具
    private String mCurrentTools = "hand";

    private View mToolsView;
    private ImageView mPencilIv;// 画笔
    private ImageView mEraserIv;// 橡皮擦
    private ImageView mControllerIv;// 拖动白板
    private ImageView mScoresIv;// 乐谱
    private ImageView mWhitesIv;// 资料
    private ImageView mLastIv;// 上一页
    private ImageView mNextIv;// 下一页

    private MusicImageTable mMusicImageTable;// 乐谱图片列表
    private SlidesTableNew mSlidesTableNew;

    public WhiteToolsManager(Activity context, ViewGroup parent, LiveInfo info) {
        super(context, parent, info);
        mToolsView = mRootView.findViewById(R.id.live_white_tools_ll);
        mPencilIv = mRootView.findViewById(R.id.live_white_tools_pencil_iv);
        mEraserIv = mRootView.findViewById(R.id.live_white_tools_eraser_iv);
        mControllerIv = mRootView.findViewById(R.id.live_white_tools_controller_iv);
        mScoresIv = mRootView.findViewById(R.id.live_white_tools_scores_iv);
        mWhitesIv = mRootView.findViewById(R.id.live_white_tools_white_iv);
        mLastIv = mRootView.findViewById(R.id.live_white_tools_last_iv);
        mNextIv = mRootView.findViewById(R.id.live_white_tools_next_iv);

        mMusicImageTable = new MusicImageTable(mContext, mRootView, mLiveInfo);
        mSlidesTableNew = new SlidesTableNew(mContext, mRootView, mLiveInfo);

        mPencilIv.setOnClickListener(this);
        mEraserIv.setOnClickListener(this);
        mControllerIv.setOnClickListener(this);
        mScoresIv.setOnClickListener(this);
        mWhitesIv.setOnClickListener(this);
        mLastIv.setOnClickListener(this);
        mNextIv.setOnClickListener(this);

        // Students get no camera-follow or sheet-music buttons.
        if (!mLiveInfo.isTeacher()) {
            mControllerIv.setVisibility(View.GONE);
            mScoresIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // The scores button always works. Every other button only works when the board flag is 2.
        if (mLiveInfo.getBoardFlag() == 2 || v.getId() == R.id.live_white_tools_scores_iv) {
            // If a panel is open, the click only closes it. Because of the short-circuit, the
            // slides panel is not checked when the music panel was the one closed.
            if (mMusicImageTable.hide() || mSlidesTableNew.hide()) {
                return;
            }
            switch (v.getId()) {
                case R.id.live_white_tools_pencil_iv:// 画笔
                    // Tapping the active tool goes back to "hand", and any other state selects the
                    // pencil, e.g. eraser → pencil. The icons are not changed here;
                    // setState(String) does that.
                    if (Objects.equals(mCurrentTools, "pencil")) {
                        mCurrentTools = "hand";
                    } else {
                        mCurrentTools = "pencil";
                    }
                    onClickApplianceButton(mCurrentTools);
                    break;
                case R.id.live_white_tools_eraser_iv:// 擦布
                    if (Objects.equals(mCurrentTools, "eraser")) {
                        mCurrentTools = "hand";
                    } else {
                        mCurrentTools = "eraser";
                    }
                    onClickApplianceButton(mCurrentTools);
                    break;
                case R.id.live_white_tools_controller_iv:// 拖动白板
                    onClickCamera();
                    break;
                case R.id.live_white_tools_scores_iv:// 乐谱
                    mMusicImageTable.show();
                    break;
                case R.id.live_white_tools_white_iv:// 白板
                    mSlidesTableNew.show();
                    break;
                case R.id.live_white_tools_last_iv:// 上一页
                    if (room != null)
                        room.pptPreviousStep();
                    break;
                case R.id.live_white_tools_next_iv:// 下一页
                    if (room != null)
                        room.pptNextStep();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置画笔，橡皮擦选中
     */
    public void setState(String tools) {
        // Names other than the three listed change nothing. Passing null throws a
        // NullPointerException from the string switch.
        switch (tools) {
            case "eraser":
                mEraserIv.setImageResource(R.drawable.tools_eraser_h);
                mPencilIv.setImageResource(R.drawable.tools_pencil_n);
                mCurrentTools = "eraser";
                break;
            case "pencil":
                mPencilIv.setImageResource(R.drawable.tools_pencil_h);
                mEraserIv.setImageResource(R.drawable.tools_eraser_n);
                mCurrentTools = "pencil";
                break;
            case "hand":
                mEraserIv.setImageResource(R.drawable.tools_eraser_n);
                mPencilIv.setImageResource(R.drawable.tools_pencil_n);
                mCurrentTools = "hand";
                break;
        }
    }

    public void show() {
        mToolsView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mToolsView.setVisibility(View.GONE);
    }

    /**
     * 将白板视角定位到当前PPT页面
     */
    public void updateScene() {
        mSlidesTableNew.updateScene();
    }

    /**
     * 设置拖动白板是否选中
     */
    public void setState(ViewMode viewMode) {
        // Only Broadcaster (follow mode) highlights the drag button. The stored mode decides what
        // onClickCamera switches to next.
        if (viewMode == ViewMode.Broadcaster) {
            mControllerIv.setImageResource(R.drawable.tools_controller_h);
        } else {
            mControllerIv.setImageResource(R.drawable.tools_controller_n);
        }
        this.viewMode = viewMode;
    }

    public void setSceneState(SceneState sceneState) {
        mSlidesTableNew.setSceneState(sceneState);
    }

    /**
     * 在白板本地设置工具选中效果
     */
    private void onClickApplianceButton(String applianceName) {

        // Only sets the appliance name on the room. The room's other member-state fields are not
        // set by this call.
        if (room != null) {
            MemberState nextMemberState = new MemberState();
            nextMemberState.setCurrentApplianceName(applianceName);
            room.setMemberState(nextMemberState);
        }
    }

    /**
     * Passes the room to both panels, so slide selection and music images use the same room.
     */
    public void setRoom(Room room) {
        this.room = room;
        mMusicImageTable.setRoom(room);
        mSlidesTableNew.setRoom(room);
    }


    //加载乐谱
    public void setScoreList(ArrayList<MusicItemInfo> list) {
        mMusicImageTable.setScoreList(list);
    }

    /**
     * 改变拖动白板模式
     */
    private void onClickCamera() {
        if (room != null) {
            // Switches based on the stored viewMode, which this method does not change. The global
            // state flag is set together with the view mode so it reports whether follow mode is
            // on.
            if (viewMode == ViewMode.Broadcaster) {
                room.setViewMode(ViewMode.Freedom);
                showToast("退出白板跟随模式，学生将不再跟随你的焦点");
                room.setGlobalState(new CustomGlobalState(false));
            } else {
                room.setViewMode(ViewMode.Broadcaster);
                showToast("进入白板跟随模式，学生将跟随你的焦点");
                room.setGlobalState(new CustomGlobalState(true));
            }
        }
    }

    public void uploadImageToWhite() {
        mMusicImageTable.addImagesToWhite();
    }

    public void setWhiteWidthAndHeight(int width, int height) {
        mSlidesTableNew.setWhiteWidthAndHeight(width, height);
    }

    @Override
    public void destroy() {
        // Only the slides panel is destroyed, which removes its EventBus registration.
        mSlidesTableNew.destroy();
    }
}
