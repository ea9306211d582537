/*
 * Turns a Retrofit response into HttpRequestListener calls for replies wrapped in a BaseNewEntity
 * envelope. onResponse checks the HTTP status and parses the body text into BaseNewEntity. A
 * failed server result becomes an error, with a forced re-login for code -1. Otherwise the data
 * field is parsed again into the requested type, and only that data is passed on. Toasts raised in
 * onResponse and onFailure obey mIsToastShow. In release builds, exceptions thrown by the listener
 * are caught and turned into a toast and a log entry.
 */
package com.lorderel.profyteacher.network;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.BaseNewEntity;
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
 *接口回调处理，只处理新项目请求回调
 */
public class HttpRequestListenerNewWrap<T> implements Callback {
    public static final String TAG = "HttpRequestListenerNewWrap";

    private HttpRequestListener mHttpRequestListener;
    /**
     * Target class for the second parse of the data field; if the data cannot be converted to it,
     * the listener gets the untyped value from the first parse instead.
     */
    private Class<T> mValueType;
    //某些请求不用提示框
    private boolean mIsToastShow = true;

    /**
     * 构造器
     * @param httpRequestListener : 请求回调
     * @param valueType : 格式化Class类型，如果没有用到data，可以不传（这时泛型T可能是String）
     */
    public HttpRequestListenerNewWrap(HttpRequestListener httpRequestListener, Class<T> valueType) {
        mHttpRequestListener = httpRequestListener;
        mValueType = valueType;
    }

    /**
     * Pass false to suppress this wrapper's own toasts; the listener is still called, and the
     * release-build toast for a crashing listener still appears.
     */
    public HttpRequestListenerNewWrap(HttpRequestListener httpRequestListener, Class<T> valueType, boolean isToastShow) {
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
     * In debug builds, listener exceptions propagate to the caller. Otherwise they are caught,
     * shown as a toast that ignores mIsToastShow, and logged with the stack trace.
     */
    private void onHttpSuccessResponse(T response) {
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
        // Every error is logged here before the listener sees it: the locally produced codes -1,
        // -2 and -3, server codes, and HTTP status codes.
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
            // A 2xx reply with a missing or empty body is reported as error -1 without any parse
            // attempt.
            if (response.body() == null || TextUtils.isEmpty(response.body().toString())) {
                Log.e(TAG, "数据为空");
                makeShortToast(R.string.data_error);
                onHttpErrorResponse(-1, "数据为空");

                return;
            }

            String bodyStr = response.body().toString();
            BaseNewEntity respResult = null;

            Log.d("所有返回参：", bodyStr);
            try {
                //将返回的字符串解析为实体对象
                respResult = JSON.parseObject(bodyStr, BaseNewEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSONException above is swallowed and leaves respResult null, so a body that
            // cannot be parsed ends here as error -2, with the raw body text in the message.
            if (respResult == null) {
                Log.e(TAG, "请求失败");
                makeShortToast(R.string.data_trans_exception);
                onHttpErrorResponse(-2, "数据转换异常：" + response.body().toString());
                return;
            }


            if (!respResult.isSuccess()) {//网络请求正常，但服务器返回为失败
                Log.e(TAG, "isSerResult返回false");
                // Server code -1 forces a re-login. The listener is told first, then the saved
                // person info is cleared, a long toast is shown and SplashActivity is started with
                // true.
                if (respResult.getCode() == -1) {//被踢出
                    onHttpErrorResponse(respResult.getCode(), "用户被踢出");
                    SPUtils.savePersonInfo("");
                    makeLongToast("你已在其他端登录，请重新登录");
                    SplashActivity.start(LorderelApplication.getApplication(), true);
                } else {
                    // Any other failed result shows the server's message, and its code and message
                    // are forwarded unchanged.
                    makeShortToast(respResult.getMessage());
                    onHttpErrorResponse(respResult.getCode(), respResult.getMessage());
                }
                return;
            }
            try {

                // After the first parse, data is an untyped value. Its string form is parsed again
                // into mValueType. Any exception is ignored, so on failure the untyped value
                // reaches the listener.
                if (respResult.getData() != null) {
                    respResult.setData(JSON.parseObject(respResult.getData().toString(), mValueType));
                }

            } catch (Exception e) {
                //解析失败时保留原始data
            }

            // Only the data field is delivered. The code and message of a successful result are
            // dropped, and null data reaches the listener as null.
            onHttpSuccessResponse(respResult.getData());
        } else {

            // A non-2xx status such as 500 is shown in the toast and used as the error code. The
            // message passed to the listener does not repeat the number.
            makeShortToast("服务器连接失败：" + response.code());
            Log.e(TAG, "服务器连接失败：" + response.code());
            onHttpErrorResponse(response.code(), "服务器连接失败：");
        }
    }

    @Override
    public void onFailure(Call call, Throwable e) {
        // Transport failures such as timeouts are reported as -3 with the throwable's message,
        // which can be null.
        makeShortToast(ResourcesUtils.getString(R.string.net_error) + ":" + e.getMessage());
        onHttpErrorResponse(-3, e.getMessage());
    }

    //判断请求是否成功
    private boolean isSuccess(int code) {
        // Only the 2xx range passes. For example, 200 and 204 are accepted, while 304 or 401 go to
        // the server-failure branch.
        if (code >= 200 && code < 300) {
            return true;
        }
        return false;
    }
}
