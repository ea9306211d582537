/*
 * Shows one composer's detail screen. The composer id comes from the launching intent, loadData
 * posts a ComposerDetailRequest, and refreshView fills in the name, the life dates and a list of
 * works. The list is flattened from the reply's groups, so each group becomes a header row of item
 * type 1 followed by its works. Tapping a row with a non-empty work id opens
 * ProductionDetailActivity for that work.
 */
package com.lorderel.profyteacher.score;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.ComposerDetailAdapter;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.ComposerDetailEntity;
import com.lorderel.profyteacher.entity.ProductionGroupInfo;
import com.lorderel.profyteacher.entity.ProductionInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.ComposerDetailRequest;

import java.util.ArrayList;
import java.util.List;

/*
  @desc：作曲家详情
 */
public class ComposerDetailActivity extends BaseActivity implements OnItemClickListener {

    private TextView mName;
    private TextView mDate;
    private RecyclerView mRcv;

    private ComposerDetailAdapter mAdapter;
    private String id;

    /**
     * Starts the screen with the composer id under the extra key id, which initVariables reads
     * back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ComposerDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    public void initVariables() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    public void initView() {
        super.initView();
        initTitleView();

        mName = findViewById(R.id.composer_detail_name_tv);
        mDate = findViewById(R.id.composer_detail_data_tv);
        mRcv = findViewById(R.id.composer_detail_rcv);
        mAdapter = new ComposerDetailAdapter();
        mAdapter.setOnItemClickListener(this);
        mRcv.setLayoutManager(new LinearLayoutManager(this));
        mRcv.setAdapter(mAdapter);
    }

    @Override
    public void loadData() {
        // The loading dialog is closed on both outcomes; on error nothing else changes, so the
        // views keep their layout defaults.
        showLoadingDialog();
        new ComposerDetailRequest(id).sendPost(new HttpRequestListener<ComposerDetailEntity>() {
            @Override
            public void onHttpSuccessResponse(ComposerDetailEntity data) {
                refreshView(data);
                hideLoadingDialog();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMessage) {
                hideLoadingDialog();
            }
        }, ComposerDetailEntity.class);
    }

    private void refreshView(ComposerDetailEntity data) {
        mName.setText(data.getComposerE());
        // Joins the birth and death values with a literal separator, e.g. A and B are shown as
        // A至B.
        mDate.setText(data.getBirthDate() + "至" + data.getDieDate());

        // Flattens the groups into one list for the adapter: two groups holding 2 and 3 works give
        // 7 rows, with a header before each group's works.
        List<ProductionInfo> list = new ArrayList<>();
        for (ProductionGroupInfo item : data.getList()) {
            ProductionInfo productionInfo = new ProductionInfo();
            productionInfo.setWorkTitleName(item.getTypeName());
            // Item type 1 marks the added row that carries only the group's type name as its
            // title.
            productionInfo.setItemType(1);
            list.add(productionInfo);
            list.addAll(item.getItemList());
        }
        mAdapter.setNewInstance(list);
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView view = findViewById(R.id.title_back_iv);
        view.setImageResource(R.drawable.back_black_icon);
        view.setOnClickListener(v -> finish());
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
        // Headers and works are both ProductionInfo, so the cast holds for any row; a row whose
        // work id is empty opens nothing.
        ProductionInfo item = (ProductionInfo) adapter.getData().get(position);
        if (item.getWorkId().isEmpty()) {
            return;
        }
        ProductionDetailActivity.start(this, item.getWorkId());
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_composer_detail;
    }

}
