/*
 * Static screen: it only supplies its layout to BaseActivity and initialises nothing of its own.
 */
package com.lorderel.profyteacher.login;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;

/**
 * 导出管理页：微信请求类型 4 时由 WXPayEntryActivity 打开
 */
public class ExportManageActivity extends BaseActivity {

    @Override
    public void initVariables() {
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_export_manage;
    }
}
