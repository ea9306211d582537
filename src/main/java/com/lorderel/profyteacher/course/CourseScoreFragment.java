/*
 * Shows one lesson's score material as a single attached score card and a horizontal strip of
 * photo pages, with an editable teacher mode and a read-only student mode chosen by the page type
 * argument. Data comes in through setData, which binds the card in updatePdfView and the strip
 * either directly or through refreshData and disposeImageList, which add a trailing blank "add"
 * slot and set currentSelfIndexMax. Tapping the add slot opens the picker; the picked images form
 * a queue that zipAndUpload and uploadImage work through one image per round. The adapters are
 * created in initView, so setData must come after it.
 */
package com.lorderel.profyteacher.course;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.style.SelectMainStyle;
import com.luck.picture.lib.style.TitleBarStyle;
import com.luck.picture.lib.utils.DensityUtil;
import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.BaseLoadMoreQuickAdapter;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.entity.CoursePersonScoreInfo;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.ProductionInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.entity.SearchProductionListInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.AddMusicToCourseRequest;
import com.lorderel.profyteacher.network.request.DeleteAllScoreImageRequest;
import com.lorderel.profyteacher.network.request.DeleteImageMusicRequest;
import com.lorderel.profyteacher.network.request.DeleteMusicToCourseRequest;
import com.lorderel.profyteacher.network.request.MyScoresRequest;
import com.lorderel.profyteacher.network.request.ScoreImageListRequest;
import com.lorderel.profyteacher.network.request.UploadImageMusicRequest;
import com.lorderel.profyteacher.score.GalleryActivity;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.image.GlideEngine;
import com.lorderel.profyteacher.utils.image.ImageUtils;
import com.lorderel.profyteacher.view.dialog.GravityDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseScoreFragment extends BaseFragment {


    /**
     * Bundle keys under which newInstance stores the page type and lesson id for initVariables to
     * read back.
     */
    private static final String PAGE_TYPE = "PAGE_TYPE";
    private static final String LESSON_ID = "LESSON_ID";
    public static final int PAGE_TYPE_SELF = 0; //老师
    public static final int PAGE_TYPE_OTHER = 1; //学生
    /**
     * Page of the favourite-scores list that getMyScoreList asks for next; starts at 1, is raised
     * by load-more and set back when that page fails.
     */
    private int mScorePage = 1;
    /**
     * Read by initView, setData and updatePdfView to choose between the editable teacher binding
     * and the read-only student one; self is the default when the argument is absent.
     */
    private int mPageType = PAGE_TYPE_SELF;
    /**
     * Lesson that the upload, attach, detach and delete-all requests are sent for.
     */
    private String mLessonId = "";
    /**
     * Index sent with the next photo upload; disposeImageList sets it from the last photo's type,
     * or to 0 for an empty strip and 50 for a full one.
     */
    private int currentSelfIndexMax = 0;

    private View mRootView;
    private View mPdfView;
    private RecyclerView mRcv;
    private View mNullView, mPdfNullView;

    /**
     * Photo strip adapter; its binding depends on mPageType and it only exists after initView has
     * run.
     */
    private BaseQuickAdapter mImageAdapter;
    /**
     * Favourites dialog adapter; stays null until showFavoriteDialog first builds the dialog, and
     * the score card's click uses that null to decide whether the list must be fetched first.
     */
    private BaseQuickAdapter mFavoriteAdapter;
    /**
     * Queue of picked images still to upload; zipAndUpload always takes the head and uploadImage
     * removes it once the server has accepted it.
     */
    private ArrayList<LocalMedia> mUploadImages;

    /**
     * Bottom dialog listing favourite scores; built once, then only shown again.
     */
    private Dialog mScoreDialog;
    private View deleteAllTv;

    /**
     * Stores the arguments in a Bundle rather than in fields, so a fragment recreated by the
     * system gets the same page type and lesson back.
     */
    public static CourseScoreFragment newInstance(int pageType, String lessonId) {
        CourseScoreFragment fragment = new CourseScoreFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_TYPE, pageType);
        args.putString(LESSON_ID, lessonId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setContentViewId() {
        return R.layout.fragment_course_score;
    }

    @Override
    public void initVariables() {
        mPageType = getArguments().getInt(PAGE_TYPE, PAGE_TYPE_SELF);
        mLessonId = getArguments().getString(LESSON_ID);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mRootView = rootView.findViewById(R.id.course_score_root_view);
        mPdfView = rootView.findViewById(R.id.course_score_pdf_cv);
        mRcv = rootView.findViewById(R.id.course_score_rcv);
        mNullView = rootView.findViewById(R.id.course_score_no_data_tv);
        mPdfNullView = rootView.findViewById(R.id.course_score_pdf_bg_iv);
        deleteAllTv = rootView.findViewById(R.id.course_score_delete_all_tv);
        deleteAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAllImage();
            }
        });
        switch (mPageType) {
            case PAGE_TYPE_SELF: //老师
                // Teacher binding: a real photo shows a delete badge and opens the gallery, while
                // the blank entry that disposeImageList appends has no image and opens the picker.
                mImageAdapter = new BaseQuickAdapter<MusicImageInfo, BaseViewHolder>(R.layout.item_course_image) {

                    @Override
                    protected void convert(BaseViewHolder holder, MusicImageInfo item) {
                        ImageView imageIv = holder.getView(R.id.course_image_iv);
                        View deleteIv = holder.getView(R.id.course_image_delete_iv);
                        if (TextUtils.isEmpty(item.getImgPath())) {
                            deleteIv.setVisibility(View.GONE);
                            imageIv.setImageDrawable(null);
                        } else {
                            deleteIv.setVisibility(View.VISIBLE);
                            ImageUtils.loadRoundedImage(getActivity(), item.getImgPath(), R.drawable.image_loading_bg, imageIv, 0);
                        }
                        holder.setVisible(R.id.course_image_bg_iv, true);
                        imageIv.setOnClickListener(v -> {
                            if (TextUtils.isEmpty(item.getImgPath())) {
                                showImagePicker();
                                // Tiny is initialised here, on every tap of the add slot, so it is
                                // ready before zipAndUpload compresses after the picker returns.
                                Tiny.getInstance().init((Application) LorderelApplication.getApplication());
                            } else {
                                ScoreImageListInfo info = new ScoreImageListInfo();
                                // The layout position works as an index into photos() because
                                // blank slots sit only at the end, so every photo keeps its
                                // position in both lists.
                                info.setIndex(holder.getLayoutPosition());
                                info.setList(photos());
                                GalleryActivity.start(getActivity(), info);
                            }
                        });
                        deleteIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read at tap time rather than bind time, so it is
                                // still right after earlier deletions have shifted the entries.
                                int index = holder.getAdapterPosition();
                                deleteImage(index, (MusicImageInfo) mImageAdapter.getData().get(index));
                            }
                        });
                    }
                };
                break;
            case PAGE_TYPE_OTHER:
                // Student binding: every entry is treated as a photo, with no add slot or delete
                // badge, since setData fills this adapter without disposeImageList.
                mImageAdapter = new BaseQuickAdapter<MusicImageInfo, BaseViewHolder>(R.layout.item_course_image) {

                    @Override
                    protected void convert(BaseViewHolder holder, MusicImageInfo item) {
                        ImageView imageIv = holder.getView(R.id.course_image_iv);
                        ImageUtils.loadRoundedImage(getActivity(), item.getImgPath(), 0, imageIv, 0);
                        imageIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ScoreImageListInfo info = new ScoreImageListInfo();
                                info.setIndex(holder.getLayoutPosition());
                                info.setList(photos());
                                GalleryActivity.start(getActivity(), info);
                            }
                        });
                    }
                };
                break;
        }
        mRcv.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.HORIZONTAL, false));
        mRcv.setAdapter(mImageAdapter);
    }

    private void showImagePicker() {
        PictureSelectorStyle selectorStyle = new PictureSelectorStyle();
        SelectMainStyle selectMainStyle = new SelectMainStyle();
        selectMainStyle.setSelectNumberStyle(true);
        selectMainStyle.setPreviewSelectNumberStyle(false);
        selectMainStyle.setPreviewDisplaySelectGallery(true);
        selectMainStyle.setSelectBackground(R.drawable.ps_default_num_selector);
        selectMainStyle.setPreviewSelectBackground(R.drawable.ps_preview_checkbox_selector);
        selectMainStyle.setSelectNormalBackgroundResources(R.drawable.ps_select_complete_normal_bg);
        selectMainStyle.setSelectNormalTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_53575e));
        selectMainStyle.setSelectNormalText(getString(R.string.ps_send));
        selectMainStyle.setAdapterPreviewGalleryBackgroundResource(R.drawable.ps_preview_gallery_bg);
        selectMainStyle.setAdapterPreviewGalleryItemSize(DensityUtil.dip2px(getContext(), 52));
        selectMainStyle.setPreviewSelectText(getString(R.string.ps_select));
        selectMainStyle.setPreviewSelectTextSize(14);
        selectMainStyle.setPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));
        selectMainStyle.setPreviewSelectMarginRight(DensityUtil.dip2px(getContext(), 6));
        selectMainStyle.setSelectBackgroundResources(R.drawable.ps_select_complete_bg);
        selectMainStyle.setSelectText(getString(R.string.ps_send_num));
        selectMainStyle.setSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));
        selectMainStyle.setMainListBackgroundColor(ContextCompat.getColor(getContext(), R.color.ps_color_black));
        selectMainStyle.setCompleteSelectRelativeTop(true);
        selectMainStyle.setPreviewSelectRelativeBottom(true);
        selectMainStyle.setAdapterItemIncludeEdge(false);

        // 头部TitleBar 风格
        TitleBarStyle titleBarStyle = new TitleBarStyle();
        titleBarStyle.setHideCancelButton(true);
        titleBarStyle.setAlbumTitleRelativeLeft(true);
        titleBarStyle.setTitleAlbumBackgroundResource(R.drawable.ps_album_bg);
        titleBarStyle.setTitleDrawableRightResource(R.drawable.ps_ic_grey_arrow);
        titleBarStyle.setPreviewTitleLeftBackResource(R.drawable.ps_ic_normal_back);

        // 底部NavBar 风格
        BottomNavBarStyle bottomNavBarStyle = new BottomNavBarStyle();
        bottomNavBarStyle.setBottomPreviewNarBarBackgroundColor(ContextCompat.getColor(getContext(), R.color.ps_color_half_grey));
        bottomNavBarStyle.setBottomPreviewNormalText(getString(R.string.ps_preview));
        bottomNavBarStyle.setBottomPreviewNormalTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_9b));
        bottomNavBarStyle.setBottomPreviewNormalTextSize(16);
        bottomNavBarStyle.setCompleteCountTips(false);
        bottomNavBarStyle.setBottomPreviewSelectText(getString(R.string.ps_preview_num));
        bottomNavBarStyle.setBottomPreviewSelectTextColor(ContextCompat.getColor(getContext(), R.color.ps_color_white));

        // 设置PictureSelector 风格
        selectorStyle.setTitleBarStyle(titleBarStyle);
        selectorStyle.setBottomBarStyle(bottomNavBarStyle);
        selectorStyle.setSelectMainStyle(selectMainStyle);

        // The cap is 9 images per pick, lowered only near the 50-photo limit; subtracting one
        // leaves out the add slot. With 45 photos the size is 46, 45 is not below 41, so 50 - 45 =
        // 5 may be picked; with 40 photos the cap stays 9, reaching at most 49.
        int maxSelectNum = mImageAdapter.getData().size() - 1 < 41 ? 9 : 50 - (mImageAdapter.getData().size() - 1);
        PictureSelector.create(getActivity())
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(GlideEngine.createGlideEngine())
                .isMaxSelectEnabledMask(true)
                .isOpenClickSound(true)
                .isDisplayCamera(true)
                .setImageSpanCount(3)
                .setMaxSelectNum(maxSelectNum)
                .setSelectorUIStyle(selectorStyle)
                .forResult(new OnResultCallbackListener<LocalMedia>() {

                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        // The whole selection becomes the upload queue, which is then sent one
                        // image per round.
                        mUploadImages = result;
                        zipAndUpload();
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.makeShortToast("上传取消");
                    }
                });
    }

    private void zipAndUpload() {
        // The end of the upload chain: an empty queue means every picked image has gone up, so the
        // done toast and hiding the loading dialog happen only here or on a failure.
        if (mUploadImages == null || mUploadImages.isEmpty()) {
            ToastUtils.makeShortToast("上传完成");
            hideLoadingDialog();
            return;
        }
        // Only the head is compressed; uploadImage's success removes it and calls back here for
        // the next one.
        String path = mUploadImages.get(0).getRealPath();
        // Compresses with Tiny's default file options off the UI thread; the result comes back on
        // the UI thread.
        Tiny.getInstance().source(path).asFile().withOptions(new Tiny.FileCompressOptions()).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                // On compression failure the chain stops, and the remaining images stay queued
                // until the next pick replaces the list.
                if (isSuccess) {
                    uploadImage(currentSelfIndexMax, new File(outfile));
                } else {
                    showToast("图片压缩失败，请重试");
                    hideLoadingDialog();
                }
            }
        });
    }

    /**
     * 更新数据
     *
     * @param scoreList
     */
    public void setData(CoursePersonScoreInfo scoreList) {
        // Only the first entry of the yuepu list is used as the score card; the image list feeds
        // the strip.
        ProductionInfo pdfInfo = null;
        switch (mPageType) {
            case PAGE_TYPE_SELF: //老师
                // In self mode a missing score still reaches updatePdfView, with null, so the
                // placeholder and the favourites click are set; the photo list goes through
                // refreshData so it gains the add slot.
                if (scoreList.getYuepuList() != null && scoreList.getYuepuList().size() != 0) {
                    pdfInfo = scoreList.getYuepuList().get(0);
                    updatePdfView(pdfInfo);
                }
                updatePdfView(pdfInfo);
                refreshData(scoreList.getImgList(), false);
                break;
            case PAGE_TYPE_OTHER: //学生
                if (scoreList.getYuepuList() != null && scoreList.getYuepuList().size() != 0) {
                    updatePdfView(scoreList.getYuepuList().get(0));
                }
                // Student photos are shown exactly as given. When both lists are null or empty,
                // the whole section is hidden and the no-data text is shown instead.
                if (scoreList.getImgList() != null) mImageAdapter.setNewInstance(scoreList.getImgList());
                if ((scoreList.getYuepuList() == null || scoreList.getYuepuList().isEmpty())
                        && (scoreList.getImgList() == null || scoreList.getImgList().isEmpty())) {
                    mRootView.setVisibility(View.GONE);
                    mNullView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * The click listeners capture pdfInfo, so every call replaces them with ones that match the
     * new state of the card.
     */
    private void updatePdfView(ProductionInfo pdfInfo) {
        switch (mPageType) {
            case PAGE_TYPE_SELF: //老师
                if (pdfInfo != null) {
                    TextView titleTv = mPdfView.findViewById(R.id.course_score_title_tv);
                    titleTv.setText(pdfInfo.getWorkE());
                    mPdfNullView.setVisibility(View.GONE);
                    // Detaching goes through removeMusicToCourse, whose success calls back here
                    // with null.
                    mPdfView.findViewById(R.id.course_score_delete_iv).setOnClickListener(v -> removeMusicToCourse(pdfInfo));
                } else {
                    mPdfNullView.setVisibility(View.VISIBLE);
                }
                mPdfView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With no score attached, a tap offers the favourites: the first time,
                        // page 1 is fetched and the dialog is built from it; after that, the
                        // dialog that already exists is only shown again.
                        if (pdfInfo == null) {
                            if (mFavoriteAdapter == null) {
                                //手动弹出已收藏乐谱列表
                                showLoadingDialog();
                                getMyScoreList();
                            } else {
                                showFavoriteDialog(false, null);
                            }
                        } else {
                            // A score that already carries its page images opens the gallery at
                            // page 0 straight away; otherwise the images are fetched by music id
                            // first.
                            if (pdfInfo.getPdfMxList() == null || pdfInfo.getPdfMxList().isEmpty()) {
                                getScoreImageList(pdfInfo.getMusicId());
                            } else {
                                GalleryActivity.start(getActivity(), new ScoreImageListInfo(0, pdfInfo.getPdfMxList()));
                            }

                        }
                    }
                });
                break;
            case PAGE_TYPE_OTHER: //学生
                if (pdfInfo != null) {
                    TextView titleTv = mPdfView.findViewById(R.id.course_score_title_tv);
                    titleTv.setText(pdfInfo.getWorkE());
                    mPdfNullView.setVisibility(View.GONE);
                    // Students see the score but cannot detach it.
                    mPdfView.findViewById(R.id.course_score_delete_iv).setVisibility(View.GONE);
                } else {
                    // INVISIBLE keeps the card's space in the layout, and its click then does
                    // nothing because pdfInfo is null.
                    mPdfView.setVisibility(View.INVISIBLE);
                    mPdfNullView.setVisibility(View.VISIBLE);
                }
                mPdfView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (pdfInfo != null) {
                            getScoreImageList(pdfInfo.getMusicId());
                        }
                    }
                });
                break;
        }
    }

    /**
     * willShow is true when a fresh page-1 result is passed in, and an empty one only shows a
     * toast; the score card calls with false and null only to show a dialog that already exists.
     */
    private void showFavoriteDialog(boolean willShow, List<ProductionInfo> dataList) {
        if ((dataList == null || dataList.isEmpty()) && willShow) {
            ToastUtils.makeShortToast("暂无收藏的乐谱");
            return;
        }
        // View, adapter, listeners and dialog are built only once. dataList is loaded into the
        // adapter only in this branch; later pages reach it through addData in getMyScoreList.
        if (mScoreDialog == null) {
            @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(getActivity()).
                    inflate(R.layout.dialog_bottom_list, null);
            //标题
            ((TextView) dialogView.findViewById(R.id.dialog_bottom_list_title_tv)).setText("请选择您要上传的乐谱");
            dialogView.findViewById(R.id.dialog_more_info_close_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mScoreDialog.dismiss();
                }
            });
            RecyclerView scoreRcv = dialogView.findViewById(R.id.dialog_bottom_list_rcv);
            mFavoriteAdapter = new BaseLoadMoreQuickAdapter<ProductionInfo, BaseViewHolder>(R.layout.item_favorite) {
                @Override
                protected void convert(BaseViewHolder holder, ProductionInfo item) {
                    String titleStr = item.getWorkE();
                    // The row title is workE alone, or workE followed by workC in parentheses when
                    // workC is not empty, e.g. "Minuet（Op. 1)".
                    if (!item.getWorkC().isEmpty()) {
                        titleStr = titleStr + "（" + item.getWorkC() + ")";
                    }
                    holder.setText(R.id.item_production_title_tv, titleStr);
                    View openIv = holder.getView(R.id.item_production_open_iv);
                    openIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same rule as the score card: use the images carried in the item,
                            // otherwise fetch them by music id.
                            if (item.getPdfMxList() == null || item.getPdfMxList().isEmpty()) {
                                getScoreImageList(item.getMusicId());
                            } else {
                                GalleryActivity.start(getActivity(), new ScoreImageListInfo(0, item.getPdfMxList()));
                            }
                        }
                    });
                    openIv.setVisibility(View.VISIBLE);
                }
            };
            mFavoriteAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // The page is raised before the request; getMyScoreList keeps its own copy and
                    // sets the counter back if that page fails.
                    mScorePage++;
                    getMyScoreList();
                }
            });
            mFavoriteAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Picking a row attaches that score to the lesson and closes the dialog; the
                    // card changes only when the attach request succeeds.
                    ProductionInfo info = (ProductionInfo) mFavoriteAdapter.getData().get(position);
                    addMusicToCourse(info);
                    mScoreDialog.dismiss();
                }
            });
            scoreRcv.setLayoutManager(new LinearLayoutManager(getActivity()));
            scoreRcv.setAdapter(mFavoriteAdapter);
            // Full width, anchored to the bottom of the screen and opened with the bottom popup
            // animation.
            mScoreDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(dialogView)
                    .layoutWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .layoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .gravity(Gravity.BOTTOM)
                    .animation(R.style.anim_popup_bottom)
                    .cancelable(false)
                    .cancelOnTouchOutside(true)
                    .build(getActivity());
            mFavoriteAdapter.setNewInstance(dataList);
        }
        mScoreDialog.show();
    }

    /**
     * 更新数据
     */
    private void refreshData(List<MusicImageInfo> list, boolean isDelete) {
        // The delete-all button follows the photos passed in, checked before disposeImageList adds
        // the blank slot, so an empty strip hides it.
        if (!list.isEmpty()) {
            deleteAllTv.setVisibility(View.VISIBLE);
        } else {
            deleteAllTv.setVisibility(View.GONE);
        }
        // disposeImageList changes the given list itself, and that same list becomes the adapter's
        // data.
        mImageAdapter.setNewInstance(disposeImageList(list));
        // After a load or an upload the strip scrolls to its last entry, which is the add slot
        // whenever there is one.
        if (!isDelete) mRcv.scrollToPosition(mImageAdapter.getData().size() - 1);
    }

    /**
     * The strip's photos for the gallery, without the blank add slot that disposeImageList appends.
     */
    private List<MusicImageInfo> photos() {
        // Built for the gallery, so its indexes match the layout positions passed alongside it.
        List<MusicImageInfo> photos = new ArrayList<>();
        for (Object item : mImageAdapter.getData()) {
            if (!TextUtils.isEmpty(((MusicImageInfo) item).getImgPath())) {
                photos.add((MusicImageInfo) item);
            }
        }
        return photos;
    }

    /**
     * Trailing entries with no path are removed first, so a list that already ends in an add slot
     * does not get a second one. Example: photos with types 1, 2 and 5 followed by a blank lose
     * the blank, currentSelfIndexMax becomes 5, and a new blank is appended, giving four entries.
     * At 50 photos no slot is added, so the picker can no longer be reached.
     */
    private List<MusicImageInfo> disposeImageList(List<MusicImageInfo> list) {
        int index = list.size() - 1;
        while (index >= 0 && TextUtils.isEmpty(list.get(index).getImgPath())) {
            list.remove(index);
            index--;
        }
        if (list.isEmpty()) {
            currentSelfIndexMax = 0;
            list.add(new MusicImageInfo());
        } else if (list.size() < 50) {
            currentSelfIndexMax = list.get(list.size() - 1).getType();
            list.add(new MusicImageInfo());
        } else {
            currentSelfIndexMax = 50;
        }
        return list;
    }

    //获取谱子对应的图片列表
    private void getScoreImageList(String musicId) {
        // On success the gallery opens with the list the server returned; on error only the
        // loading dialog is hidden.
        showLoadingDialog();
        new ScoreImageListRequest(musicId).sendPost(new HttpRequestListener<ScoreImageListInfo>() {
            @Override
            public void onHttpSuccessResponse(ScoreImageListInfo data) {
                GalleryActivity.start(getActivity(), data);
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }
        }, ScoreImageListInfo.class);
    }

    /*上传图片到服务器*/
    private void uploadImage(int index, File file) {
        // Shown again every round; it is hidden only when zipAndUpload finds the queue empty or
        // when a step fails.
        showLoadingDialog();
        // The response carries the lesson's whole updated image list, which replaces the strip.
        new UploadImageMusicRequest(mLessonId, index, file).sendFilePost(new HttpRequestListener<CoursePersonScoreInfo>() {
            @Override
            public void onHttpSuccessResponse(CoursePersonScoreInfo data) {
                // This must run before the next round. refreshData recomputes currentSelfIndexMax
                // from the server's list, and the next upload sends that index.
                refreshData(data.getImgList(), false);
                mUploadImages.remove(0);
                zipAndUpload();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                // On error the chain stops and the image that failed stays at the head of the
                // queue.
                hideLoadingDialog();
            }
        }, CoursePersonScoreInfo.class);
    }

    /*删除图片*/
    private void deleteImage(int index, MusicImageInfo item) {
        showLoadingDialog();
        // The photo is deleted by its server id, and the strip changes only after the server
        // confirms.
        new DeleteImageMusicRequest(item.getId()).sendPost(new HttpRequestListener<String>() {
            @Override
            public void onHttpSuccessResponse(String data) {
                hideLoadingDialog();
                showToast("删除成功");
                List<MusicImageInfo> list = mImageAdapter.getData();
                // Removes the entry from the adapter's own list. refreshData then trims and
                // re-adds the add slot. isDelete is true, so the strip does not jump to the end.
                list.remove(index);
                refreshData(list, true);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }
        }, String.class);
    }

    private void getMyScoreList() {
        //接口请求
        final int pageNum = mScorePage;
        new MyScoresRequest(pageNum).sendPost(new HttpRequestListener<SearchProductionListInfo>() {
            @Override
            public void onHttpSuccessResponse(SearchProductionListInfo info) {
                List<ProductionInfo> list = info.getList();
                // The first page builds or shows the dialog; loadMoreEnd or loadMoreComplete then
                // decides whether scrolling to the bottom asks for page 2.
                if (pageNum == 1) {
                    hideLoadingDialog();
                    if (list == null || list.isEmpty()) {
                        ToastUtils.makeShortToast("暂无收藏的乐谱");
                        return;
                    }
                    showFavoriteDialog(true, list);
                    if (info.isLastPage()) {
                        mFavoriteAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mFavoriteAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                } else {
                    // A later page is appended; the one that reports itself as the last also
                    // ends load-more and shows a toast.
                    if (!info.isLastPage()) {
                        mFavoriteAdapter.addData(list);
                        mFavoriteAdapter.getLoadMoreModule().loadMoreComplete();
                    } else {
                        mFavoriteAdapter.addData(list);
                        ToastUtils.makeShortToast("没有更多内容");
                        mFavoriteAdapter.getLoadMoreModule().loadMoreEnd();
                    }
                }
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
                // the list dialog is only created after the first successful load
                if (mFavoriteAdapter != null) {
                    // the failed page is asked for again when load-more is retried
                    mScorePage = pageNum - 1;
                    mFavoriteAdapter.getLoadMoreModule().loadMoreFail();
                }
            }
        }, SearchProductionListInfo.class);
    }


    private void addMusicToCourse(ProductionInfo item) {
        showLoadingDialog();
        // On success the card is bound to this score, so its tap opens its pages and its delete
        // icon detaches it.
        new AddMusicToCourseRequest(mLessonId, item.getMusicId()).sendPost(new HttpRequestListener<String>() {
            @Override
            public void onHttpSuccessResponse(String data) {
                hideLoadingDialog();
                showToast("增加成功");
                updatePdfView(item);
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }
        }, String.class);
    }


    /**
     * Once the server confirms, the card goes back to the placeholder and its tap offers the
     * favourites again.
     */
    private void removeMusicToCourse(ProductionInfo item) {
        showLoadingDialog();
        new DeleteMusicToCourseRequest(mLessonId, item.getMusicId()).sendPost(new HttpRequestListener<String>() {
            @Override
            public void onHttpSuccessResponse(String data) {
                hideLoadingDialog();
                showToast("删除成功");
                updatePdfView(null);
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
            }
        }, String.class);
    }

    /**
     * On success refreshData with an empty list leaves a single add slot, hides the delete-all
     * button and resets currentSelfIndexMax to 0; isDelete true keeps the strip from scrolling.
     */
    private void deleteAllImage() {
        showLoadingDialog();
        new DeleteAllScoreImageRequest(mLessonId).sendPost(new HttpRequestListener<String>() {
            @Override
            public void onHttpSuccessResponse(String s) {
                hideLoadingDialog();
                showToast("删除成功");
                mImageAdapter.notifyDataSetChanged();
                refreshData(new ArrayList<>(), true);
                mImageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpErrorResponse(int code, String msg) {
                hideLoadingDialog();
            }
        }, String.class);
    }

}
