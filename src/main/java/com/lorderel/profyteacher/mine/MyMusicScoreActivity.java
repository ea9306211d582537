/*
 * Shows the image files of one lesson as a horizontal strip and lets a tap open a full-size view.
 * The lesson id travels through the intent extra that start sets and initVariables reads, and
 * loadData sends it in a ClassRoomRequest. On success the file list from the returned
 * ClassDetailInfo replaces mList, and refreshData builds a fresh adapter over it; an empty or null
 * list shows the empty-state view instead. A single overlay view, mBigImageIv, is shared by every
 * item: a thumbnail tap loads its image into the overlay and shows it, and tapping the overlay
 * hides it again.
 */
package com.lorderel.profyteacher.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.ClassRoomRequest;
import com.lorderel.profyteacher.utils.image.ImageUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyMusicScoreActivity extends BaseActivity {
    private RecyclerView mRcv;
    private List<MusicImageInfo> mList;
    private BaseQuickAdapter<MusicImageInfo, BaseViewHolder> mAdapter;
    private ImageView mBigImageIv;
    private String mLessonId;

    /**
     * Extra key written by start and read back in initVariables, so both must use this same
     * constant.
     */
    public static String KEY_LESSON_ID = "KEY_LESSON_ID";

    public static void start(Context context, String lessonId) {
        Intent intent = new Intent(context, MyMusicScoreActivity.class);
        intent.putExtra(KEY_LESSON_ID, lessonId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_my_music_score;
    }

    @Override
    public void initVariables() {
        // May be null when the activity is launched without going through start; the request in
        // loadData is then built with a null lesson id.
        mLessonId = getIntent().getStringExtra(KEY_LESSON_ID);
        mList = new ArrayList<>();
    }

    @Override
    public void initView() {
        super.initView();
        initTitleView();

        mRcv = findViewById(R.id.my_music_rcv);
        mRcv.setHasFixedSize(true);
        // Horizontal, non-reversed layout, so the images scroll sideways in server order.
        mRcv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The adapter that shows items is built and attached in refreshData once the file list
        // arrives.
        mRcv.setAdapter(mAdapter);

        mBigImageIv = findViewById(R.id.course_big_iv);
        // The overlay covers the strip while visible, and a tap anywhere on it closes it again.
        mBigImageIv.setOnClickListener((v) -> {
            mBigImageIv.setVisibility(View.GONE);
        });
    }


    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        showLoadingDialog();
        new ClassRoomRequest(mLessonId).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object response) {
                hideLoadingDialog();
                BaseEntity baseEntity = ((BaseEntity) response);
                LogUtils.i("Course", "MusicScore", "request", baseEntity.toString());
                // Replaces the empty list created in initVariables with the server's list, which
                // the adapter in refreshData then binds to directly.
                mList = ((ClassDetailInfo) baseEntity.getData()).getFileList();
                // A null list and an empty list are handled the same way, so refreshData never
                // runs with nothing to show.
                if(mList == null || mList.size() == 0) {
                    //显示空数据界面
                    showErrorView(R.string.no_music_hint);
                } else {
                    refreshData();
                }
            }
            @Override
            public void onHttpErrorResponse(int errorCode, String errorMessage) {
                // Only the error code is written to the log; no error view is shown, so the screen
                // keeps whatever it showed before.
                hideLoadingDialog();
                LogUtils.e("Course", "MusicScore", "request", "errorMsg:" + errorCode);
            }
        }, ClassDetailInfo.class);
    }

    private void refreshData() {
        // A new adapter is created on each successful load rather than updating an existing one,
        // which discards any previous items and scroll state.
        mAdapter = new BaseQuickAdapter<MusicImageInfo, BaseViewHolder>(R.layout.item_course_image, mList) {
            @Override
            protected void convert(BaseViewHolder helper, MusicImageInfo item) {
                ImageView iv = helper.getView(R.id.course_image_iv);
                ImageUtils.loadRoundedImage(mContext, item.getImgPath(), 0, iv, 10);
                // Set on every bind, so a recycled view always opens the image of the item it
                // currently shows, not one from an earlier binding.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageUtils.loadBigImage(mContext, item.getImgPath(), mBigImageIv);
                        mBigImageIv.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // Replaces the null adapter set in initView, which is when items first appear.
        mRcv.setAdapter(mAdapter);
    }
}
