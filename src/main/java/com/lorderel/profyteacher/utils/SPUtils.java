/*
 * Static accessors for one private preferences file. Each call fetches the file through the
 * application context, reads with empty or false defaults, and writes with apply. Login data is
 * stored as a JSON string and parsed again on every read, so callers see the latest saved login.
 * The environment flag drives the URL choice in Constants, and the protocol flag gates SDK setup
 * in the Application.
 */
package com.lorderel.profyteacher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.entity.PersonInfo;

/**
 * SharedPreferences 存储工具：登录信息、账号密码、最近学生、协议与流量设置、网络环境。
 */
public class SPUtils {

    /**
     * Renaming the file or any key makes previously saved values unreachable.
     */
    private static final String SP_NAME = "lorderel_teacher";

    private static final String KEY_PERSON_INFO = "personInfo";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_LAST_STUDENT_ID = "lastStudentId";
    private static final String KEY_LAST_STUDENT_NAME = "lastStudentName";
    private static final String KEY_AGREED_PROTOCOL = "agreedProtocol";
    private static final String KEY_CAN_4G_PLAY = "can4GPlay";
    private static final String KEY_TEST_ENVIRONMENT = "testEnvironment";

    private SPUtils() {
    }

    /**
     * Needs the Application context, so none of these methods can run before onCreate.
     */
    private static SharedPreferences getSp() {
        return LorderelApplication.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 读取登录信息。每次都从存储的JSON重新解析，没有存储时返回一个空的PersonInfo（accessToken为空串）。
     */
    public static PersonInfo getPersonInfo() {
        String json = getSp().getString(KEY_PERSON_INFO, "");
        // Blank or whitespace-only JSON counts as logged out.
        if (TextUtils.isEmpty(json) || json.trim().isEmpty()) {
            return new PersonInfo();
        }
        // Parsed on every call, so each caller gets its own object and edits to it are not saved.
        PersonInfo info = JSON.parseObject(json, PersonInfo.class);
        // A JSON literal null parses to null, which also falls back to an empty object.
        return info == null ? new PersonInfo() : info;
    }

    /**
     * 保存登录信息（PersonInfo的JSON），传空串即清除登录状态。
     */
    public static void savePersonInfo(String json) {
        // apply writes to disk in the background, but the in-memory copy updates at once, so an
        // immediate getPersonInfo sees the new value.
        getSp().edit().putString(KEY_PERSON_INFO, json).apply();
    }

    public static String getAccount() {
        // Empty string when nothing is stored.
        return getSp().getString(KEY_ACCOUNT, "");
    }

    public static String getPassword() {
        return getSp().getString(KEY_PASSWORD, "");
    }

    /**
     * 保存一键登录预登录得到的手机号（掩码）
     */
    public static void saveNumber(String number) {
        getSp().edit().putString(KEY_NUMBER, number).apply();
    }

    /**
     * 最近一次排课的学生id，没有时为空串
     */
    public static String getLastStudentId() {
        return getSp().getString(KEY_LAST_STUDENT_ID, "");
    }

    public static void saveLastStudentId(String studentId) {
        getSp().edit().putString(KEY_LAST_STUDENT_ID, studentId).apply();
    }

    /**
     * 最近一次排课的学生名字，没有时为空串
     */
    public static String getLastStudentName() {
        return getSp().getString(KEY_LAST_STUDENT_NAME, "");
    }

    public static void saveLastStudentName(String studentName) {
        getSp().edit().putString(KEY_LAST_STUDENT_NAME, studentName).apply();
    }

    /**
     * 是否已同意用户协议与隐私政策
     */
    public static boolean isAgreedProtocol() {
        return getSp().getBoolean(KEY_AGREED_PROTOCOL, false);
    }

    /**
     * Only ever stores true; nothing here withdraws the agreement.
     */
    public static void setAgreedProtocol() {
        getSp().edit().putBoolean(KEY_AGREED_PROTOCOL, true).apply();
    }

    /**
     * 是否允许使用移动网络（4G）上课
     */
    public static boolean isCan4GPlay() {
        // Defaults to false, so mobile data is refused until the user enables it.
        return getSp().getBoolean(KEY_CAN_4G_PLAY, false);
    }

    public static void setCan4GPlay(boolean can4GPlay) {
        getSp().edit().putBoolean(KEY_CAN_4G_PLAY, can4GPlay).apply();
    }

    /**
     * 当前是否为测试环境，Constants据此选择服务器地址
     */
    public static boolean isTestEnvironment() {
        return getSp().getBoolean(KEY_TEST_ENVIRONMENT, false);
    }

    /**
     * 切换网络环境：正式环境与测试环境互换
     */
    public static void changeNetWorkEnvironment() {
        // Reads the current flag and writes its negation, so two calls restore the original
        // environment; the URLs change on the next Constants call.
        getSp().edit().putBoolean(KEY_TEST_ENVIRONMENT, !isTestEnvironment()).apply();
    }
}
