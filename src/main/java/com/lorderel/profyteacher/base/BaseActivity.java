/*
 * Abstract base for the app's activities. onCreate runs a fixed startup sequence of subclass
 * hooks. The class adds shared helpers for toasts, string lookup, status-bar padding, an optional
 * error view and a blocking loading dialog. Subclasses supply the layout id and their variable
 * setup. initView locates the error view, and the show and hide error methods then toggle it. The
 * loading dialog is built on first show, reused for the rest of the activity's life, and released
 * in onDestroy.
 */
package com.lorderel.profyteacher.base;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.view.dialog.GravityDialog;

/**
 * 基类的Activity
 */

public abstract class BaseActivity extends AppCompatActivity {

    protected static final String TAG = "BaseActivity";
    /**
     * 网络错误View
     */
    protected View mErrorView;

    /**
     * 统一的等待加载提示框
     */
    private Dialog mLoadingDialog = null;

    /**
     * 加载提示框图标的旋转动画
     */
    private ObjectAnimator mLoadingAnimator = null;

    /**
     * Assigned in the constructor, so it already points at this activity before onCreate and
     * inside subclass field initializers.
     */
    protected Context mContext;

    public BaseActivity(){
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever a subclass does here comes ahead of the
        // framework's own creation work and before any content view exists.
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, because initView and its overrides look up
        // children with findViewById.
        setContentView(setContentViewId());
        // The hooks run in a fixed order: variables, then views, then data. Code in loadData can
        // therefore rely on fields and views that the earlier two hooks prepared.
        initVariables();
        initView();
        loadData();
    }

    /**
     * onCreate方法之前执行
     */
    public void beforeOnCreate(){}

    /**
     * 初始化变量
     */
    public abstract void initVariables();

    /**
     * 初始化控件
     */
    public void initView(){
        // A layout with no error_view leaves this null, and every error-view helper below then
        // does nothing.
        mErrorView = findViewById(R.id.error_view);
    }

    /**
     * 加载数据
     */
    public void loadData(){}

    /**
     * 设置contentView的id
     */
    @LayoutRes
    public abstract int setContentViewId();

    /**
     * 短时间Toast
     * @param msg
     */
    public void showToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间Toast
     * @param msg
     */
    public void showLongToast(String msg){
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取string的text
     * @param resId
     * @return
     */
    public String getStringText(@StringRes int resId){
        return mContext.getString(resId);
    }

    /**
     * 获取状态栏高度
     * @return
     */
    public int getStatusBarHeight(){
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such dimension exists, so the method then reports a
        // height of 0.
        if (resourceId > 0){// 根据资源ID获取响应的尺寸值
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 设置Activity顶部状态栏预留位置
     * @param color
     * @param isWhiteStatusText
     */
    public void setTopPadding(int color, boolean isWhiteStatusText){
        ViewGroup contentRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        // The content root gets top padding equal to the status bar height and bottom padding from
        // ScreenUtils.getNavigationBarHeightIfRoom. Layouts therefore draw between the two system
        // bars.
        contentRootView.setPadding(0, getStatusBarHeight(), 0, ScreenUtils.getNavigationBarHeightIfRoom(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// 版本号不小于 21 则表示为 Android 5.0 及以上的版本
            getWindow().setStatusBarColor(color);
        }
        if (!isWhiteStatusText) {// 设置状态栏图标和文字黑色
            // setSystemUiVisibility replaces all flags with the single value given. Passing
            // SYSTEM_UI_FLAG_VISIBLE in the other branch clears the light-status-bar flag again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {// 设置状态栏图标和文字白色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 显示网络出错页
     * @param stringRes
     */
    public void showErrorView(int stringRes){
        // Acts only while the view is not yet visible. A second call while it is showing keeps the
        // first hint text.
        if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE){
            ((TextView)mErrorView.findViewById(R.id.error_view_hint_tv)).setText(stringRes);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 显示网络出错页
     * @param stringRes
     */
    public void showErrorView(int stringRes, int imageRes){
        if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE){
            ((TextView)mErrorView.findViewById(R.id.error_view_hint_tv)).setText(stringRes);
            ((ImageView)mErrorView.findViewById(R.id.error_view_image_iv)).setImageResource(imageRes);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏错误视图，显示正常内容
     */
    public void hideErrorView(){
        // Both null and already-gone views are skipped, so calling this repeatedly is harmless.
        if (mErrorView != null && mErrorView.getVisibility() != View.GONE){
            mErrorView.setVisibility(View.GONE);
        }
    }


    /**
     * 显示请求数据前的加载状态
     */
    public void showLoadingDialog(){
        // The dialog and its animator are built once and reused. The animator starts here and
        // keeps running, even while the dialog is hidden, until onDestroy cancels it.
        if (mLoadingDialog == null){
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_loading_layout, null);
            ImageView loadingIconIv = view.findViewById(R.id.loading_icon_iv);
            ObjectAnimator animator = ObjectAnimator.ofFloat(loadingIconIv, "rotation", 0, 360);
            animator.setDuration(1500);
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.RESTART);
            animator.start();
            mLoadingAnimator = animator;
            // The dialog fills the screen and is neither cancelable nor closed by outside touches.
            // Only hideLoadingDialog or onDestroy remove it.
            mLoadingDialog = new GravityDialog.BaseBuilder<>()
                    .dialogView(view)
                    .layoutWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .layoutHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .gravity(Gravity.CENTER)
                    .cancelable(false)
                    .cancelOnTouchOutside(false)
                    .build(this);
        }
        // show is called on every request, including when the dialog is already on screen.
        mLoadingDialog.show();
    }

    /**
     * 隐藏请求数据前的加载状态
     */
    public void hideLoadingDialog(){
        // Once the activity is finishing this does nothing; onDestroy then dismisses a dialog that
        // is still showing.
        if (!this.isFinishing() && mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading animator repeats forever and the dialog's window belongs to this activity,
        // so both are released with it.
        if (mLoadingDialog != null) {
            // mLoadingAnimator is assigned together with mLoadingDialog, so checking the dialog
            // for null also covers the animator.
            mLoadingAnimator.cancel();
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }

}
