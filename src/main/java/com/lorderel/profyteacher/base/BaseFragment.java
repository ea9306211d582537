/*
 * Base fragment that mirrors BaseActivity. It inflates the layout given by setContentViewId, and
 * once the view exists it runs initVariables, initView and loadData in that order. It keeps the
 * same optional error view with show and hide helpers. Loading-dialog calls are forwarded to the
 * host activity, so every fragment in a BaseActivity shares that activity's single dialog.
 */
package com.lorderel.profyteacher.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.lorderel.profyteacher.R;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment{

    /**
     * 网络错误View
     */
    protected View mErrorView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes are not turned into
        // LayoutParams at this point.
        return inflater.inflate(setContentViewId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These hooks run here rather than in onCreateView, so initView receives the
        // already-inflated view to search.
        initVariables();
        initView(view);
        loadData();
    }

    /**
     * 初始化变量
     */
    public abstract void initVariables();

    /**
     * 初始化控件
     */
    public void initView(View view){
        // Searched inside the fragment's own view. It stays null when the layout has no
        // error_view.
        mErrorView = view.findViewById(R.id.error_view);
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

    public void showToast(String msg){
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示网络出错
     */
    public void showErrorView(int stringRes){
        // Only a hidden error view is updated. While it is visible, the earlier hint text stays.
        if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE){
            ((TextView)mErrorView.findViewById(R.id.error_view_hint_tv)).setText(stringRes);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 显示网络出错
     */
    public void showErrorView(int stringRes, int imageRes){
        if (mErrorView != null && mErrorView.getVisibility() != View.VISIBLE){
            ((TextView)mErrorView.findViewById(R.id.error_view_hint_tv)).setText(stringRes);
            ((ImageView)mErrorView.findViewById(R.id.error_view_image_iv)).setImageResource(imageRes);
            mErrorView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * 隐藏出错提示页
     */
    public void hideErrorView(){
        if (mErrorView != null && mErrorView.getVisibility() != View.GONE){
            mErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * 统一调用Activity的Loading状态
     */
    public void showLoadingDialog(){
        // The host activity must be a BaseActivity, or the cast fails. The null check skips the
        // call when the fragment is not attached.
        if (getActivity() != null){
            ((BaseActivity)getActivity()).showLoadingDialog();
        }
    }

    /**
     * 统一调用Activity的Loading状态
     */
    public void hideLoadingDialog(){
        // Hiding goes through BaseActivity.hideLoadingDialog, so it does nothing once the host
        // activity is finishing.
        if (getActivity() != null){
            ((BaseActivity)getActivity()).hideLoadingDialog();
        }
    }

}
