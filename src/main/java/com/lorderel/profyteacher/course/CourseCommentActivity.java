/*
 * Screen for viewing and saving the comment on one class. start passes a ClassDetailInfo as a
 * Serializable extra, initVariables reads it back, and initView fills in the teacher name, start
 * time, status icon and current comment. Tapping save sends the trimmed text through
 * EvaluationRequest while the loading dialog is shown. On success the screen locks the input,
 * posts CommentSaveAction on the default EventBus and closes.
 */
package com.lorderel.profyteacher.course;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.ClassDetailInfo;
import com.lorderel.profyteacher.entity.eventbus.CommentSaveAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.EvaluationRequest;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.ViewUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 教室评价页
 */

public class CourseCommentActivity extends BaseActivity {

    public static final String KEY_COURSE_INFO = "KEY_COURSE_INFO";
    private ClassDetailInfo mInfo;
    private EditText mCommentEt;
    private Button mSaveBt;

    public static void start(Context context, ClassDetailInfo info){
        Intent intent = new Intent(context, CourseCommentActivity.class);
        intent.putExtra(KEY_COURSE_INFO, info);
        context.startActivity(intent);
    }

    @Override
    public void initVariables() {
        // initView dereferences mInfo, so the activity has to be launched with this extra, as
        // start does.
        mInfo = (ClassDetailInfo) getIntent().getSerializableExtra(KEY_COURSE_INFO);
    }

    @Override
    public void initView() {
        initTitleView();
        // The icon shows whether a comment is already saved, judged after trimming. For example, "
        // " trims to empty and gives records_icon_n, while "ok" gives records_icon_h. getComment
        // must not return null here.
        if (mInfo.getComment().trim().isEmpty()){
            ((ImageView)findViewById(R.id.course_comment_icon_iv)).setImageResource(R.drawable.records_icon_n);
        } else {
            ((ImageView)findViewById(R.id.course_comment_icon_iv)).setImageResource(R.drawable.records_icon_h);
        }
        ((TextView)findViewById(R.id.course_comment_name_tv)).setText(mInfo.getTeacherName());
        ((TextView)findViewById(R.id.course_comment_time_tv)).setText(TimeUtils.getTime(mInfo.getStartTimeForOther()));
        mCommentEt = findViewById(R.id.course_comment_et);
        mCommentEt.setText(mInfo.getComment().trim());
        mSaveBt = findViewById(R.id.course_comment_save_bt);
        mSaveBt.setOnClickListener(v -> {
                String comment = mCommentEt.getText().toString().trim();
                // Input that is only whitespace trims to empty, and nothing is sent.
                if (!TextUtils.isEmpty(comment)){
                    submitEvaluation(comment);
                }
        });
        ViewUtils.setOnClickMode(mSaveBt, 17);
    }

    private void initTitleView(){
        // White status bar with dark icons and text.
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * 提交评价
     * @param comment
     */
    private void submitEvaluation(String comment){
        showLoadingDialog();
        // The response is parsed as String and the listener is raw, so the success object is
        // untyped and not read.
        new EvaluationRequest(mInfo.getId(), comment).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object object) {
                ((ImageView)findViewById(R.id.course_comment_icon_iv)).setImageResource(R.drawable.records_icon_h);
                hideLoadingDialog();
                showToast("保存成功");
                mCommentEt.setEnabled(false);
                mSaveBt.setVisibility(View.GONE);
                // The event carries no data. It only tells subscribers that a comment was saved,
                // and it is posted before this screen finishes.
                EventBus.getDefault().post(new CommentSaveAction());
                finish();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                // On error only the dialog is closed. No message is shown, and the input stays
                // editable so the user can tap save again.
                hideLoadingDialog();
            }
        }, String.class);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_course_comment;
    }

}
