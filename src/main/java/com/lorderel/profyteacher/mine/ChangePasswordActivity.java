/*
 * Lets the user set a new password by typing it twice, checks the pair, and sends it with
 * ChangePasswordRequest. A loading dialog covers the request; on success the screen shows a toast
 * and closes, and on error it logs the message and stays open.
 */
package com.lorderel.profyteacher.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.ChangePasswordRequest;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

/**
 * 功能: 修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText pwEt1;
    private EditText pwEt2;
    private Button saveBt;

    @Override
    public void initVariables() {
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void initView() {
        super.initView();

        initTitleView();

        pwEt1 = findViewById(R.id.setting_pw_et_1);
        pwEt2 = findViewById(R.id.setting_pw_et_2);
        saveBt = findViewById(R.id.setting_save_bt);

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so leading or trailing spaces do not count toward the
                // length rule.
                String pw1 = pwEt1.getText().toString().trim();
                String pw2 = pwEt2.getText().toString().trim();

                // Checks run in order and stop at the first failure: both "abc12" gives the
                // six-character toast, while "abcdef" and "abcdeg" pass the length check and fail
                // as a mismatch.
                if (TextUtils.isEmpty(pw1)) {
                    showToast("请输入新密码");
                } else if (TextUtils.isEmpty(pw2)) {
                    showToast("请再次输入新密码");
                } else if (pw1.length() < 6 || pw2.length() < 6) {
                    showToast("密码最少需要6位");
                } else if (!pw1.equals(pw2)) {
                    showToast("两次输入密码不一致");
                } else {
                    save(pw1);
                }
            }
        });

        ViewUtils.setOnClickMode(saveBt, 17);
    }

    private void initTitleView(){
        setTopPadding(mContext.getResources().getColor(R.color.white), false);

        ImageView backIv=findViewById(R.id.title_back_iv);

        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    private void save(String password) {
        // The dialog is hidden in both callbacks, so every finished request clears it.
        showLoadingDialog();
        new ChangePasswordRequest(password).sendPost(new HttpRequestListener<BaseEntity<String>>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity<String> data) {
                hideLoadingDialog();
                showToast("修改成功");
                LogUtils.i("Base", "Setting", "editPassword", data.toString());
                ChangePasswordActivity.this.finish();
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                // No toast on failure, so the user only sees the dialog disappear while the screen
                // stays open.
                hideLoadingDialog();
                LogUtils.e("Base", "Setting", "editPassword", message);
            }
        }, String.class);
    }
}
