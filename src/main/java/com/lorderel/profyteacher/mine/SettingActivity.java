/*
 * Builds the settings screen: a switch stores the 4G-playback preference through SPUtils, and rows
 * open text pages, show the app version, request account cancellation or open
 * ChangePasswordActivity. One onClick dispatches by view id for all rows and the logout button.
 * Logout replaces the saved person info, opens SplashActivity with true and finishes, while
 * account cancellation only sends a request and reports the reply.
 */
package com.lorderel.profyteacher.mine;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.AccountCancellationRequest;
import com.lorderel.profyteacher.utils.AppUtils;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

/**
 * 功能: 我的设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleTv;
    private ImageView backIv;

    /**
     * Its checked state mirrors SPUtils.isCan4GPlay and writes back on every change.
     */
    private Switch mNetSwitch;

    private View mAgreementView;
    private View mPolicyView;
    private View mVersionView;
    private View mAccountCancelView;
    private View mChangePasswordView;

    private Button logoutBt;

    @Override
    public void initVariables() {
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        initTitleView();

        mNetSwitch = findViewById(R.id.setting_switch);
        mAgreementView = findViewById(R.id.setting_agreement_rl);
        mPolicyView = findViewById(R.id.setting_policy_rl);
        mVersionView = findViewById(R.id.setting_version_rl);
        mAccountCancelView = findViewById(R.id.setting_account_cancel_rl);
        mChangePasswordView = findViewById(R.id.setting_change_password_rl);
        logoutBt = findViewById(R.id.setting_logout_bt);
        logoutBt.setOnClickListener(this);
        ViewUtils.setOnClickMode(logoutBt, 17);

        // The listener is attached before setChecked, so if the stored value differs from the
        // switch's start state, the listener writes the same stored value back to SPUtils.
        mNetSwitch.setOnCheckedChangeListener(new CompoundButton
                .OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SPUtils.setCan4GPlay(isChecked);
            }
        });
        mNetSwitch.setChecked(SPUtils.isCan4GPlay());

        mAgreementView.setOnClickListener(this);
        mPolicyView.setOnClickListener(this);
        mVersionView.setOnClickListener(this);
        mAccountCancelView.setOnClickListener(this);
        mChangePasswordView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_agreement_rl:
                TextActivity.start(mContext, 1);
                break;
            case R.id.setting_policy_rl:
                TextActivity.start(mContext, 2);
                break;
            case R.id.setting_version_rl:
                // The version comes from AppUtils and is only shown as a toast.
                showToast(AppUtils.getAppVersionCode(mContext));
                break;
            case R.id.setting_logout_bt:
                // Person info is replaced before SplashActivity starts, so the next screen reads
                // the updated storage.
                SPUtils.savePersonInfo("");
                SplashActivity.start(mContext, true);
                LogUtils.i("Base", "Logout", "退出登录");
                finish();
                break;
            case R.id.setting_account_cancel_rl:
                // Cancellation only sends the request: local person info is kept and the screen
                // stays open, and on error the dialog simply closes without a message.
                showLoadingDialog();
                new AccountCancellationRequest().sendPost(new HttpRequestListener<BaseEntity<String>>() {
                    @Override
                    public void onHttpSuccessResponse(BaseEntity<String> data) {
                        hideLoadingDialog();
                        ToastUtils.makeShortToast("已申请，7-14个工作日内会完成注销工作");
                    }

                    @Override
                    public void onHttpErrorResponse(int code, String message) {
                        hideLoadingDialog();
                    }
                },String.class);
                break;
            case R.id.setting_change_password_rl:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the white top padding, the black title text and a back icon that finishes the activity.
     */
    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);

        titleTv = findViewById(R.id.title_tv);
        backIv = findViewById(R.id.title_back_iv);

        titleTv.setText(getResources().getString(R.string.setting));
        titleTv.setTextColor(mContext.getResources().getColor(R.color.main_black));
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
