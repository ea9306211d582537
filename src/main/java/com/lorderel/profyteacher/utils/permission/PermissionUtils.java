/*
 * Process-wide singleton around the AndPermission library. checkPermission asks AndPermission
 * whether the given permissions are held. The two apply methods request permissions under a fresh
 * request code and deliver the outcome to a PermissionResult. When everything is already held,
 * both apply methods answer synchronously with the full requested list; otherwise they answer
 * later from AndPermission's callback. The Deeply variant also re-verifies reported grants and,
 * for permanent denials, offers a dialog leading to the system settings.
 */
package com.lorderel.profyteacher.utils.permission;

import android.content.Context;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.SettingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 描述:权限申请工具类
 */

public class PermissionUtils {
    private static PermissionUtils instance;
    private static Lock mLock = new ReentrantLock();

    private AtomicInteger mRequestCode = new AtomicInteger();

    private PermissionUtils() {
    }

    /**
     * Created lazily: the null check is repeated after taking the lock so a thread that waited on
     * it does not build a second instance.
     */
    public static PermissionUtils get() {
        if (null == instance) {
            mLock.lock();
            if (null == instance) {
                instance = new PermissionUtils();
            }
            mLock.unlock();
        }
        return instance;
    }

    public boolean checkPermission(Context context, String... permissions) {
        return AndPermission.hasPermission(context, permissions);
    }

    public boolean checkPermission(Context context, List<String> permissions) {
        return AndPermission.hasPermission(context, permissions);
    }

    public void applyPermission(final Context context, PermissionResult permissionResult, String... permissions) {
        // The counter starts at 0 and is consumed even on the fast path, so the first call uses 0
        // and the next uses 1 whether or not either reached AndPermission.
        final int code = mRequestCode.getAndIncrement();
        // When the permissions are already held, onGranted gets the full requested list
        // synchronously and no request is started.
        if (checkPermission(context, permissions)) {
            ArrayList<String> objects = new ArrayList<>(Arrays.asList(permissions));
            permissionResult.onGranted(objects);
            return;
        }
        AndPermission
                .with(context)
                .permission(permissions)
                .requestCode(code)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        if (null != permissionResult) {
                            permissionResult.onGranted(grantPermissions);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        if (null != permissionResult) {
                            permissionResult.onDenied(deniedPermissions);
                        }
                    }
                })
                .start();
    }

    /**
     * title and message are used only for the settings dialog; the request flow otherwise mirrors
     * applyPermission.
     */
    public void applyPermissionDeeply(final String title, final String message, final Context context, final PermissionResult permissionResult, String... permissions) {
        final int code = mRequestCode.getAndIncrement();
        if (checkPermission(context, permissions)) {
            permissionResult.onGranted(new ArrayList<>(Arrays.asList(permissions)));
            return;
        }
        AndPermission
                .with(context)
                .permission(permissions)
                .requestCode(code)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        // Reported grants are verified again, and if they are not actually held
                        // the whole list goes to onFailed, so the caller sees a denial and may get
                        // the settings dialog.
                        if(!AndPermission.hasPermission(context, grantPermissions)){
                            onFailed(requestCode,grantPermissions);
                        }else {
                            if (null != permissionResult) {
                                permissionResult.onGranted(grantPermissions);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // The denial is reported first, so the callback runs before, and
                        // independently of, any dialog.
                        if (null != permissionResult) {
                            permissionResult.onDenied(deniedPermissions);
                        }

                        // Build custom setting dialog.
                        // 自定义对话框。
                        final SettingService settingHandle = AndPermission.defineSettingDialog(context);
                        // Check if user has denied the permission and checked never show again.
                        // 判断用户是否拒绝了该权限并勾选了不再提示。
                        boolean hasPermissionDeniedForever = AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions);
                        // The dialog appears only when AndPermission reports a never-ask-again
                        // denial among the denied permissions. It shows the caller's title and
                        // message, with buttons labelled from common_setting and common_cancel.
                        if (hasPermissionDeniedForever == true) {
                            CommonAlertDialog mDialog = new CommonAlertDialog.Builder(context).setTitle(title).
                                    setMessage(message).setPositiveButton(context.getString(R.string.common_setting), new CommonAlertDialog.ClickListener() {
                                @Override
                                public void onClick() {
                                    // The settings dialog is displayed to user.
                                    // The action will be triggered automatically when user authorize it or cancel.
                                    // 显示设置对话框给用户。
                                    // 当用户授权或取消时，该操作将被自动触发。
                                    settingHandle.execute();
                                }
                            }).setNegativeButton(context.getString(R.string.common_cancel), new CommonAlertDialog.ClickListener() {
                                @Override
                                public void onClick() {
                                    // The settings dialog is closed.
                                    // The action will be triggered automatically.
                                    // 设置对话框被关闭了。
                                    // 动作将被自动触发。
                                    settingHandle.cancel();
                                }
                            }).build();
                            mDialog.show();
                        }
                    }
                })
                .start();
    }


    /**
     * onGranted receives the granted list and onDenied the denied list as AndPermission reports
     * them, or the full requested list on the fast path.
     */
    public interface PermissionResult {
        void onGranted(List<String> grantPermissions);

        void onDenied(List<String> deniedPermissions);
    }

    /**
     * 获取对应权限名字
     *
     * @param permissions
     * @return
     */
    private String getMessageByPermission(String... permissions){
        StringBuilder message = new StringBuilder();
        message.append("需要申请");
        // isSkip records that the first name has been written, so the separator goes only between
        // names: (A, B) gives 需要申请A、B权限, and no names gives 需要申请权限.
        boolean isSkip = false;
        for (String permission: permissions) {
            if(isSkip){
                message.append("、");
            }else{
                isSkip = true;
            }
            message.append(permission);
        }
        message.append("权限");
        return message.toString();

    }
}
