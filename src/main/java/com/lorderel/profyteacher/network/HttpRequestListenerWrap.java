/*
 * Turns a Retrofit response into HttpRequestListener calls for replies wrapped in a BaseEntity
 * envelope, in the same order of checks as the BaseNewEntity wrapper. It differs in four ways: the
 * re-login code is -4, the server text comes from getMsg, a rows list can be converted as well as
 * data, and the listener receives the whole envelope rather than just its payload. Toasts raised
 * in onResponse and onFailure obey mIsToastShow. In release builds, exceptions thrown by the
 * listener are caught and logged.
 */
package com.lorderel.profyteacher.network;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.login.SplashActivity;
import com.lorderel.profyteacher.utils.AppUtils;
import com.lorderel.profyteacher.utils.ResourcesUtils;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.log.LogConstant;
import com.lorderel.profyteacher.utils.log.LogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 *请求回调封装
 */
public class HttpRequestListenerWrap<T> implements Callback {
    public static final String TAG = "HttpRequestListenerWrap";

    private HttpRequestListener mHttpRequestListener;
    /**
     * Used both as the type of the single data object and as the element type when rows is parsed
     * again into a list.
     */
    private Class<T> mValueType;
    //某些请求不用提示框
    private boolean mIsToastShow = true;

    /**
     * 构造器
     * @param httpRequestListener : 请求回调
     * @param valueType : 格式化Class类型，如果没有用到data，可以不传（这时泛型T可能是String）
     */
    public HttpRequestListenerWrap(HttpRequestListener httpRequestListener, Class<T> valueType) {
        mHttpRequestListener = httpRequestListener;
        mValueType = valueType;
    }

    /**
     * Pass false to suppress this wrapper's own toasts; the listener still runs, and the
     * release-build toast for a crashing listener is shown regardless.
     */
    public HttpRequestListenerWrap(HttpRequestListener httpRequestListener, Class<T> valueType, boolean isToastShow) {
        mHttpRequestListener = httpRequestListener;
        mValueType = valueType;
        mIsToastShow = isToastShow;
    }

    private void makeShortToast(String message) {
        if (mIsToastShow) {
            ToastUtils.makeShortToast(message);
        }
    }

    private void makeLongToast(String message) {
        if (mIsToastShow) {
            ToastUtils.makeLongToast(message);
        }
    }

    private void makeShortToast(int messageId) {
        if (mIsToastShow) {
            ToastUtils.makeShortToast(messageId);
        }
    }


    /**
     * Takes Object because the whole BaseEntity is passed on, not a value of type T. Debug builds
     * let listener exceptions propagate; release builds catch, toast and log them.
     */
    private void onHttpSuccessResponse(Object response) {
        if (AppUtils.APP_DBG) {
            mHttpRequestListener.onHttpSuccessResponse(response);
        } else {
            try {
                mHttpRequestListener.onHttpSuccessResponse(response);
            } catch (Exception e) {
                ToastUtils.makeShortToast(R.string.activity_onResult_error);
                LogUtils.e("Base", "request", "请求成功崩溃:" + LogConstant.covertStackTraceToString(e));
            }
        }
    }

    private void onHttpErrorResponse(int error, String errorMsg) {
        // Logged before dispatch for every error path: -1 empty body, -2 unparsable body, -3
        // transport failure, server codes and HTTP status codes.
        LogUtils.e("Base", "request", "errorMsg:" + error + " " + errorMsg);
        if (AppUtils.APP_DBG) {
            mHttpRequestListener.onHttpErrorResponse(error, errorMsg);
        } else {
            try {
                mHttpRequestListener.onHttpErrorResponse(error, errorMsg);
            } catch (Exception e) {
                ToastUtils.makeShortToast(R.string.activity_onResult_error);
                LogUtils.e("Base", "request", "请求失败崩溃:" + LogConstant.covertStackTraceToString(e));
            }
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (isSuccess(response.code())) {
            // A missing or empty body under a 2xx status is error -1, and parsing is skipped.
            if (response.body() == null || TextUtils.isEmpty(response.body().toString())) {
                Log.e(TAG, "数据为空");
                makeShortToast(R.string.data_error);
                onHttpErrorResponse(-1, "数据为空");

                return;
            }

            String bodyStr = response.body().toString();
            BaseEntity respResult = null;

            Log.d("所有返回参：", bodyStr);
            try {
                //将返回的字符串解析为实体对象
                respResult = JSON.parseObject(bodyStr, BaseEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the swallowed JSONException left respResult null. This is reported as
            // -2, with the raw body text appended.
            if (respResult == null) {
                Log.e(TAG, "请求失败");
                makeShortToast(R.string.data_trans_exception);
                onHttpErrorResponse(-2, "数据转换异常：" + response.body().toString());
                return;
            }


            if (!respResult.isSuccess()) {//网络请求正常，但服务器返回为失败
                Log.e(TAG, "isSerResult返回false");
                // Server code -4 clears the saved person info and restarts at SplashActivity. The
                // listener gets the error before the session is cleared.
                if (respResult.getCode() == -4) {//被其它端登录取代
                    onHttpErrorResponse(respResult.getCode(), "用户被踢出");
                    SPUtils.savePersonInfo("");
                    makeLongToast("你已在其他端登录，请重新登录");
                    SplashActivity.start(LorderelApplication.getApplication(), true);
                } else {
                    // Other failed results show getMsg as a toast and forward the server's code
                    // and text unchanged.
                    makeShortToast(respResult.getMsg());
                    onHttpErrorResponse(respResult.getCode(), respResult.getMsg());
                }
                return;
            }
            try {

                // When data is non-null, rows is left as it is even if present; rows is converted
                // only when data is null. rows is serialised back to JSON text and parsed into a
                // List of mValueType, so an array of two objects becomes two T instances.
                if (respResult.getData() != null) {
                    respResult.setData(JSON.parseObject(respResult.getData().toString(), mValueType));
                } else if (respResult.getRows() != null) {
                    respResult.setRows(JSON.parseArray(JSON.toJSONString(respResult.getRows()), mValueType));
                }

            } catch (Exception e) {
                //解析失败时保留原始data/rows
            }

            // The whole envelope goes to the listener, which reads data or rows itself. If the
            // second parse failed, those fields still hold their untyped values.
            onHttpSuccessResponse(respResult);
        } else {

            // A non-2xx status appears in the toast and becomes the error code. The listener's
            // message is the fixed prefix without the number.
            makeShortToast("服务器连接失败：" + response.code());
            Log.e(TAG, "服务器连接失败：" + response.code());
            onHttpErrorResponse(response.code(), "服务器连接失败：");
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable) {
        // The toast uses getMessage and the listener gets getLocalizedMessage. They are the same
        // unless the throwable overrides the localized form.
        makeShortToast(ResourcesUtils.getString(R.string.net_error) + ":" + throwable.getMessage());
        onHttpErrorResponse(-3, throwable.getLocalizedMessage());
    }

    //判断请求是否成功
    private boolean isSuccess(int code) {
        // Only 200 to 299 counts as success. For example, 201 passes, while 302 or 500 take the
        // server-failure branch.
        if (code >= 200 && code < 300) {
            return true;
        }
        return false;
    }
}
