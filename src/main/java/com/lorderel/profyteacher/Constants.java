/*
 * Resolves the old-project and new-project server base URLs from string resources. Every call
 * picks the test or the production resource from the environment flag stored by SPUtils.
 */
package com.lorderel.profyteacher;

import com.lorderel.profyteacher.utils.SPUtils;

/**
 * 服务器地址。地址随App一起发布在字符串资源中（res/values/config.xml），
 * SPUtils 中的测试环境开关打开时用测试地址。地址末尾不带 "/"。
 */
public class Constants {

    private Constants() {
    }

    /**
     * 老项目接口地址
     */
    public static String getCurrentBaseUrl() {
        // Goes through the static Application context, so it throws if called before the
        // Application has run onCreate.
        return LorderelApplication.getApplication().getString(
                SPUtils.isTestEnvironment() ? R.string.test_base_url : R.string.base_url);
    }

    /**
     * 新项目接口地址
     */
    public static String getCurrentNewBaseUrl() {
        return LorderelApplication.getApplication().getString(
                SPUtils.isTestEnvironment() ? R.string.test_new_base_url : R.string.new_base_url);
    }
}
