/*
 * Schedules one class: the teacher picks a student, a start date and time, a duration and a board
 * mode, and the screen then posts a CreateCourseRequest. The start arrives as an intent extra and
 * lives in the mutable mCurrentCld. The date and time pickers edit that calendar in place, and
 * createClass reads it. The student comes either from the last saved choice or from a bottom
 * dialog that lists the teacher's students or one phone-search result. Both bottom dialogs are
 * built on first open and then reused. On success the screen posts CreateClassCPAction, saves the
 * chosen student and finishes.
 */
package com.lorderel.profyteacher.course;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.VIPActivity;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.entity.eventbus.CreateClassCPAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.CreateCourseRequest;
import com.lorderel.profyteacher.network.request.MyStudentRequest;
import com.lorderel.profyteacher.network.request.SearchUserRequest;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;
import com.lorderel.profyteacher.view.dialog.GravityDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建一堂新课
 */
public class CreateClassActivity extends BaseActivity implements View.OnClickListener,
        OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Set by the first successful student-list fetch; the dialog itself shows mDialogList, which a
     * phone search can later replace.
     */
    private List<PersonInfo> mStudentList;
    private TextView mStudentTv;
    private TextView mTimeTv;
    private Button mOkBt;

    /**
     * Both dialogs stay null until first opened, and their child views below are only assigned
     * then, so code touching those views must run after the matching show method.
     */
    private Dialog mChooseStudentDialog;
    private Dialog mChooseDateDialog;
    private ImageView mChooseStudentIv;
    private TextView mChooseStudentTv;
    private View mChooseStudentHintView;
    private EditText mSearchPhoneEt;
    private RecyclerView mStudentRcv;

    /**
     * Built over mDialogList itself, so the dialog content changes by editing that list and
     * calling notifyDataSetChanged.
     */
    private BaseQuickAdapter<PersonInfo, BaseViewHolder> mStudentAdapter;
    private List<PersonInfo> mDialogList;
    /**
     * Start of the class being scheduled; the pickers write this one instance in place, and both
     * the main label and createClass read it.
     */
    private Calendar mCurrentCld = Calendar.getInstance();
    /**
     * Student id sent with the create request; a null or empty value blocks scheduling in onClick.
     */
    private String mStudentId;
    /**
     * 课程时长
     */
    private int mDuration = 60;
    /**
     * 课程模式
     */
    private int mMode = 1;
    private TextView mChooseDateTv;
    private TextView mChooseTimeTv;
    private View mStudentView;
    private View mTimeView;


    /**
     * Opens this screen; startTime must follow the yyyy-MM-dd HH:mm pattern that initVariables
     * parses, or the start falls back to the current time.
     */
    public static void start(Context context, String startTime) {
        Intent intent = new Intent(context, CreateClassActivity.class);
        intent.putExtra("startTime", startTime);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_create_class;
    }

    @Override
    public void initVariables() {
        mDialogList = new ArrayList<>();

        // Parsed with the same pattern used for display; a ParseException resets the calendar to
        // now, whose seconds stay until createClass zeroes them.
        String startStr = getIntent().getStringExtra("startTime");
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            mCurrentCld.setTime(sdf.parse(startStr));
        } catch (ParseException e) {
            e.printStackTrace();
            mCurrentCld.setTimeInMillis(System.currentTimeMillis());
        }

        // Preselects the student saved after the last successful scheduling, so the OK button
        // works without opening the student dialog.
        mStudentId = SPUtils.getLastStudentId();
    }

    @Override
    public void initView() {
        initTitleView();

        mStudentView = findViewById(R.id.create_class_student_ll);
        mStudentTv = findViewById(R.id.create_class_student_tv);
        ViewUtils.setOnClickMode(mStudentView, 17);
        mTimeView = findViewById(R.id.create_class_time_ll);
        mTimeTv = findViewById(R.id.create_class_time_tv);
        ViewUtils.setOnClickMode(mTimeView, 17);
        ((RadioGroup)findViewById(R.id.create_class_duration_rg))
                .setOnCheckedChangeListener(this);
        ((RadioGroup)findViewById(R.id.create_class_mode_rg))
                .setOnCheckedChangeListener(this);
        ViewUtils.setOnClickMode(findViewById(R.id.create_class_duration_1_rb), 10);
        ViewUtils.setOnClickMode(findViewById(R.id.create_class_duration_2_rb), 10);
        ViewUtils.setOnClickMode(findViewById(R.id.create_class_duration_3_rb), 10);
        ViewUtils.setOnClickMode(findViewById(R.id.create_class_mode_landscape_rb), 10);
        ViewUtils.setOnClickMode(findViewById(R.id.create_class_mode_vertical_rb), 10);
        mOkBt = findViewById(R.id.create_class_ok_bt);
        ViewUtils.setOnClickMode(mOkBt, 17);

        mStudentView.setOnClickListener(this);
        mTimeView.setOnClickListener(this);
        mOkBt.setOnClickListener(this);

        // Shows the saved text that matches the preselected id; after a pick, this text holds the
        // name and the account, and that is what gets saved.
        mStudentTv.setText(SPUtils.getLastStudentName());
        mTimeTv.setText(TimeUtils.getSdfData(mCurrentCld.getTimeInMillis(),
                "yyyy-MM-dd HH:mm"));
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    /**
     * Builds the student dialog once and reuses it on later taps. The student-list request runs
     * only on that first build, so reopening shows whatever the list held last, including a search
     * result.
     */
    private void showChooseSearchDialog() {
        if (mChooseStudentDialog == null) {
            View dialogView = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_search_sutdent_layout, null);
            mSearchPhoneEt = dialogView.findViewById(R.id.dialog_student_number_et);
            mSearchPhoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard search action triggers a lookup; returning false for other
                    // actions leaves them to the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String phone = mSearchPhoneEt.getText().toString();
                        findStudentInfo(phone);
                        ScreenUtils.hideKeyBroad(v);
                        return true;
                    }
                    return false;
                }
            });
            View searchIv = dialogView.findViewById(R.id.dialog_student_search_iv);
            // Routed through onClick, which runs the same lookup with the current text of the
            // phone field.
            searchIv.setOnClickListener(this);
            ViewUtils.setOnClickMode(searchIv, 0);
            mChooseStudentHintView = dialogView.findViewById(R.id.dialog_student_hint_ll);
            mChooseStudentIv = dialogView.findViewById(R.id.dialog_student_hint_iv);
            mChooseStudentTv = dialogView.findViewById(R.id.dialog_student_hint_tv);
            mStudentRcv = dialogView.findViewById(R.id.dialog_student_rcv);
            mStudentAdapter = new BaseQuickAdapter<PersonInfo, BaseViewHolder>
                    (R.layout.item_search_student, mDialogList) {
                @Override
                protected void convert(BaseViewHolder helper, PersonInfo item) {
                    helper.setText(R.id.item_search_name_tv, item.getName());
                    helper.setText(R.id.item_search_phone_tv, item.getAccount());
                    ViewUtils.setOnClickMode(helper.itemView, 3);
                }
            };
            mStudentAdapter.setOnItemClickListener(this);
            // Horizontal list, so several students scroll sideways inside the 321dp bottom sheet.
            mStudentRcv.setLayoutManager(new LinearLayoutManager
                    (mContext, RecyclerView.HORIZONTAL, false));
            mStudentRcv.setAdapter(mStudentAdapter);
            mChooseStudentDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(dialogView)
                    .layoutWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .layoutHeight(ScreenUtils.dp2Px(CreateClassActivity.this, 321))
                    .gravity(Gravity.BOTTOM)
                    .animation(R.style.anim_popup_bottom)
                    .cancelable(false)
                    .cancelOnTouchOutside(true)
                    .build(CreateClassActivity.this);

            getMyStudentList();
        }
        mChooseStudentDialog.show();
    }

    /**
     * Built once; its date and time labels are filled from mCurrentCld only here, and later
     * changes reach them through the picker callbacks.
     */
    private void showChooseDateDialog() {
        if (mChooseDateDialog == null) {
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_class_time_layout, null);
            mChooseDateTv = dialogView.findViewById(R.id.dialog_choose_class_time_date_tv);
            mChooseDateTv.setText(TimeUtils.getSdfData(
                    mCurrentCld.getTimeInMillis(), "yyyy-MM-dd"));
            mChooseDateTv.setOnClickListener(this);
            mChooseTimeTv = dialogView.findViewById(R.id.dialog_choose_class_time_time_tv);
            mChooseTimeTv.setText(TimeUtils.getTime(mCurrentCld.getTimeInMillis()));
            mChooseTimeTv.setOnClickListener(this);
            View okBt = dialogView.findViewById(R.id.dialog_choose_class_time_ok_bt);
            ViewUtils.setOnClickMode(okBt, 17);
            okBt.setOnClickListener(this);
            mChooseDateDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(dialogView)
                    .layoutWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .layoutHeight(ScreenUtils.dp2Px(CreateClassActivity.this, 321))
                    .gravity(Gravity.BOTTOM)
                    .animation(R.style.anim_popup_bottom)
                    .cancelable(false)
                    .cancelOnTouchOutside(true)
                    .build(CreateClassActivity.this);
        }
        mChooseDateDialog.show();
    }

    /**
     * 获取我的学生列表
     */
    private void getMyStudentList() {
        // On success with a nonempty row list, adds the rows to mDialogList and shows the list. An
        // empty or failed result hides the list and shows the plain search hint. The success work
        // is posted with runOnUiThread so its view changes happen on the main thread.
        new MyStudentRequest()
                .sendPost(new HttpRequestListener() {
                    @Override
                    public void onHttpSuccessResponse(final Object result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseEntity entity = (BaseEntity) result;
                                LogUtils.i("Course", "CreateCourse", "getStudentList",
                                        entity.toString());
                                if (entity.isSuccess() && entity.getRows() != null
                                        && entity.getRows().size() != 0) {
                                    mStudentList = entity.getRows();
                                    // Appends to whatever mDialogList already holds rather than
                                    // replacing it.
                                    mDialogList.addAll(mStudentList);
                                    mStudentAdapter.notifyDataSetChanged();

                                    mStudentRcv.setVisibility(View.VISIBLE);
                                    hideDialogHintView();
                                } else {
                                    mStudentRcv.setVisibility(View.GONE);
                                    showDialogHintView();
                                }
                            }
                        });
                    }

                    @Override
                    public void onHttpErrorResponse(int errorCode, String message) {
                        mStudentRcv.setVisibility(View.GONE);
                        showDialogHintView();

                        LogUtils.e("Course", "CreateCourse", "getStudentList", message);
                    }
                }, PersonInfo.class);
    }

    /**
     * 根据手机号查询当前用户是否存在
     */
    private void findStudentInfo(final String phone) {
        // A found user replaces the whole list with that single person. Missing data or an HTTP
        // error hides the list and shows the error hint instead of the plain one.
        new SearchUserRequest(phone).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object result) {
                BaseEntity entity = (BaseEntity) result;
                LogUtils.i("Course", "CreateCourse", "findStudents", entity.toString());

                if (entity.isSuccess() && entity.getData() != null) {
                    mDialogList.clear();
                    mDialogList.add((PersonInfo) entity.getData());
                    mStudentAdapter.notifyDataSetChanged();

                    mStudentRcv.setVisibility(View.VISIBLE);
                    hideDialogHintView();
                } else {
                    mStudentRcv.setVisibility(View.GONE);
                    showDialogErrorHintView();
                }
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String message) {
                mStudentRcv.setVisibility(View.GONE);
                showDialogErrorHintView();
                LogUtils.e("Course", "CreateCourse", "findStudents", message);
            }
        }, PersonInfo.class);
    }

    /**
     * 创建课程
     */
    private void createClass() {
        // Disabled to block repeat submissions while the request runs; only the error path enables
        // it again, because success finishes the activity.
        mOkBt.setEnabled(false);
        showLoadingDialog();

        // Zeroes the seconds and milliseconds so the class starts on a whole minute, whatever
        // second the fallback "now" carried.
        mCurrentCld.set(Calendar.SECOND, 0);
        mCurrentCld.set(Calendar.MILLISECOND, 0);
        long startTime = mCurrentCld.getTimeInMillis();
        // Converts the minutes to milliseconds: 120 minutes gives 120 * 60 * 1000 = 7,200,000 ms
        // after the start. The largest choice, 180, gives 10,800,000, well inside int range before
        // widening to long.
        long endTime = startTime + mDuration * 60 * 1000;
        // Sends the chosen student id, the logged-in teacher's id from SPUtils, the board mode and
        // both instants in milliseconds.
        new CreateCourseRequest(mStudentId, SPUtils.getPersonInfo().getId(),
                mMode, startTime, endTime)
                .sendPost(new HttpRequestListener<BaseEntity>() {
                    @Override
                    public void onHttpSuccessResponse(BaseEntity entity) {
                        hideLoadingDialog();
                        // Code 2 still counts as scheduled, but it shows a long toast warning that
                        // the teacher's time overlaps existing classes. Both branches then notify
                        // subscribers, save the student and close.
                        if (entity.getCode() == 2) {
                            ToastUtils.makeLongToast("排课成功\n请注意该课老师时间与已有课程时间有重叠");
                        } else {
                            ToastUtils.makeShortToast("排课成功");
                        }
                        EventBus.getDefault().post(new CreateClassCPAction());
                        // Saved only after success, so the next visit preselects a student who was
                        // actually scheduled.
                        SPUtils.saveLastStudentId(mStudentId);
                        SPUtils.saveLastStudentName(mStudentTv.getText().toString());
                        LogUtils.e("Course", "CreateCourse", "request", entity.toString());
                        finish();
                    }

                    @Override
                    public void onHttpErrorResponse(int errorCode, String message) {
                        hideLoadingDialog();
                        mOkBt.setEnabled(true);
                        // These two codes get a dialog saying the account lacks permission and
                        // offering an upgrade that opens VIPActivity; its cancel button does
                        // nothing beyond closing. Other errors toast the server message.
                        if (errorCode == -11 || errorCode == -12) {
                            new CommonAlertDialog.Builder(mContext)
                                    .setMessage("当前用户权限不足，升级专享无限时长\n（免费会员每天免费1小时）")
                                    .setPositiveButton("升级", new CommonAlertDialog.ClickListener() {
                                        @Override
                                        public void onClick() {
                                            startActivity(new Intent(mContext, VIPActivity.class));
                                        }
                                    })
                                    .setNegativeButton(mContext.getString(R.string.common_cancel), new CommonAlertDialog.ClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    })
                                    .build().show();
                        } else {
                            showToast(message);
                            LogUtils.e("Course", "CreateCourse", "request", message);
                        }
                    }
                }, String.class);
    }

    @Override
    public void onClick(View v) {
        // One handler for the screen and for both dialogs' views; each id selects its own case,
        // and ids not listed do nothing.
        switch (v.getId()) {
            case R.id.dialog_student_search_iv://发送请求
                findStudentInfo(mSearchPhoneEt.getText().toString());
                break;
            case R.id.dialog_choose_class_time_ok_bt://选择时间确定
                // The pickers have already changed mCurrentCld, so this only copies it into the
                // main label and closes the dialog.
                mTimeTv.setText(TimeUtils.getSdfData(mCurrentCld.getTimeInMillis(),
                        "yyyy-MM-dd HH:mm"));
                mChooseDateDialog.dismiss();
                break;
            case R.id.dialog_choose_class_time_date_tv://选择日期
                showDateDialog();
                break;
            case R.id.dialog_choose_class_time_time_tv://选择时间
                showTimeDialog();
                break;
            case R.id.create_class_ok_bt://立即排课
                // Scheduling needs a student id, whether preselected from storage or picked in the
                // dialog.
                if (mStudentId != null && !mStudentId.isEmpty()) {
                    createClass();
                } else {
                    ToastUtils.makeShortToast("请选择学生");
                }
                break;
            case R.id.create_class_student_ll:
                showChooseSearchDialog();
                break;
            case R.id.create_class_time_ll:
                showChooseDateDialog();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Shared by the duration and mode groups. Their button ids differ, so one switch sets
        // either mDuration in minutes or mMode, with 1 for the vertical board and 3 for the
        // landscape board. An id that matches nothing, such as a cleared group's, leaves both
        // unchanged.
        switch (checkedId) {
            case R.id.create_class_duration_1_rb://1小时
                mDuration = 60;
                break;
            case R.id.create_class_duration_2_rb://2小时
                mDuration = 120;
                break;
            case R.id.create_class_duration_3_rb://3小时
                mDuration = 180;
                break;
            case R.id.create_class_mode_vertical_rb://竖版白板
                mMode = 1;
                break;
            case R.id.create_class_mode_landscape_rb://横板白板
                mMode = 3;
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (mChooseStudentDialog != null) {
            // position indexes mDialogList because the adapter was built on that list; the label
            // joins the name and the account with two spaces.
            PersonInfo info = mDialogList.get(position);
            mStudentTv.setText(info.getName() + "  " + info.getAccount());
            mStudentId = info.getId();
            mChooseStudentDialog.dismiss();
        }
    }

    /**
     * 选择日期
     */
    private void showDateDialog() {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets only the year, month and day, so the chosen hour and minute stay; the
                // picker and Calendar both count months from 0.
                mCurrentCld.set(year, month, dayOfMonth);
                mChooseDateTv.setText(TimeUtils.getSdfData(mCurrentCld.getTimeInMillis(),
                        "yyyy-MM-dd"));
            }
        }, mCurrentCld.get(Calendar.YEAR), mCurrentCld.get(Calendar.MONTH),
                mCurrentCld.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 选择时间
     */
    private void showTimeDialog() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Changes the hour and minute in place and keeps the chosen date; seconds are
                // zeroed later in createClass.
                mCurrentCld.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCurrentCld.set(Calendar.MINUTE, minute);
                mChooseTimeTv.setText(TimeUtils.getTime(mCurrentCld.getTimeInMillis()));
            }
        }, mCurrentCld.get(Calendar.HOUR_OF_DAY), mCurrentCld.get(Calendar.MINUTE), true).show();
    }

    /**
     * 显示dialog的提示内容
     */
    private void showDialogHintView() {
        // Plain hint for an empty or failed student list; showDialogErrorHintView is the variant
        // used when a phone search fails.
        mChooseStudentIv.setImageResource(R.drawable.search_hint_icon);
        mChooseStudentTv.setText(R.string.dialog_search_hint);
        mChooseStudentHintView.setVisibility(View.VISIBLE);
    }

    private void showDialogErrorHintView() {
        mChooseStudentIv.setImageResource(R.drawable.search_hint_error_icon);
        mChooseStudentTv.setText(R.string.dialog_search_error_hint);
        mChooseStudentHintView.setVisibility(View.VISIBLE);
    }

    private void hideDialogHintView() {
        mChooseStudentHintView.setVisibility(View.GONE);
    }
}
