/*
 * Drives a drawer list for choosing sheet-music images and pushing them onto a whiteboard Room as
 * scenes. The list starts with two root rows, student images and music levels. Tapping the level
 * row lists the levels, tapping a level lists its pieces, and tapping the student row or a piece
 * calls addImagesToWhite. Each step swaps a new adapter onto the same RecyclerView. Taps only
 * reach the whiteboard once setRoom has supplied a room.
 */
package com.lorderel.profyteacher.utils.whitebiard;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.PptPage;
import com.herewhite.sdk.domain.Scene;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.MusicItemInfo;
import com.lorderel.profyteacher.entity.MusicLevelInfo;
import com.lorderel.profyteacher.utils.ToastUtils;

import java.util.ArrayList;

public class MusicImageTable {
    private Activity activity;
    private LiveInfo mLiveInfo;
    private Room room;
    private ArrayList<MusicItemInfo> mList;
    private RecyclerView mRcv;
    private BaseQuickAdapter mAdapter;

    /**
     * Order matters: initData fills mList before initBaseAdapter hands it over, and initView must
     * set mRcv before initBaseAdapter calls setAdapter.
     */
    public MusicImageTable(AppCompatActivity activity, LiveInfo liveInfo) {
        this.activity = activity;
        this.mLiveInfo = liveInfo;
        initData();
        initView();
        initBaseAdapter();
    }

    /**
     * Builds the two root rows: index 0 is flagged as student and holds the live info's image
     * list, and index 1 holds its music level list.
     */
    private void initData() {
        mList = new ArrayList<>();
        MusicItemInfo studentItem = new MusicItemInfo(true);
        studentItem.setImageList(mLiveInfo.getImageList());
        mList.add(studentItem);
        MusicItemInfo levelItem = new MusicItemInfo(false);
        levelItem.setLevelList(mLiveInfo.getMusicLevelList());
        mList.add(levelItem);
    }

    private void initView() {
        View musicRootView = activity.findViewById(R.id.white_music_list_view);
        // Tapping the music list container closes it as a drawer of the live whiteboard
        // DrawerLayout.
        activity.findViewById(R.id.white_music_list_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout liveWhiteRootView = activity.findViewById(R.id.live_white_root_view);
                liveWhiteRootView.closeDrawer(musicRootView);
            }
        });
        mRcv = activity.findViewById(R.id.live_white_music_list_view);
        mRcv.setHasFixedSize(true);
        mRcv.setLayoutManager(new LinearLayoutManager(activity));
    }

    /**
     * Shows the root rows, choosing each row's click by isStudent: the student row goes straight
     * to the whiteboard under /student, and the other row drills into levels.
     */
    public void initBaseAdapter() {

        mAdapter = new BaseQuickAdapter<MusicItemInfo, BaseViewHolder>(R.layout.item_music_root, mList) {
            @Override
            protected void convert(BaseViewHolder helper, MusicItemInfo item) {
                TextView textView = helper.getView(R.id.item_music_root_tv);
                textView.setText(item.getItemName());
                if (item.isStudent()) {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addImagesToWhite("/student", item.getImageList());
                        }
                    });
                } else {
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initLevelAdapter(item.getLevelList());
                        }
                    });
                }
            }
        };
        mRcv.setAdapter(mAdapter);
    }

    /**
     * Replaces the current adapter with one listing levels by English name, and tapping a level
     * drills into its pieces.
     */
    private void initLevelAdapter(ArrayList<MusicLevelInfo> newList) {
        mAdapter = new BaseQuickAdapter<MusicLevelInfo, BaseViewHolder>(R.layout.item_music_root, newList) {
            @Override
            protected void convert(BaseViewHolder helper, MusicLevelInfo item) {
                TextView textView = helper.getView(R.id.item_music_root_tv);
                textView.setText(item.getEngLishName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initMusicAdapter( item.getMusicLibraryDtoList());
                    }
                });
            }
        };
        mRcv.setAdapter(mAdapter);
    }

    /**
     * Third level: each row shows name, number and author, and tapping anywhere on the row loads
     * that piece's files into a scene directory named after it.
     */
    private void initMusicAdapter(ArrayList<MusicLevelInfo.MusicInfo> musicInfoList) {
        mAdapter = new BaseQuickAdapter<MusicLevelInfo.MusicInfo, BaseViewHolder>(R.layout.item_music_item,musicInfoList) {
            @Override
            protected void convert(BaseViewHolder helper, MusicLevelInfo.MusicInfo item) {
                TextView textView = helper.getView(R.id.item_music_name_tv);
                TextView versionTv = helper.getView(R.id.item_music_version_tv);
                TextView authorTv = helper.getView(R.id.item_author_tv);
                textView.setText(item.getName());
                versionTv.setText(item.getNumber());
                authorTv.setText(item.getAuthor());
                helper.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: a piece named Minuet gives /music library/Minuet, so two pieces
                        // with the same name get the same path.
                        String scenePath = "/music library/" + item.getName();
                        addImagesToWhite(scenePath, item.getFileList());
                    }
                });
            }
        };
        mRcv.setAdapter(mAdapter);

    }

    /**
     * Turns the images into scenes and moves the room to the first one. It does nothing while room
     * is null and shows a toast when the list is null or empty.
     */
    private void addImagesToWhite(String scenePath, ArrayList<MusicImageInfo> imageInfoList) {
        if (room != null) {
            if (imageInfoList != null && !imageInfoList.isEmpty()) {
                Scene[] scenes = new Scene[imageInfoList.size()];
                for (int i = 0; i < imageInfoList.size(); i++) {
                    MusicImageInfo imageInfo = imageInfoList.get(i);
                    // Scene names are 1-based, so three images become scenes 1, 2 and 3, which is
                    // why the path set below ends in /1.
                    Scene scene = new Scene(String.valueOf(i + 1));
                    // Every image is placed as a fixed 450 by 600 page, whatever its own size.
                    scene.setPpt(new PptPage(imageInfo.getImgPath(), 450.0, 600.0));
                    scenes[i] = scene;
                }
                // Inserts at index 0 of scenePath, then jumps to the first new scene so the first
                // image shows at once.
                room.putScenes(scenePath, scenes, 0);
                room.setScenePath(scenePath +"/1");
            }else {
                ToastUtils.makeShortToast("This directory is empty");
            }
        }
    }

    /**
     * The room is supplied after construction, and until then every image tap is ignored.
     */
    public void setRoom(Room newRoom) {
        this.room = newRoom;
    }
}
