/*
 * Abstract, layout-only activity that runs one permission request and reports the outcome to its
 * launcher. onCreate reads the permissions from the launch Intent. It then either reports granted
 * at once, asks the subclass to explain through interceptPermissionDescribe, or shows the system
 * dialog. onRequestPermissionsResult and onActivityResult then resolve to granted, denied or
 * cancel, each of which sets a result code and finishes. Subclasses supply the two intercept UIs
 * and move the flow on through the protected intercept callbacks, while isFirstInit and
 * isSaveState decide whether a recreated instance still reports.
 */
package com.lorderel.profyteacher.utils.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.lorderel.profyteacher.R;

/**
 * 检测权限Activity
 * 1.根据指定的权限检测是否有缺少的权限
 * 2.如果有缺少部分权限，请求缺少的部分权限 并 监听是否有权限拒绝事件
 * 3.如果都有权限，处理granted回调
 * 4.如果请求后仍有权限被拒绝，交由权限描述或跳转设置的拦截处理
 * 5.这个 Activity 只是用来申请程序所需权限的一个跳板
 */
public abstract class PermissionSafelyStateProxy extends FragmentActivity {

    public static final int REQUEST_PERMISSION_CODE = 100;

    public static final int REQUEST_SYSTEM_SETTING_CODE = 102;

    public static final int REQUEST_ACTIVITY_PROXY_CODE = 101;

    /**
     * Result codes 201 to 203 are exactly the values PermissionHelper.processPermissionResult
     * switches on.
     */
    public static final int RESULT_CODE_PERMISSION_GRANTED = 201;

    public static final int RESULT_CODE_PERMISSION_DENIED = 202;

    public static final int RESULT_CODE_PERMISSION_CANCEL = 203;

    /**
     * These keys must match the ones PermissionHelper.start writes into the launch Intent.
     */
    public static final String EXTRA_PERMISSION_DESCRIBE_MSG = "extra_permission_describe_msg";

    public static final String EXTRA_GO_SETTING_DESCRIBE_MSG = "extra_go_setting_describe_msg";

    public static final String EXTRA_PERMISSIONS = "extra_permissions";

    public static final String EXTRA_SAVE_STATE = "extra_save_state";

    public static final String EXTRA_USER_DATA = "extra_user_data";

    private ICheck check;

    private boolean isFirstInit;

    private boolean isSaveState;

    /**
     * Subclasses call these from their intercept UIs. agree re-requests every permission in the
     * Intent, not only the missing ones. goSetting hands off to PermissionSettingUtils with
     * REQUEST_SYSTEM_SETTING_CODE so that onActivityResult rechecks on return.
     */
    protected InterceptCallBack intercept = new InterceptCallBack() {
        @Override
        public void agree() {
            check.requestPermission(PermissionSafelyStateProxy.this, REQUEST_PERMISSION_CODE, getPermissions());
        }

        @Override
        public void refuse() {
            denied();
        }

        @Override
        public void goSetting() {
            PermissionSettingUtils.startPermissionSettingsPage(PermissionSafelyStateProxy.this, REQUEST_SYSTEM_SETTING_CODE);
        }

        @Override
        public void dimiss() {
            cancel();
        }
    };

    protected int getLayout() {
        return R.layout.activity_permissions;
    }

    public PermissionSafelyStateProxy() {
        check = new CheckImpl();
        isFirstInit = true;
        isSaveState = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 校验入参合法性
        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            // A launch without EXTRA_PERMISSIONS fails fast here, before any layout is set.
            throw new RuntimeException("permission_system_setting");
        }
        // Activity 作用域只是做权限检测
        setContentView(getLayout());
        // 判断旋转属性，ActivityResult 必须执行，否则无法返回动作
        isFirstInit = savedInstanceState == null;
        //是否保持状态
        isSaveState = getIntent().getBooleanExtra(EXTRA_SAVE_STATE, false);
        // A non-null savedInstanceState means the activity was recreated, for example after
        // rotation. The request starts only on first creation. A recreated instance without the
        // save-state flag finishes without setResult, so the launcher gets the default result
        // code, which matches no proxy code.
        if (isFirstInit) {
            lacksPermissionsAndTryRequest(getPermissions());
        } else {
            //若不是第一次进，不保持状态，则直接finish
            if (!isSaveState) {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An interrupted request delivers empty arrays; that counts as a cancellation.
            if (grantResults.length == 0) {
                cancel();
            } else if (hasAllPermissionsGranted(grantResults)) {
                granted();
            } else {
                // The rationale is checked against the permissions the system reported, and all of
                // them must want one to get the describe intercept. Otherwise the denial is
                // treated as final and the go-to-settings intercept is shown.
                boolean shouldShowRequestPermissionRationale = check.shouldShowRequestPermissionRationale(this, permissions);
                if (shouldShowRequestPermissionRationale) {
                    interceptPermissionDescribe(PermissionSafelyStateProxy.this, getPermissionDescribeMsg());
                } else {
                    interceptGoSetting(PermissionSafelyStateProxy.this, getGoSettingDescribeMsg());
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_SYSTEM_SETTING_CODE){
            // Whatever the settings screen returned, the permissions are checked again: all held
            // gives granted, any still missing gives denied.
            boolean isStillLackPermissions = check.lacksPermissions(this, getPermissions());
            if(!isStillLackPermissions){
                granted();
            }else{
                denied();
            }
        }
    }

    /**
     * 检测并申请权限
     */
    private void lacksPermissionsAndTryRequest(String... permissions) {
        if (check.lacksPermissions(this, permissions)) {
            // Example: for CAMERA and RECORD_AUDIO where only CAMERA wants a rationale, the AND
            // gives false and the system dialog is shown directly.
            boolean shouldShowRequestPermissionRationale = check.shouldShowRequestPermissionRationale(this, permissions);
            if(shouldShowRequestPermissionRationale){
                interceptPermissionDescribe(PermissionSafelyStateProxy.this, getPermissionDescribeMsg());
            }else{
                check.requestPermission(this, REQUEST_PERMISSION_CODE, permissions);
            }
        } else {
            granted();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from granted, denied and cancel, replaces the exit
        // animation with the fade pair.
        overridePendingTransition(R.anim.activity_fade_in,R.anim.activity_fade_out);
    }

    /**
     * 检查请求结果是否通过 true-通过  false-不通过
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // Only an explicit PERMISSION_DENIED fails the check, so an empty array would pass;
            // that is why the caller tests the length first.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取权限描述信息
     */
    private String getPermissionDescribeMsg() {
        return getIntent().getStringExtra(EXTRA_PERMISSION_DESCRIBE_MSG);
    }

    /**
     * 获取跳转系统设置页面描述信息
     */
    private String getGoSettingDescribeMsg() {
        return getIntent().getStringExtra(EXTRA_GO_SETTING_DESCRIBE_MSG);
    }

    /**
     * 获取传入的权限集合
     */
    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    /**
     * 拦截权限申请--权限描述回调
     * @param context
     * @param permissionDescribe
     */
    protected abstract void interceptPermissionDescribe(Context context, String permissionDescribe);

    /**
     * 拦截权限申请--跳转申请设置页面
     * @param context
     * @param goSettingDescribe
     */
    protected abstract void interceptGoSetting(Context context, String goSettingDescribe);

    /**
     * 授予权限
     */
    private void granted() {
        //只有在非旋转状态下才会回调结果
        if (isFirstInit || isSaveState) {
            //包含请求Activity的所有参数
            setResult(RESULT_CODE_PERMISSION_GRANTED, getIntent());
            finish();
        }
    }

    /**
     * 拒绝权限
     */
    private void denied() {
        //只有在非旋转状态下才会回调结果
        if (isFirstInit || isSaveState) {
            //包含请求Activity的所有参数
            setResult(RESULT_CODE_PERMISSION_DENIED, getIntent());
            finish();
        }
    }

    /**
     * 取消申请
     */
    private void cancel() {
        //只有在非旋转状态下才会回调结果
        if (isFirstInit || isSaveState) {
            //包含请求Activity的所有参数
            setResult(RESULT_CODE_PERMISSION_CANCEL, getIntent());
            finish();
        }
    }
}
