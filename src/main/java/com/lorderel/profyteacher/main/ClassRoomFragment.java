/*
 * Lists the teacher's lessons as swipeable cards in a pager inside a pull-to-refresh layout.
 * loadData fetches the lesson list and refills mList, then refreshView inflates one card per
 * lesson and installs a fresh ClassroomAdapter. Each card can delete its lesson (confirm, request,
 * reload), open its score screen, or enter a live class (permission check, live-info request,
 * network check, then a landscape or portrait live screen). The fragment listens on EventBus from
 * initVariables until onDestroy: live-finished and class-created events reload the list, and
 * ClassroomShowAction jumps back to the first card.
 */
package com.lorderel.profyteacher.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.ClassroomAdapter;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.course.CourseScoreActivity;
import com.lorderel.profyteacher.course.CreateClassActivity;
import com.lorderel.profyteacher.course.RecordsActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.ClassroomShowAction;
import com.lorderel.profyteacher.entity.eventbus.CreateClassCPAction;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.live.LandLiveActivity;
import com.lorderel.profyteacher.live.PortLiveActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.DeleteCourseRequest;
import com.lorderel.profyteacher.network.request.LessonListRequest;
import com.lorderel.profyteacher.network.request.LiveInfoRequest;
import com.lorderel.profyteacher.utils.NetworkUtils;
import com.lorderel.profyteacher.utils.PermissionManager;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ClassRoomFragment extends BaseFragment {

    /**
     * Holds one card view per lesson, in the same order as mList.
     */
    private ViewPager mViewPager;
    /**
     * Card views built by refreshView. Each rebuild creates a new list, which is handed to the new
     * adapter.
     */
    private List<View> views;
    private ClassroomAdapter mAdapter;
    /**
     * Lessons from the last successful request. It is cleared and refilled in place, so card i in
     * views always shows lesson i.
     */
    private List<ClassDetailInfo> mList;
    private SwipeRefreshLayout mSrl;
    private View mAddIv;
    private View mRecordIv;

    @Override
    public int setContentViewId() {
        return R.layout.fragment_class_room;
    }

    @Override
    public void initVariables() {
        // Registering here pairs with the unregister in onDestroy. The three onAction subscribers
        // can run at any point between the two.
        EventBus.getDefault().register(this);
        views = new ArrayList<>();
        mList = new ArrayList<>();
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        mSrl = view.findViewById(R.id.class_room_choose_srl);
        mSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // The spinner shows at once and stays on until a loadData callback turns it off, on
        // success or on error.
        mSrl.setRefreshing(true);
        mViewPager = view.findViewById(R.id.class_room_choose_vp);
        // Keeps up to ten cards on each side of the current one attached instead of dropping them
        // as the user pages.
        mViewPager.setOffscreenPageLimit(10);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Swipe-refresh is switched off while the user drags horizontally, so a sideways
                // swipe is not taken as a pull-down. It is switched back on once the drag ends,
                // whether the pager then settles or stops where it is.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mSrl.setEnabled(false);
                } else {
                    mSrl.setEnabled(true);
                }
            }
        });

        mAddIv = view.findViewById(R.id.class_room_add_iv);
        // A new class is offered the current time, formatted as "yyyy-MM-dd HH:mm", as its
        // starting value.
        mAddIv.setOnClickListener(v -> CreateClassActivity.start(getActivity(),
                TimeUtils.getSdfData(System.currentTimeMillis(), "yyyy-MM-dd HH:mm")));
        ViewUtils.setOnClickMode(mAddIv, 0);

        mRecordIv = view.findViewById(R.id.class_room_record_iv);
        mRecordIv.setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RecordsActivity.class)));
        ViewUtils.setOnClickMode(mRecordIv, 0);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Only the result of this one request, built with argument 1, is listed. No further pages
        // are fetched here.
        LessonListRequest request = new LessonListRequest(1);
        request.sendPost(new HttpRequestListener<BaseEntity>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity baseEntity) {
                mSrl.setRefreshing(false);
                hideErrorView();
                // The raw entity is treated as holding ClassDetailInfo rows, matching the
                // ClassDetailInfo.class passed to sendPost below.
                BaseEntity<ClassDetailInfo> classEntities = baseEntity;
                LogUtils.i("Main", "Classroom", "request", classEntities.toString());
                // When rows come back empty, the no-class hint is shown but refreshView still
                // runs, so the pager gets an empty adapter and the old cards disappear.
                mList.clear();
                mList.addAll(classEntities.getRows());
                if (mList == null || mList.size() == 0) {
                    showErrorView(R.string.no_class_hint);
                }
                refreshView();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                // On error mList and the cards stay as they were. Only the error view changes.
                mSrl.setRefreshing(false);
                showErrorView(R.string.request_error_hint);
                LogUtils.e("Main", "Classroom", "request", errorMsg);
            }
        }, ClassDetailInfo.class);
    }

    /**
     * Rebuilds every card from mList and swaps in a new adapter. Nothing from the previous cards
     * is reused.
     */
    private void refreshView() {
        views = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            final ClassDetailInfo classroomInfo = mList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_class_room, null,
                    false);
            // Every card starts at 83% size and half opacity, whatever its position.
            view.setScaleX(0.83f);
            view.setScaleY(0.83f);
            view.setAlpha(0.5f);
            ((TextView) view.findViewById(R.id.class_room_name_tv)).setText(classroomInfo.getStudentName());
            ((TextView) view.findViewById(R.id.class_room_phone_tv))
                    .setText(classroomInfo.getStudentAccount());
            ((TextView) view.findViewById(R.id.class_room_week_tv))
                    .setText(TimeUtils.dateToWeek(classroomInfo.getStartTimeForOther()));
            // The pattern puts spaces around the dashes, and index points just past the last dash.
            // For a string shaped "YYYY - MM - DD" (length 14), the last dash is at 10, so index
            // is 11 and the span covers the space and the two day digits.
            String date = TimeUtils.getSdfData(classroomInfo.getStartTimeForOther(), "yyyy - MM - dd");
            int index = date.lastIndexOf("-") + 1;
            SpannableStringBuilder style = new SpannableStringBuilder(date);
            // AbsoluteSizeSpan with an int takes pixels, so 24dp is converted first. This makes
            // the day larger and bold while the year and month keep the view's style.
            style.setSpan(new AbsoluteSizeSpan(ScreenUtils.dp2Px(getActivity(), 24)), index,
                    date.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), index, date.length(),
                    android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            final View inLayout = view.findViewById(R.id.class_room_in_ll);
            final TextView inTv = view.findViewById(R.id.class_room_in_tv);
            ((TextView) view.findViewById(R.id.class_room_data_tv)).setText(style);
            ((TextView) view.findViewById(R.id.class_room_time_tv)).setText
                    (TimeUtils.getTime(classroomInfo.getStartTimeForOther()) + " - "
                            + TimeUtils.getTime(classroomInfo.getEndTimeForOther()));
            // Entering is disabled only when status is not 1 and the start is 10 minutes (600000
            // ms) or more away. For example, status 0 starting in 15 minutes is disabled, starting
            // in 5 minutes is enabled, and a start already past gives a negative gap and stays
            // enabled. The state is fixed when the card is built and only changes on the next
            // rebuild.
            if (classroomInfo.getStatus() != 1 &&
                    classroomInfo.getStartTimeForOther() - System.currentTimeMillis() >= 10 * 60 * 1000) {
                inLayout.setEnabled(false);
                inTv.setEnabled(false);
            } else {
                inLayout.setEnabled(true);
                inTv.setEnabled(true);
            }
            View deleteIv = view.findViewById(R.id.class_room_delete_iv);
            // Only the positive button deletes. The cancel listener is empty.
            deleteIv.setOnClickListener(v -> new CommonAlertDialog.Builder(getActivity())
                    .setMessage(getActivity().getString(R.string.delete_hint))
                    .setPositiveButton(getActivity().getString(R.string.common_ensure),
                            new CommonAlertDialog.ClickListener() {
                                @Override
                                public void onClick() {
                                    // classroomInfo is a final local for each iteration, so each
                                    // card deletes its own lesson id.
                                    deleteClass(classroomInfo.getId());
                                }
                            }).setNegativeButton(getActivity().getString(R.string.common_cancel),
                            new CommonAlertDialog.ClickListener() {
                                @Override
                                public void onClick() {

                                }
                            }).build().show());
            ViewUtils.setOnClickMode(deleteIv, 0);
            view.findViewById(R.id.class_room_music_score_tv).setOnClickListener(v ->
                    CourseScoreActivity.start(getActivity(), classroomInfo.getId()));
            inLayout.setOnClickListener(v -> {
                // Without the permissions PermissionManager checks, only a toast is shown and no
                // live request is sent.
                if (!PermissionManager.havePermissions(getActivity())) {
                    ToastUtils.makeShortToast("请开启摄像头与麦克风权限");
                } else {
                    getLiveInfo(classroomInfo);
                }
            });
            views.add(view);
        }
        // The previous adapter stops listening, so only the shown cards follow the pages.
        if (mAdapter != null) mViewPager.removeOnPageChangeListener(mAdapter);
        mAdapter = new ClassroomAdapter(views, getContext());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mAdapter);
    }

    /**
     * Shows a loading dialog, and both callbacks hide it before doing anything else.
     */
    private void getLiveInfo(final ClassDetailInfo classroomInfo) {
        showLoadingDialog();
        LiveInfoRequest request = new LiveInfoRequest(classroomInfo.getId());
        request.sendPost(new HttpRequestListener<BaseEntity>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity baseEntity) {
                hideLoadingDialog();
                final BaseEntity<LiveInfo> liveInfoBaseEntity = baseEntity;
                final LiveInfo liveInfo = liveInfoBaseEntity.getData();
                // A response without data stops here with a toast, so inLive never gets a null
                // LiveInfo.
                if (liveInfo == null) {
                    showToast("请求失败，数据为空");
                    return;
                }
                LogUtils.i("Live", "request", liveInfoBaseEntity.toString());
                // States 0 and 1 lead into the class, and -1 shows a course-ended toast. Any other
                // state does nothing.
                switch (liveInfo.getLiveState()) {
                    case 0:
                    case 1:
                        // On a network not reported as "WIFI", the user is asked first unless the
                        // stored flag already allows it. Confirming enters the class and sets the
                        // flag, so later entries on such networks skip this dialog.
                        if (!SPUtils.isCan4GPlay() && !NetworkUtils.getNetWorkType
                                (getActivity()).equals("WIFI")) {
                            new CommonAlertDialog.Builder(getActivity())
                                    .setMessage(getActivity().getString(R.string.play_hint))
                                    .setPositiveButton(getActivity().getString(R.string.common_ensure),
                                            new CommonAlertDialog.ClickListener() {
                                                @Override
                                                public void onClick() {
                                                    inLive(classroomInfo, liveInfo);
                                                    SPUtils.setCan4GPlay(true);
                                                }
                                            }).setNegativeButton(getActivity().getString(R.string.common_cancel),
                                            new CommonAlertDialog.ClickListener() {
                                                @Override
                                                public void onClick() {

                                                }
                                            }).build().show();
                        } else {
                            inLive(classroomInfo, liveInfo);
                        }
                        break;

                    case -1:
                        showToast("课程已结束");
                        break;
                }
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                // A failed request only closes the dialog and logs. The user gets no message.
                hideLoadingDialog();
                LogUtils.e("Live", "request", errorMsg + ":" + errorCode);
            }
        }, LiveInfo.class);
    }

    /**
     * On success the whole list is reloaded, so the deleted card disappears through refreshView.
     * When isSuccess is false, only the loading dialog closes.
     */
    private void deleteClass(String id) {
        showLoadingDialog();
        DeleteCourseRequest request = new DeleteCourseRequest(id);
        request.sendPost(new HttpRequestListener<BaseEntity>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity deleteClassBaseEntity) {
                hideLoadingDialog();
                if (deleteClassBaseEntity.isSuccess()) {
                    ToastUtils.makeLongToast("删除成功");
                    LogUtils.i("Main", "Classroom", "delete", deleteClassBaseEntity.toString());
                    loadData();
                } else {
                    return;
                }
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
                LogUtils.e("Main", "Classroom", "delete", errorMsg);
            }
        }, String.class);
    }

    /**
     * Copies the lesson's ids, type and duration into liveInfo before launching. Type 3 opens the
     * landscape live screen, and every other type opens the portrait one.
     */
    private void inLive(ClassDetailInfo classroomInfo, LiveInfo liveInfo) {
        liveInfo.setLessonId(classroomInfo.getId());
        liveInfo.setTeacherId(classroomInfo.getTeacherId());
        liveInfo.setStudentId(classroomInfo.getStudentId());
        liveInfo.setType(classroomInfo.getType());
        liveInfo.setDuration(classroomInfo.getDuration());
        if (liveInfo.getType() == 3) {
            LandLiveActivity.start(getActivity(), liveInfo);
        } else {
            PortLiveActivity.start(getActivity(), liveInfo);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onAction(LiveFinishAction action) {
        loadData();
    }

    @Subscribe
    public void onAction(CreateClassCPAction action) {
        // A newly created class reloads the list so its card appears.
        loadData();
    }

    @Subscribe
    public void onAction(ClassroomShowAction action) {
        // Only jumps when the pager exists and there are lessons, so an empty or not-yet-built
        // list is left alone.
        if (mViewPager != null && mList != null && mList.size() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }
}
