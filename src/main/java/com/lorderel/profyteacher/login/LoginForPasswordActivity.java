/*
 * Runs account-and-password login. initView prefills both fields from SPUtils, and a login tap
 * trims and validates the input and checks the agreement checkbox. If needed, it shows the
 * protocol dialog before login posts the request. On success the person info is saved, the typed
 * account becomes the crash-report user id and MainActivity replaces this screen. A link switches
 * to the code login screen.
 */
package com.lorderel.profyteacher.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.RetrofitUtils;
import com.lorderel.profyteacher.network.request.LoginForPasswordRequest;
import com.lorderel.profyteacher.utils.AppUtils;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;
import com.lorderel.profyteacher.view.dialog.ProtocolDialog;
import com.tencent.bugly.crashreport.CrashReport;

public class LoginForPasswordActivity extends BaseActivity implements View.OnClickListener{

    private View loginView;
    private EditText userNameEt,passwordEt;
    private CheckBox checkBox;
    /**
     * The values login sends; prefilled from storage in initView and overwritten with trimmed
     * field text on each login tap.
     */
    private String userName = "";
    private String password = "";

    /**
     * NEW_TASK plus CLEAR_TASK clears the existing task, so this screen becomes its only activity
     * and can be started from a non-activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginForPasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_login_password;
    }

    @Override
    public void initVariables() {
    }

    @Override
    public void initView() {
        setTopPadding(mContext.getResources().getColor(R.color.white),false);
        userNameEt = findViewById(R.id.phone_et);
        passwordEt = findViewById(R.id.password_et);
        checkBox = findViewById(R.id.agree_cb);
        loginView = findViewById(R.id.login_password_login_tv);

        loginView.setOnClickListener(this);
        findViewById(R.id.protocol_1).setOnClickListener(this);
        findViewById(R.id.protocol_2).setOnClickListener(this);
        findViewById(R.id.login_hint_tv).setOnClickListener(this);
        findViewById(R.id.login_password_change_tv).setOnClickListener(this);

        userName = SPUtils.getAccount();
        password = SPUtils.getPassword();
        // Fields stay empty when nothing is stored.
        if(!TextUtils.isEmpty(userName)){
            userNameEt.setText(userName);
        }
        if(!TextUtils.isEmpty(password)){
            passwordEt.setText(password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.protocol_1:
                TextActivity.start(mContext,1);
                break;
            case R.id.protocol_2:
                TextActivity.start(mContext,2);
                break;
            case R.id.login_password_login_tv:
                // Both values are trimmed, so an all-space entry counts as empty below.
                userName = userNameEt.getText().toString().trim();
                password = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    showToast("\u8bf7\u8f93\u5165\u8d26\u53f7");
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    showToast("\u8bf7\u8f93\u5165\u5bc6\u7801");
                    return;
                }

                if (!checkBox.isChecked()) {
                    showToast("\u8bf7\u52fe\u9009\u534f\u8bae");
                    return;
                }

                // Both dialog choices log in; only agreeing stores the flag, so a cancel brings
                // the dialog back next time.
                if (!SPUtils.isAgreedProtocol()) {
                    ProtocolDialog protocolDialog = new ProtocolDialog(mContext, new ProtocolDialog.ProtocolClickListener() {
                        @Override
                        public void onAgreedClick() {
                            SPUtils.setAgreedProtocol();
                            login();
                        }
                        @Override
                        public void onCancelClick() {
                            login();
                        }
                    });
                    protocolDialog.show();
                } else {
                    login();
                }
                break;
            case R.id.login_password_change_tv:
                startActivity(new Intent(this,LoginForCodeActivity.class));
                // Finishing stops the two login screens from piling up.
                finish();
                break;
            case R.id.login_hint_tv:
                // Has an effect only in debug builds.
                if (AppUtils.APP_DBG) {
                    //切换网络环境
                    SPUtils.changeNetWorkEnvironment();
                    RetrofitUtils.clear();
                }
                break;
        }
    }

    /**
     * Sends the userName and password captured at the click, not the current field text, so edits
     * made while the protocol dialog is open are ignored.
     */
    private void login() {
        showLoadingDialog();
        LoginForPasswordRequest request = new LoginForPasswordRequest(userName, password);
        request.sendPost(new HttpRequestListener<BaseEntity<PersonInfo>>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity<PersonInfo> entity) {
                hideLoadingDialog();
                PersonInfo personInfo = entity.getData();
                // Uses the typed account rather than any value from the response.
                CrashReport.setUserId(userName);
                SPUtils.savePersonInfo(personInfo.toString());
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
                LogUtils.i("Base","LoginForPassword","request",entity.toString());
            }
            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
                LogUtils.e("Base","LoginForPassword","request",errorMsg + ":" + errorCode);
            }
        }, PersonInfo.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
