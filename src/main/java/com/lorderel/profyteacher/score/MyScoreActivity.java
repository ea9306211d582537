/*
 * Lists the user's favourite scores page by page with load-more, lets each row be removed after a
 * confirmation dialog, and opens a row's images in GalleryActivity. getMyFavoriteList posts
 * MyScoresRequest for mPageNum: the first page replaces the adapter data or shows an empty view,
 * and later pages append. Deleting posts a ScoreFavoriteRequest with flag 2 and drops the row on
 * success. Tapping a row reuses the image list stored on its ProductionInfo and fetches one with
 * ScoreImageListRequest only when none is stored yet.
 */
package com.lorderel.profyteacher.score;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.BaseLoadMoreQuickAdapter;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.MusicImageInfo;
import com.lorderel.profyteacher.entity.ProductionInfo;
import com.lorderel.profyteacher.entity.ScoreImageListInfo;
import com.lorderel.profyteacher.entity.SearchProductionListInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.MyScoresRequest;
import com.lorderel.profyteacher.network.request.ScoreFavoriteRequest;
import com.lorderel.profyteacher.network.request.ScoreImageListRequest;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

/*
  @desc：我的收藏
 */
public class MyScoreActivity extends BaseActivity implements OnItemClickListener {

    private RecyclerView mRcv;
    /**
     * Raw-typed adapter, so rows read from it are cast back to ProductionInfo.
     */
    private BaseQuickAdapter mAdapter;

    /**
     * Page of favourites most recently requested. It starts at 1, is increased before each
     * load-more request and stepped back when that request fails.
     */
    private int mPageNum = 1;

    @Override
    public void initVariables() {
    }

    @Override
    public void initView() {
        super.initView();
        initTitleView();

        mRcv = findViewById(R.id.my_score_rcv);
        // Each row shows the work's title and a visible delete icon that asks for confirmation
        // before removing the favourite.
        mAdapter = new BaseLoadMoreQuickAdapter<ProductionInfo, BaseViewHolder>(R.layout.item_production) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, ProductionInfo item) {
                String nameE = item.getWorkE();
                String nameC = item.getWorkC();
                // Uses the English name alone when the Chinese name is empty; otherwise it shows
                // the English name followed by the Chinese name in brackets.
                String name = nameC.isEmpty() ? nameE : nameE + "（" + nameC + ")";
                holder.setText(R.id.item_production_title_tv, name);
                holder.setVisible(R.id.item_production_delete_iv, true);
                holder.getView(R.id.item_production_delete_iv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CommonAlertDialog.Builder(MyScoreActivity.this)
                                .setMessage(getString(R.string.favorite_delete_hint))
                                .setPositiveButton(getString(R.string.common_ensure), new CommonAlertDialog.ClickListener() {
                                    @Override
                                    public void onClick() {
                                        // Reads the holder's position when the user confirms, not
                                        // when the row was bound, so rows removed earlier do not
                                        // shift the target.
                                        favorite(holder.getLayoutPosition());
                                    }
                                })
                                .setNegativeButton(getString(R.string.common_cancel), new CommonAlertDialog.ClickListener() {
                                    @Override
                                    public void onClick() {
                                    }
                                })
                                .build().show();
                    }
                });
            }
        };
        mAdapter.setOnItemClickListener(this);
        mRcv.setLayoutManager(new LinearLayoutManager(this));
        mRcv.setAdapter(mAdapter);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Increments before the request; a failure steps it back in the error handler.
                mPageNum++;
                getMyFavoriteList();
            }
        });
    }

    @Override
    public void loadData() {
        showLoadingDialog();
        getMyFavoriteList();
    }

    private void getMyFavoriteList() {
        // Copies the page number so the callbacks test the page this request asked for, even if
        // mPageNum changes before the reply arrives.
        int pageNum = this.mPageNum;
        new MyScoresRequest(pageNum).sendPost(new HttpRequestListener<SearchProductionListInfo>() {
            @Override
            public void onHttpSuccessResponse(SearchProductionListInfo data) {
                List<ProductionInfo> list = data.getList();
                // Page 1 comes from loadData. A null or empty list hides the list and shows the
                // no-data view; otherwise the data is replaced, and load-more either ends or stays
                // open depending on isLastPage.
                if (pageNum == 1) {
                    if (list == null || list.isEmpty()) {
                        mRcv.setVisibility(View.GONE);
                        showErrorView(R.string.no_score_data_hint, R.drawable.score_search_default_icon);
                    } else {
                        mAdapter.setNewInstance(list);
                        mRcv.setVisibility(View.VISIBLE);
                        if (data.isLastPage()) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                } else {
                    // A later page marked as the last one is added too; loading then ends with a
                    // toast.
                    if (data.isLastPage()) {
                        mAdapter.addData(list);
                        ToastUtils.makeShortToast("没有更多内容");
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.addData(list);
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
                // Hidden on every success path; later pages are loaded without loadData showing
                // it.
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMessage) {
                hideLoadingDialog();
                // Steps back from a failed later page, so the footer's retry asks for it again,
                // then puts the load-more footer into its failed state.
                if (pageNum > 1) {
                    mPageNum--;
                }
                mAdapter.getLoadMoreModule().loadMoreFail();
            }
        }, SearchProductionListInfo.class);
    }

    /**
     * Removes the favourite at the given adapter position by sending flag 2 for the row's music
     * id. On success the row leaves both the view and the data; when the list becomes empty, the
     * adapter is reset to a new empty list and the no-data view is shown. On error the row stays.
     */
    private void favorite(int position) {
        showLoadingDialog();
        ProductionInfo item = (ProductionInfo) mAdapter.getData().get(position);
        showLoadingDialog();
        new ScoreFavoriteRequest(item.getMusicId(), 2).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object data) {
                showToast("删除成功");
                mAdapter.notifyItemRemoved(position);
                mAdapter.getData().remove(position);
                if (mAdapter.getData().isEmpty()) {
                    mRcv.setVisibility(View.GONE);
                    mAdapter.setNewInstance(new ArrayList<>());
                    showErrorView(R.string.no_score_data_hint, R.drawable.score_search_default_icon);
                }
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        }, BaseEntity.class);
    }

    /**
     * Fetches a row's image list, opens the gallery with the reply as received, and stores the
     * list on the row at position, so a later tap on the same row goes straight to the gallery
     * without this request.
     */
    private void getScoreImageList(int position, String musicId) {
        showLoadingDialog();
        new ScoreImageListRequest(musicId).sendPost(new HttpRequestListener<ScoreImageListInfo>() {
            @Override
            public void onHttpSuccessResponse(ScoreImageListInfo data) {
                GalleryActivity.start(mContext, data);
                ((ProductionInfo) mAdapter.getData().get(position)).setPdfMxList(data.getList());
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        }, ScoreImageListInfo.class);
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getResources().getString(R.string.my_favorite));

        ImageView view = findViewById(R.id.title_back_iv);
        view.setImageResource(R.drawable.back_black_icon);
        view.setOnClickListener(v -> finish());
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_my_score;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // A row with a stored list opens at page 0, the first image; a row without one fetches its
        // list first.
        ProductionInfo item = (ProductionInfo) adapter.getData().get(position);
        List<MusicImageInfo> pdfMxList = item.getPdfMxList();
        if (pdfMxList == null || pdfMxList.isEmpty()) {
            getScoreImageList(position, item.getMusicId());
        } else {
            GalleryActivity.start(this, new ScoreImageListInfo(0, pdfMxList));
        }
    }

}
