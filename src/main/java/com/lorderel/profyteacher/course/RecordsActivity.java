/*
 * Lists past lessons fetched by LessonListRequest in a pull-to-refresh list, marking each row by
 * whether it has a comment. A swipe calls loadData, and so does each CommentSaveAction. loadData
 * replaces the shared list in place on a nonempty result. Tapping a row opens
 * CourseCommentActivity for that lesson. The activity stays subscribed to EventBus from initView
 * until onDestroy, so a saved comment reloads the rows and their icons.
 */
package com.lorderel.profyteacher.course;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.eventbus.CommentSaveAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.LessonListRequest;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 课程记录
 */
public class RecordsActivity extends BaseActivity implements OnItemClickListener {

    private SwipeRefreshLayout mRfl;
    private RecyclerView mRcv;

    private BaseQuickAdapter<ClassDetailInfo, BaseViewHolder> mAdapter;
    /**
     * Backing list of the adapter; loadData swaps its contents in place so the adapter keeps the
     * same reference.
     */
    private List<ClassDetailInfo> mList;

    @Override
    public int setContentViewId() {
        return R.layout.activity_records;
    }

    @Override
    public void initVariables() {
        mList = new ArrayList<>();
    }

    @Override
    public void initView() {
        super.initView();

        // Registered here and removed in onDestroy, so onAction is delivered only between those
        // two points.
        EventBus.getDefault().register(this);

        initTitleView();
        mRfl = findViewById(R.id.records_srl);
        mRfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // Shows the spinner at once; both loadData callbacks turn it off, whatever the outcome.
        mRfl.setRefreshing(true);
        mRcv = findViewById(R.id.records_rcv);
        mAdapter = new BaseQuickAdapter<ClassDetailInfo, BaseViewHolder>
                (R.layout.item_course_records, mList) {
            @Override
            protected void convert(BaseViewHolder helper, ClassDetailInfo item) {
                // A comment that is blank after trimming gets records_icon_n, and any other
                // comment gets records_icon_h.
                if (item.getComment().trim().isEmpty()) {
                    helper.setImageResource(R.id.item_records_icon_iv, R.drawable.records_icon_n);
                } else {
                    helper.setImageResource(R.id.item_records_icon_iv, R.drawable.records_icon_h);
                }
                helper.setText(R.id.item_records_name_tv, item.getStudentName());
                // Formats the start from getStartTimeForOther to minute precision.
                helper.setText(R.id.item_records_time_tv, TimeUtils.getSdfData(
                        item.getStartTimeForOther(), "yyyy-MM-dd HH:mm"));
                ViewUtils.setOnClickMode(helper.itemView, 17);
            }
        };
        mAdapter.setOnItemClickListener(this);
        mRcv.setLayoutManager(new LinearLayoutManager(this));
        mRcv.setAdapter(mAdapter);
    }

    @Override
    public void loadData() {
        new LessonListRequest(2).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object result) {
                BaseEntity entity = (BaseEntity) result;
                List<ClassDetailInfo> rows = entity.getRows();
                // Only a nonempty result replaces the list; null or empty rows show the no-records
                // hint and leave the earlier rows in place.
                if (rows != null && !rows.isEmpty()) {
                    mList.clear();
                    mList.addAll(rows);
                    mAdapter.notifyDataSetChanged();
                } else {
                    showErrorView(R.string.no_records_hint);
                }
                mRfl.setRefreshing(false);
                LogUtils.i("Main", "Records", "request", entity.toString());
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String message) {
                mRfl.setRefreshing(false);
                LogUtils.e("Main", "Records", "request", message);
            }
        }, ClassDetailInfo.class);
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ((TextView)findViewById(R.id.title_tv)).setText(getResources().getString(R.string.records));
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Reads from the adapter's own data, which is mList, so the position matches the tapped
        // row.
        ClassDetailInfo info = (ClassDetailInfo) adapter.getData().get(position);
        CourseCommentActivity.start(this, info);
    }

    @Subscribe
    public void onAction(CommentSaveAction action) {
        loadData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
