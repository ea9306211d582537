/*
 * Application subclass that publishes itself as a static context for the utility classes and owns
 * the shared FlutterEngineGroup. At launch it starts the one-tap login SDK only when the protocol
 * flag is already stored. Bugly stays off until initBugly is called explicitly.
 */
package com.lorderel.profyteacher;

import android.app.Application;
import android.content.Context;

import com.g.gysdk.GYManager;
import com.lorderel.profyteacher.utils.SPUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.engine.FlutterEngineGroup;

/**
 * App的Application
 */
public class LorderelApplication extends Application {

    /**
     * Assigned in onCreate; getApplication returns null before then, and every SPUtils and
     * ResourcesUtils read depends on it.
     */
    private static LorderelApplication mApplication;

    /**
     * 所有FlutterEngine都由这个EngineGroup创建（见FlutterEngineManager）
     */
    public FlutterEngineGroup mEngineGroup;

    /**
     * 全局的Application context，onCreate之后可用
     */
    public static Context getApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        // Created once per process, so engines spawned from this group share its resources.
        mEngineGroup = new FlutterEngineGroup(this);
        // 已同意协议的用户，启动时就初始化一键登录SDK：退出登录回到启动页时直接预登录，不再初始化。
        // 首次同意协议时由启动页初始化。
        if (SPUtils.isAgreedProtocol()) {
            initELogin();
        }
    }

    /**
     * 初始化一键登录SDK，结果由GYReceiver收到
     */
    public void initELogin() {
        GYManager.getInstance().init(this);
    }

    /**
     * 初始化Bugly崩溃上报，须在用户同意协议之后调用
     *
     * @param isDebug 是否打开Bugly的调试日志
     */
    public void initBugly(boolean isDebug) {
        CrashReport.initCrashReport(this, getString(R.string.bugly_app_id), isDebug);
    }
}
