/*
 * Score panel that lists four kinds of image directories and puts a chosen directory's images on
 * the whiteboard. Tapping a non-empty item appends its images to mWaitList. If a room is set, they
 * are added at once; if not, OpenTeacherWhiteAction is posted and the images wait.
 * addImagesToWhite turns the queued images into scenes under a new random directory and opens the
 * first one. It then switches to the hand tool, posts ChangeWhiteIndexAction(1), clears the queue
 * and notifies students unless the board flag is 2. setRoom alone does not flush the queue;
 * addImagesToWhite must be called after it.
 */
package com.lorderel.profyteacher.live.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.Scene;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.MusicItemInfo;
import com.lorderel.profyteacher.entity.eventbus.ChangeWhiteIndexAction;
import com.lorderel.profyteacher.entity.eventbus.OpenTeacherWhiteAction;
import com.lorderel.profyteacher.entity.eventbus.SendOpenWhiteAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.OpenWhiteBoardRequest;
import com.lorderel.profyteacher.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe 乐谱查看以及添加图片到白板的表格
 */
public class MusicImageTable extends BaseModule {
    /**
     * The toolbar icon, switched to tools_scores_h by show and back to tools_scores_n by hide.
     */
    private ImageView mButtonIv;
    private View mMusicRootView;
    private RecyclerView mRcv;
    private ArrayList<MusicItemInfo> mList;
    private BaseQuickAdapter mAdapter;
    /**
     * Null until setRoom; while null, a tap takes the open-whiteboard path instead of adding
     * images.
     */
    private Room room;
    /**
     * Images from every tap accumulate here until addImagesToWhite runs with a room and clears
     * them.
     */
    private List<MusicImageInfo> mWaitList = new ArrayList<>();//等待添加到白板的图片信息
    /**
     * initView must run first, because initBaseAdapter attaches the adapter to mRcv, which
     * initView finds.
     */
    public MusicImageTable(Activity context, ViewGroup rootView, LiveInfo liveInfo) {
        super(context, rootView, liveInfo);
        initView();
        initBaseAdapter();
    }

    public void show() {
        mButtonIv.setImageResource(R.drawable.tools_scores_h);
        mMusicRootView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when the panel was visible and has now been hidden; a second call returns
     * false.
     */
    public boolean hide() {
        if (mMusicRootView.getVisibility() == View.VISIBLE) {
            mMusicRootView.setVisibility(View.GONE);
            mButtonIv.setImageResource(R.drawable.tools_scores_n);
            return true;
        }
        return false;
    }

    private void initView() {
        mButtonIv = mRootView.findViewById(R.id.live_white_tools_scores_iv);
        //乐谱列表
        mMusicRootView = mRootView.findViewById(R.id.live_white_music_list_rl);
        // Tapping the panel's background area closes it.
        mMusicRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mRcv = mRootView.findViewById(R.id.live_white_music_list_view);
        // LiveInfo type 3 gets a vertical list; every other type scrolls horizontally.
        if (mLiveInfo.getType() == 3) {
            mRcv.setLayoutManager(new LinearLayoutManager(mRootView.getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            mRcv.setLayoutManager(new LinearLayoutManager(mRootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * 设置适配器
     */
    public void initBaseAdapter() {
        mAdapter = new BaseQuickAdapter<MusicItemInfo, BaseViewHolder>(R.layout.item_music_root) {
            @Override
            protected void convert(BaseViewHolder helper, MusicItemInfo info) {
                // Item types 1 to 4 each set a two-line label and an icon; any other type sets
                // neither.
                switch (info.getItemType()) {
                    case 1://本地收藏夹
                        helper.setText(R.id.item_scores_tv, "本地\n收藏夹");
                        helper.setImageResource(R.id.item_scores_iv, R.drawable.local_pdf_icon);
                        break;
                    case 2://本地图片
                        helper.setText(R.id.item_scores_tv, "本地\n图片");
                        helper.setImageResource(R.id.item_scores_iv, R.drawable.local_image_icon);
                        break;
                    case 3://对方收藏夹
                        helper.setText(R.id.item_scores_tv, "对方\n收藏夹");
                        helper.setImageResource(R.id.item_scores_iv, R.drawable.remote_pdf_icon);
                        break;
                    case 4://对方图片
                        helper.setText(R.id.item_scores_tv, "对方\n图片");
                        helper.setImageResource(R.id.item_scores_iv, R.drawable.remote_image_icon);
                        break;
                }
                // The listener is replaced on every bind, so it always refers to the info
                // currently shown in this row.
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty image list only shows a toast; the queue and the panel
                        // stay unchanged.
                        if (info.getImageList() != null && !info.getImageList().isEmpty()) {
                            mWaitList.addAll(info.getImageList());
                            if (room == null) {//房间未开启，此时需要开启房间
                                EventBus.getDefault().post(new OpenTeacherWhiteAction());
                            } else {
                                addImagesToWhite();//添加图片
                            }
                            // The panel closes after both the add and the open-room path.
                            hide();//隐藏自己
                        } else {
                            ToastUtils.makeShortToast("This directory is empty");
                        }
                    }
                });
            }
        };
        mRcv.setAdapter(mAdapter);
    }

    /**
     * 给白板添加图片
     */
    public void addImagesToWhite() {
        // Without a room or with an empty queue, nothing happens and queued images are kept for a
        // later call.
        if (room != null && (mWaitList != null && mWaitList.size() != 0)) {
            // The scene directory is a fresh random id, so images added again get their own
            // directory. Example: three images become scenes "1", "2" and "3" under it.
            String sceneDirectory = "/music library/" + UUID.randomUUID();
            Scene[] scenes = new Scene[mWaitList.size()];
            Scene scene;
            MusicImageInfo info;
            int width;
            int height;
            for (int i = 0; i < mWaitList.size(); i++) {
                info = mWaitList.get(i);
                // Scene names count from 1, so the first image is scene "1".
                scene = new Scene(String.valueOf(i + 1));
                width = info.getWidth();
                height = info.getHeight();//图片的实际高度
                // Each page uses the image's own width and height, converted to double, with its
                // path as the page source.
                scene.setPpt(new PptPage(info.getImgPath(), (double) width, (double) height, info.getImgPath()));
                scenes[i] = scene;
            }
            // The array is put at index 0 of the new directory.
            room.putScenes(sceneDirectory, scenes, 0);//必须设置路径（路径用随机的ID）
            // "/1" refers to the first scene built in the loop above.
            room.setScenePath(sceneDirectory + "/1");//设置场景路径
            setHandTool(scenes[0].getPpt().getWidth(), scenes[0].getPpt().getHeight());//白板动作，切换为抓手工具
            // Index 1 matches the scene opened just above.
            EventBus.getDefault().post(new ChangeWhiteIndexAction(1));//改变指示
            // Clearing only after the scenes are put means images from a failed guard stay queued.
            mWaitList.clear();
            openWhite();//通知学生开启白板
        }
    }

    /**
     * Switches the member's tool to "hand"; it needs a non-null room and is called only after
     * addImagesToWhite's null check.
     */
    private void setHandTool(double width, double height) {
        MemberState memberState = new MemberState();
        memberState.setCurrentApplianceName("hand");
        room.setMemberState(memberState);
    }

    private void openWhite() {
        // A board flag of 2 skips both the SendOpenWhiteAction post and the request; otherwise the
        // lesson id is sent with 2.
        if (mLiveInfo.getBoardFlag() != 2) {
            EventBus.getDefault().post(new SendOpenWhiteAction());//给学生发送开始白板动作
            new OpenWhiteBoardRequest(mLiveInfo.getLessonId(), 2).sendPost(new HttpRequestListener<String>() {
                @Override
                public void onHttpErrorResponse(int status, String msg) {

                }

                @Override
                public void onHttpSuccessResponse(String obj) {

                }
            }, String.class);
        }
    }

    /**
     * This only stores the room; queued images appear only when addImagesToWhite is called
     * afterwards.
     */
    public void setRoom(Room room) {
        this.room = room;
    }


    /**
     * Hands this list instance to the adapter as its new data.
     */
    public void setScoreList(ArrayList<MusicItemInfo> list) {
        this.mList = list;
        mAdapter.setNewInstance(this.mList);
    }

    /**
     * Returns the whiteboard view's current height, which is 0 before layout.
     */
    private int getWhiteHeight() {
        return mRootView.findViewById(R.id.live_white_broad_view).getHeight();
    }

    /**
     * No clicks are handled here; the listeners set in initView and in the adapter handle them.
     */
    @Override
    public void onClick(View v) {

    }
}
