/*
 * Shows one work fetched by the id passed to start: its title, its composer, a count of scores,
 * and a list of scores grouped under header rows. loadData posts the detail request, keeps the
 * work's extra detail list for the more button, and hands the response to refreshView, which
 * flattens the groups into one adapter list. Tapping a score row opens its page images in
 * GalleryActivity. Its child views open a bottom dialog of extra score info or toggle a favourite.
 * Each fetched list is cached on the ScoreInfo row, so a later tap skips the request. One bottom
 * dialog is built on first use and reused for both the work's info and a score's info.
 */
package com.lorderel.profyteacher.score;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.ProductionDetailAdapter;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.DetailInfo;
import com.lorderel.profyteacher.entity.ProductionDetailEntity;
import com.lorderel.profyteacher.entity.ScoreGroupInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.entity.ScoreInfo;
import com.lorderel.profyteacher.entity.ScoreMoreInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.ProductionDetailRequest;
import com.lorderel.profyteacher.network.request.ScoreDetailRequest;
import com.lorderel.profyteacher.network.request.ScoreFavoriteRequest;
import com.lorderel.profyteacher.network.request.ScoreImageListRequest;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.view.dialog.GravityDialog;

import java.util.ArrayList;
import java.util.List;

public class ProductionDetailActivity extends BaseActivity implements OnItemClickListener, OnItemChildClickListener {

    /**
     * Puts the id under the "id" extra key, which initVariables reads back, so both places must
     * use the same key.
     */
    public static void start(Context context, String productionId) {
        Intent intent = new Intent(context, ProductionDetailActivity.class);
        intent.putExtra("id", productionId);
        context.startActivity(intent);
    }

    private RecyclerView mRcv;
    private ProductionDetailAdapter mAdapter;

    private TextView mMoreTv;
    private TextView mName;
    private TextView mComposerName;
    private TextView mCountTv;

    /**
     * The adapter, title view and dialog below are created together on the first showMoreDialog
     * call that has data, and stay null until then.
     */
    private BaseQuickAdapter<DetailInfo, BaseViewHolder> mMoreAdapter;
    private TextView mDialogTitleTv;
    private Dialog mMoreDialog;

    private String mProductionId;

    /**
     * Holds the extra detail rows for the whole work and is set when the detail request succeeds.
     * Until then it is null, so the more button only shows the no-info toast.
     */
    private List<DetailInfo> mProductionMoreList;

    @Override
    public int setContentViewId() {
        return R.layout.activity_production_detail;
    }

    @Override
    public void initVariables() {
        Intent intent = getIntent();
        mProductionId = intent.getStringExtra("id");
    }

    @Override
    public void initView() {
        super.initView();
        initTitleView();

        mMoreTv = findViewById(R.id.production_detail_more_tv);
        mName = findViewById(R.id.production_detail_name_tv);
        mComposerName = findViewById(R.id.production_detail_composer_name_tv);
        mCountTv = findViewById(R.id.production_detail_count_tv);

        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreDialog(false, mProductionMoreList);
            }
        });
        mRcv = findViewById(R.id.production_detail_rcv);

        // The activity handles both row taps and child-view taps, routed to onItemClick and
        // onItemChildClick.
        mAdapter = new ProductionDetailAdapter();
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemChildClickListener(this);

        mRcv.setLayoutManager(new LinearLayoutManager(this));
        mRcv.setAdapter(mAdapter);
    }

    @Override
    public void loadData() {
        // The loading dialog is hidden on both success and error; on error the title and list are
        // simply left unfilled.
        showLoadingDialog();
        new ProductionDetailRequest(mProductionId).sendPost(new HttpRequestListener<ProductionDetailEntity>() {
            @Override
            public void onHttpSuccessResponse(ProductionDetailEntity productionDetailEntity) {
                mProductionMoreList = productionDetailEntity.getScoreDetail();
                refreshView(productionDetailEntity);
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                hideLoadingDialog();
            }
        }, ProductionDetailEntity.class);
    }

    /**
     * Sends the favourite request for the row at pos, with flag 1 to add and any other flag to
     * remove; onItemChildClick passes 2 for removal. Only after success does it set the row's
     * status to 1 or 0 and redraw that one row, so on error the icon keeps its old state.
     */
    private void favorite(int pos, final int flag) {
        final ScoreInfo scoreInfo = mAdapter.getData().get(pos);
        showLoadingDialog();
        new ScoreFavoriteRequest(scoreInfo.getMusicId(), flag).sendPost(new HttpRequestListener<String>() {
            @Override
            public void onHttpSuccessResponse(String data) {
                if (flag == 1) {

                    scoreInfo.setStatus(1);
                    showToast("收藏成功");
                } else {
                    scoreInfo.setStatus(0);
                    showToast("取消成功");
                }
                mAdapter.notifyItemChanged(pos);
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                hideLoadingDialog();
            }
        }, String.class);
    }

    /**
     * The fetched list is cached on the row so later taps open the dialog without another
     * request.
     */
    private void loadScoreMore (final int pos, String musicId) {
        showLoadingDialog();
        new ScoreDetailRequest(musicId).sendPost(new HttpRequestListener<ScoreMoreInfo>() {
            @Override
            public void onHttpSuccessResponse(ScoreMoreInfo scoreMoreInfo) {
                showMoreDialog(true, scoreMoreInfo.getList());
                hideLoadingDialog();
                // The list is cached after the dialog is shown. If the fetched list is empty,
                // showMoreDialog only toasts. onItemChildClick treats an empty cache as missing,
                // so the next tap fetches again.
                mAdapter.getData().get(pos).setMoreInfoList(scoreMoreInfo.getList());
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                hideLoadingDialog();
            }
        }, ScoreMoreInfo.class);
    }

    /**
     * Fetches the page images for the score at pos and opens the gallery with the full response.
     * It then caches the page list on the row, so onItemClick can build the gallery input from the
     * cache next time.
     */
    private void getScoreImageList(final int pos, String musicId) {
        showLoadingDialog();
        new ScoreImageListRequest(musicId).sendPost(new HttpRequestListener<ScoreImageListInfo>() {

            @Override
            public void onHttpSuccessResponse(ScoreImageListInfo scoreImageListInfo) {
                GalleryActivity.start(mContext, scoreImageListInfo);
                hideLoadingDialog();
                mAdapter.getData().get(pos).setPdfMxList(scoreImageListInfo.getList());
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                hideLoadingDialog();
            }
        }, ScoreImageListInfo.class);
    }

    private void refreshView(ProductionDetailEntity productionDetailEntity) {
        // The title is the getWorkE text, with the getWorkC text appended in brackets only when
        // that text is non-empty.
        String name = productionDetailEntity.getWorkE();
        if (!productionDetailEntity.getWorkC().isEmpty()) {
            name += "（" + productionDetailEntity.getWorkC() + ")";
        }
        mName.setText(name);
        mComposerName.setText(productionDetailEntity.getComposerName());

        // Flattens the groups: each group adds a header row (itemType 1, subtitle of type name
        // then group name) followed by its items. For two groups of 3 and 4 items, the list holds
        // 2 + 7 = 9 rows.
        List<ScoreInfo> titleList = new ArrayList<>();
        for (ScoreGroupInfo info : productionDetailEntity.getList()) {
            ScoreInfo titleInfo = new ScoreInfo();
            titleInfo.setSubTitle(info.getTypeName() + info.getGroupName());
            titleInfo.setItemType(1);
            titleList.add(titleInfo);
            titleList.addAll(info.getItemList());
        }

        mAdapter.setNewInstance(titleList);
        // Subtracting one header per group leaves the score count; in the example above, 9 - 2 =
        // 7.
        mCountTv.setText("乐谱（" + (titleList.size() - productionDetailEntity.getList().size()) + "）");
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView back = findViewById(R.id.title_back_iv);
        back.setImageResource(R.drawable.back_black_icon);
        back.setOnClickListener((View v) -> finish());
    }

    /**
     * Shows the bottom dialog for detailInfoList, and isScoreInfo picks the score title instead of
     * the work title. A null or empty list only toasts and returns before anything is built, so
     * empty data never creates the dialog.
     */
    private void showMoreDialog(boolean isScoreInfo, List<DetailInfo> detailInfoList) {
        if (detailInfoList == null || detailInfoList.isEmpty()) {
            ToastUtils.makeShortToast("无更多信息");
            return;
        }
        // The dialog is built once and kept in mMoreDialog; later calls only swap the title and
        // the list. The close listener reads mMoreDialog when tapped, by which time the field is
        // set.
        if (mMoreDialog == null) {
            View layout = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_bottom_list, null);

            mDialogTitleTv = layout.findViewById(R.id.dialog_bottom_list_title_tv);
            View closeTv = layout.findViewById(R.id.dialog_more_info_close_tv);
            closeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMoreDialog.dismiss();
                }
            });

            // rcv
            RecyclerView rcv = layout.findViewById(R.id.dialog_bottom_list_rcv);
            mMoreAdapter = new BaseQuickAdapter<DetailInfo, BaseViewHolder>(R.layout.item_more_info) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, DetailInfo detailInfo) {
                    holder.setText(R.id.item_more_info_name_tv, detailInfo.getName());
                    holder.setText(R.id.item_more_info_value_tv, detailInfo.getValue());
                }
            };

            rcv.setLayoutManager(new LinearLayoutManager(mContext));
            rcv.setAdapter(mMoreAdapter);

            mMoreDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(layout)
                    .layoutWidth(WindowManager.LayoutParams.MATCH_PARENT)
                    .layoutHeight(WindowManager.LayoutParams.WRAP_CONTENT)
                    .gravity(Gravity.BOTTOM).animation(R.style.anim_popup_bottom)
                    .cancelable(false).cancelOnTouchOutside(true).build(this);
        }
        if (isScoreInfo) {
            mDialogTitleTv.setText("乐谱信息");
        } else {
            mDialogTitleTv.setText("作品详情");
        }
        // Replaces the whole list on each call, so rows from an earlier call never remain.
        mMoreAdapter.setNewInstance(detailInfoList);
        mMoreDialog.show();
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Positions count header rows too; header rows are ScoreInfo objects as well, so the cast
        // holds. A header row has no pages, so a tap on it does nothing.
        ScoreInfo scoreInfo = (ScoreInfo) adapter.getData().get(position);
        if (scoreInfo.getItemType() == 1) {
            return;
        }
        // A cached, non-empty page list opens the gallery without a request; otherwise
        // getScoreImageList fetches the pages and caches them.
        if (scoreInfo.getPdfMxList() != null && !scoreInfo.getPdfMxList().isEmpty()) {
            GalleryActivity.start(mContext, new ScoreImageListInfo(0, scoreInfo.getPdfMxList()));
        } else {
            getScoreImageList(position, scoreInfo.getMusicId());
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ScoreInfo scoreInfo = (ScoreInfo) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.item_score_more_tv:
                // As with pages, a non-empty cached info list is shown directly; otherwise
                // loadScoreMore fetches and caches it.
                if (scoreInfo.getMoreInfoList() != null && !scoreInfo.getMoreInfoList().isEmpty()) {
                    showMoreDialog(true, scoreInfo.getMoreInfoList());
                } else {
                    loadScoreMore(position, scoreInfo.getMusicId());
                }
                break;
            case R.id.item_score_favorite_iv:
                // favorite sets status 0 after a removal and 1 after an add. So status 0 leads to
                // an add (flag 1), and any other status leads to a removal (flag 2).
                if (scoreInfo.getStatus() == 0) {
                    favorite(position, 1);
                } else {
                    favorite(position, 2);
                }
                break;
        }
    }
}
