/*
 * Shows the whiteboard's scene pages as a thumbnail list and moves the whiteboard camera so the
 * current PPT page fits the view. setSceneState is the entry point: it stores the scene path and
 * current scene, refills the list, refits the camera and updates the page counter. Tapping a
 * thumbnail switches the room to that scene through setRoom's Room and closes the panel. The
 * counter can also be set from outside through an EventBus event, so the constructor registers
 * with EventBus and destroy unregisters. updateScene needs setRoom and setWhiteWidthAndHeight to
 * have been called first.
 */
package com.lorderel.profyteacher.live.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.AnimationMode;
import com.herewhite.sdk.domain.CameraBound;
import com.herewhite.sdk.domain.CameraConfig;
import com.herewhite.sdk.domain.ContentModeConfig;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.ChangeWhiteIndexAction;
import com.lorderel.profyteacher.utils.image.ImageUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * PPT页码列表
 */
public class SlidesTableNew extends BaseModule {

    /**
     * Overlay that holds the thumbnail list; tapping its background closes it.
     */
    private View mWhiteListView;
    private TextView mWhiteIndexTv;
    /**
     * Toolbar button that opens this panel, highlighted while the panel is shown.
     */
    private ImageView mButtonIv;
    // 当前场景路径
    private String scenePath = "";
    /**
     * Scene currently displayed; thumbnails compare against it by reference to pick the highlight
     * colour.
     */
    private Scene mCurrentScene;
    private BaseQuickAdapter mAdapter;
    /**
     * Whiteboard view size in pixels, converted to dp by px2dp before use.
     */
    private int mWhiteWidth;
    private int mWhiteHeight;
    private Room room;
    private RecyclerView mRcv;

    public SlidesTableNew(Activity activity, ViewGroup parent, LiveInfo liveInfo) {
        super(activity, parent, liveInfo);
        // Registered before any views exist so ChangeWhiteIndexAction events are received for this
        // object's whole life; destroy must undo this.
        EventBus.getDefault().register(this);
        initView();

        // Must run after initView, because it attaches the adapter to mRcv, which initView looks
        // up.
        initBaseAdapter();
    }


    public void show() {
        mWhiteListView.setVisibility(View.VISIBLE);
        mButtonIv.setImageResource(R.drawable.tools_white_h);
    }

    /**
     * Returns true only when the panel was open and is now closed, so a caller can treat the click
     * as used up by closing it.
     */
    public boolean hide() {
        if (mWhiteListView.getVisibility() == View.VISIBLE) {
            mButtonIv.setImageResource(R.drawable.tools_white_n);
            mWhiteListView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    private void initView() {
        mButtonIv = findViewById(R.id.live_white_tools_white_iv);
        mWhiteListView = mRootView.findViewById(R.id.live_white_white_list_rl);
        mWhiteListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        mRcv = mRootView.findViewById(R.id.live_white_white_list_view);
        // Live type 3 lists the thumbnails vertically; every other type uses a horizontal strip.
        if (mLiveInfo.getType() == 3) {
            mRcv.setLayoutManager(new LinearLayoutManager(mRootView.getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            mRcv.setLayoutManager(new LinearLayoutManager(mRootView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        mWhiteIndexTv = mRootView.findViewById(R.id.live_white_index_tv);

    }

    public void initBaseAdapter() {
        mAdapter = new BaseQuickAdapter<Scene, BaseViewHolder>(R.layout.item_page_slide) {
            @Override
            protected void convert(BaseViewHolder holder, Scene scene) {
                ImageView imageView = holder.getView(R.id.imgScene);
                String src = "";
                // Reading the source sits in a try block, so a scene whose PPT data is missing
                // leaves src empty and no image is loaded.
                try {
                    src = scene.getPpt().getSrc();
                } catch (Exception ex) {

                }
                if (!TextUtils.isEmpty(src)) {
                    ImageUtils.loadBigImage(mRootView.getContext(), src, imageView);
                }

                if (mCurrentScene == scene) {
                    holder.itemView.setBackgroundColor(mRootView.getContext().getResources().getColor(R.color.colorGrayBorder));
                } else {
                    holder.itemView.setBackgroundColor(mRootView.getContext().getResources().getColor(R.color.colorGray));
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChangeToScene(scene);
                        // Layout position is zero-based, so the first thumbnail shows as page 1.
                        setIndex(holder.getLayoutPosition() + 1);
                        hide();
                    }
                });

            }
        };
        mRcv.setAdapter(mAdapter);
    }

    /**
     * A null state is ignored. Getting the current scene requires getIndex to be a valid
     * zero-based index into getScenes.
     */
    public void setSceneState(SceneState sceneState) {
        if (sceneState == null) return;
        scenePath = sceneState.getScenePath();
        Scene[] scenes = sceneState.getScenes();
        mCurrentScene = scenes[sceneState.getIndex()];

        // Replaces the whole list, so the thumbnails always match the latest scene state.
        mAdapter.setNewInstance(Arrays.asList(scenes));
        // The camera is refitted unless the current scene is named "init".
        if (!mCurrentScene.getName().equals("init")) {
            updateScene();
        }
        setIndex(sceneState.getIndex() + 1);
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    private void onChangeToScene(Scene scene) {
        // Choosing the scene that is already current does nothing, so the room is not asked to
        // reload it. room must be set first.
        if (mCurrentScene != scene) {
            room.setScenePath(getScenePathWithIndex(scene));
            mCurrentScene = scene;
        }
    }

    /**
     * 根据PPT页面与白板的宽高比设置白板可视范围
     */
    private void setWhiteBound() {
        //ppt
        if (mCurrentScene == null) return;
        if (mCurrentScene.getPpt() == null) return;
        double pptPageWidth = mCurrentScene.getPpt().getWidth();
        double pptPageHeight = mCurrentScene.getPpt().getHeight();

        boolean isPageWider = false;

        if ((pptPageHeight / pptPageWidth) < ((double) mWhiteHeight / mWhiteWidth)) {
            isPageWider = true;
        }

        ContentModeConfig minContentModeConfig = new ContentModeConfig();
        ContentModeConfig maxContentModeConfig = new ContentModeConfig();
        maxContentModeConfig.setScale(5D);
        if (isPageWider) {
            minContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_INSIDE);
            maxContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_INSIDE_SCALE);
        } else {
            minContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_CROP);
            maxContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_CROP_SPACE);
        }
        //白板可视比例
        double scaleRatio = px2dp(mWhiteWidth) / pptPageWidth;
        double centerY = (px2dp(mWhiteHeight) / scaleRatio - pptPageHeight) / 2;

        CameraBound bound = new CameraBound();
        bound.setMinContentMode(minContentModeConfig);
        bound.setMaxContentMode(maxContentModeConfig);
        bound.setWidth(pptPageWidth);
        bound.setHeight(pptPageHeight);
        if (isPageWider) {
            bound.setCenterX(0D);
            bound.setCenterY(centerY);
        } else {
            bound.setCenterX(0D);
            bound.setCenterY(0D);
        }
        room.setCameraBound(bound);

        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setCenterX(0D);
        cameraConfig.setCenterY(centerY);
        cameraConfig.setScale(scaleRatio);
        cameraConfig.setAnimationMode(AnimationMode.Continuous);
        room.moveCamera(cameraConfig);
    }


    /**
     * Fits the PPT page to the whiteboard width and centres it vertically. Example: a 1080×1920 px
     * view at density 3 is 360×640 dp; with a 960×540 page, scale = 360/960 = 0.375 and the
     * visible height is 640/0.375 ≈ 1706.67, which is at least 540. The bound is then 1706.67 high
     * and centred at (1706.67−540)/2 ≈ 583.33. Nothing happens without a current scene or its PPT.
     */
    public void updateScene() {
        if (mCurrentScene == null) return;

        if (mCurrentScene.getPpt() == null) return;

        ContentModeConfig minContentModeConfig = new ContentModeConfig();
        minContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_CROP);

        ContentModeConfig maxContentModeConfig = new ContentModeConfig();
        maxContentModeConfig.setScale(5D);
        maxContentModeConfig.setMode(ContentModeConfig.ScaleMode.CENTER_CROP_SPACE);

        double scale = px2dp(mWhiteWidth) / mCurrentScene.getPpt().getWidth();
        double whiteHeight = px2dp(mWhiteHeight) / scale;

        CameraBound bound = new CameraBound();
        bound.setMinContentMode(minContentModeConfig);
        bound.setMaxContentMode(maxContentModeConfig);
        bound.setCenterX(0D);
        bound.setWidth(mCurrentScene.getPpt().getWidth());
        CameraConfig cameraConfig = new CameraConfig();
        cameraConfig.setCenterX(0D);
        cameraConfig.setScale(scale);
        cameraConfig.setAnimationMode(AnimationMode.Continuous);

        if (whiteHeight >= mCurrentScene.getPpt().getHeight()) {
            bound.setCenterY((whiteHeight - mCurrentScene.getPpt().getHeight()) / 2);
            bound.setHeight(whiteHeight);
            room.setCameraBound(bound);
            cameraConfig.setCenterY((whiteHeight - mCurrentScene.getPpt().getHeight()) / 2);
        } else {
            bound.setCenterY(0D);
            bound.setHeight(mCurrentScene.getPpt().getHeight());
            room.setCameraBound(bound);
            // Page taller than the view: a 960×540 dp view with a 1024×768 page gives scale 0.9375
            // and visible height 576, so the camera centre moves to −(768−576)/2 = −96 and the
            // bound covers the full page height.
            cameraConfig.setCenterY(-((mCurrentScene.getPpt().getHeight() - whiteHeight) / 2));
        }
        room.moveCamera(cameraConfig);
    }

    /**
     * Divides by the screen density; an int pixel size is widened to float when passed in.
     */
    public float px2dp(float pxValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps the directory of the current scene path and adds the chosen scene's name, e.g.
     * "/dir/page3" with scene "page5" gives "/dir/page5".
     */
    private String getScenePathWithIndex(Scene scene) {
        return getSceneDirectory() + "/" + scene.getName();
    }

    private String getSceneDirectory() {
        // Relies on scenePath containing a '/', which is the case for a path set by setSceneState.
        int indexStart = scenePath.lastIndexOf('/');
        return scenePath.substring(0, indexStart);
    }

    /**
     * Pixel size of the whiteboard view; updateScene reads it, so it must be set before the camera
     * is fitted.
     */
    public void setWhiteWidthAndHeight(int width, int height) {
        mWhiteWidth = width;
        mWhiteHeight = height;
    }

    private void setIndex(int index) {
        // Shows position over total, e.g. index 3 with 10 scenes gives "3/10". It needs the
        // adapter to hold the current scene list.
        mWhiteIndexTv.setText(index + "/" + mAdapter.getData().size());
        mWhiteIndexTv.setVisibility(View.VISIBLE);
    }


    /**
     * The event's index is shown as it is, with no +1 added, unlike the zero-based indices used
     * elsewhere.
     */
    @Subscribe
    public void onAction(ChangeWhiteIndexAction action) {
        setIndex(action.index);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }
}
