/*
 * Lists a teacher's past lessons in a pull-to-refresh list filled by LessonListRequest, one row
 * per ClassDetailInfo. The adapter is built once around mList, so each load changes that list in
 * place and then notifies the adapter. Tapping a row opens CourseCommentActivity for that lesson.
 * EventBus events for a saved comment or a finished live lesson trigger a reload. The bus
 * registration made in initView is undone in onDestroy.
 */
package com.lorderel.profyteacher.main;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.course.CourseCommentActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.eventbus.CommentSaveAction;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.LessonListRequest;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 课程记录
 */
public class RecordsFragment extends BaseFragment implements OnItemClickListener {

    private SwipeRefreshLayout mRfl; //刷新控件
    private RecyclerView mRcv;  //列表控件
    private BaseQuickAdapter<ClassDetailInfo,BaseViewHolder> mAdapter; //列表适配器
    private List<ClassDetailInfo> mList; //课程列表对象

    @Override
    public int setContentViewId() {
        return R.layout.fragment_records;
    }

    @Override
    public void initVariables() {
        // The list must exist before initView builds the adapter around it.
        mList = new ArrayList<>();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        // Without the matching unregister in onDestroy, the bus would keep this fragment alive and
        // keep calling its reloads.
        EventBus.getDefault().register(this);
        mRfl = view.findViewById(R.id.records_srl);
        mRfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // The spinner shows right away and is cleared only when a load succeeds or fails.
        mRfl.setRefreshing(true);
        mRcv = view.findViewById(R.id.records_rcv);
        mAdapter = new BaseQuickAdapter<ClassDetailInfo, BaseViewHolder>(R.layout.item_course_records, mList) {

            @Override
            protected void convert(BaseViewHolder holder, ClassDetailInfo item) {
                // A comment that is blank or only spaces picks one icon; any other text picks the
                // other.
                if(item.getComment().trim().isEmpty()){
                    holder.setImageResource(R.id.item_records_icon_iv,R.drawable.records_icon_n);
                }else {
                    holder.setImageResource(R.id.item_records_icon_iv,R.drawable.records_icon_h);
                }
                holder.setText(R.id.item_records_name_tv, item.getStudentName());
                // The start time is formatted as year-month-day, then hour:minute.
                holder.setText(R.id.item_records_time_tv, TimeUtils.getSdfData(item.getStartTimeForOther(),"yyyy-MM-dd HH:mm"));
            }
        };
        mAdapter.setOnItemClickListener(this);
        mRcv.setHasFixedSize(true);
        mRcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcv.setAdapter(mAdapter);
    }

    @Override
    public void loadData() {
        new LessonListRequest(2).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object responseObject) {
                BaseEntity entity = (BaseEntity)responseObject;
                // Cleared when each answer arrives so a refresh replaces rows instead of appending
                // to them, also when two loads overlap.
                mList.clear();
                // The rows come back as a raw List, so addAll adds them unchecked as
                // ClassDetailInfo.
                List list = entity.getRows();
                if(list == null || list.isEmpty()){
                    // An empty or missing result leaves mList empty and shows the no-records hint
                    // instead of rows.
                    showErrorView(R.string.no_records_hint);
                }else {
                    mList.addAll(list);
                }
                mAdapter.notifyDataSetChanged();
                mRfl.setRefreshing(false);
                LogUtils.i("Main","Records","request",entity.toString());
            }

            @Override
            public void onHttpErrorResponse(int state, String messages) {
                // On error mList is not cleared, so the rows from the last successful load stay
                // visible.
                mRfl.setRefreshing(false);
                LogUtils.e("Main","Records","request",messages);
            }
        },ClassDetailInfo.class);
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // getData is the mList the adapter wraps, so position indexes the rows as currently shown.
        ClassDetailInfo info = (ClassDetailInfo)adapter.getData().get(position);
        CourseCommentActivity.start(getActivity(), info);
    }

    /**
     * 有评论保存刷新数据
     */
    @Subscribe
    public void onAction(CommentSaveAction action) {
        // A saved comment can change a row's icon, so the whole list is reloaded.
        loadData();
    }

    /**
     * 直播结束刷新数据
     */
    @Subscribe
    public void onAction(LiveFinishAction action) {
        // A finished live lesson can add a record, so the list is reloaded.
        loadData();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
