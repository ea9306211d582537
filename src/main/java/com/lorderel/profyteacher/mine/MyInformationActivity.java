/*
 * Edits the saved profile: it loads PersonInfo through SPUtils, fills the name, phone, age, email
 * and sex fields, and on save writes the edits into the same object. save checks the name and
 * email, sends UpdatePersonInfoRequest with the object's fields, and on success stores
 * mInfo.toString() through SPUtils, posts ChangeNameAction on EventBus and closes. mSex is shared
 * state set by the radio group listener and read only by save.
 */
package com.lorderel.profyteacher.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.entity.eventbus.ChangeNameAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.UpdatePersonInfoRequest;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能: 个人信息
 */
public class MyInformationActivity extends BaseActivity {

    /**
     * Read from SPUtils at start and written back only after a successful update.
     */
    private PersonInfo mInfo;

    private TextView mNameTv;
    private TextView mPhoneTv;
    private EditText mNameEt;
    private EditText mAgeEt;
    private EditText mEmailEt;
    private RadioGroup mSexRg;

    /**
     * 1 when the man button is checked, 0 for any other checked id; it starts at 0 until a check
     * happens.
     */
    private int mSex;

    @Override
    public void initVariables() {
        mInfo = SPUtils.getPersonInfo();
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_my_infomation;
    }

    @Override
    public void initView() {
        initTitleView();

        mNameTv = findViewById(R.id.my_information_name_tv);
        mPhoneTv = findViewById(R.id.my_information_phone_tv);
        mNameEt = findViewById(R.id.my_information_name_et);
        mAgeEt = findViewById(R.id.my_information_age_et);
        mSexRg = findViewById(R.id.my_information_sex_rg);
        mEmailEt = findViewById(R.id.my_information_email_et);

        // Registered before the initial check calls below, so filling the form from mInfo also
        // sets mSex.
        mSexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.my_information_sex_man_rb) {
                    mSex = 1;
                } else {
                    mSex = 0;
                }
            }
        });

        findViewById(R.id.my_information_save_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyInformationActivity.this.save();
            }
        });

        ViewUtils.setOnClickMode(findViewById(R.id.my_information_sex_man_rb), 0);
        ViewUtils.setOnClickMode(findViewById(R.id.my_information_sex_woman_rb), 0);

        if (mInfo != null) {
            mNameTv.setText(mInfo.getName());
            mPhoneTv.setText(mInfo.getAccount());
            mNameEt.setText(mInfo.getName());
            mAgeEt.setText(mInfo.getAge());
            mEmailEt.setText(mInfo.getEmail());

            // Only "0" selects the woman button; any other value, such as "1", checks the man
            // button and sets mSex to 1.
            if (mInfo.getSex().equals("0")) {
                mSexRg.check(R.id.my_information_sex_woman_rb);
            } else {
                mSexRg.check(R.id.my_information_sex_man_rb);
            }
        }
    }

    private void initTitleView(){
        setTopPadding(mContext.getResources().getColor(R.color.color_f7f8ff), false);

        ImageView backIv=findViewById(R.id.title_back_iv);
        View toolBar = findViewById(R.id.common_title_view);

        toolBar.setBackgroundColor(getResources().getColor(R.color.color_f7f8ff));

        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    private void save() {
        String name = mNameEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();

        // The name is required, but email is optional: an empty email passes, while "a.b" fails
        // for lacking "@".
        if (TextUtils.isEmpty(name)) {
            ToastUtils.makeShortToast("请输入昵称");
            return;
        }else if(!TextUtils.isEmpty(email) && !email.contains("@")){
            ToastUtils.makeShortToast("邮箱地址需包含@");
            return;
        }
        // mInfo is changed in memory before the request, and only a successful response saves it
        // to storage.
        mInfo.setName(name);
        mInfo.setAge(mAgeEt.getText().toString().trim());
        mInfo.setSex(String.valueOf(mSex));
        mInfo.setEmail(email);

        showLoadingDialog();
        new UpdatePersonInfoRequest(mInfo.getName(), mInfo.getAge(),
                mInfo.getSex(), mInfo.getEmail()).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object data) {
                hideLoadingDialog();
                // The success work runs on the UI thread because it shows a toast and finishes the
                // activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SPUtils.savePersonInfo(mInfo.toString());
                        // Tells EventBus subscribers elsewhere that the name may have changed,
                        // without carrying the new value.
                        EventBus.getDefault().post(new ChangeNameAction());
                        showToast("保存成功");
                        finish();
                    }
                });

                LogUtils.i("Base", "Mine", "editMineInfo", mInfo.toString());
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                // On failure the message is only logged; the form stays open with its edits.
                hideLoadingDialog();
                LogUtils.e("Base", "Mine", "editMineInfo", message);
            }
        }, String.class);
    }
}
