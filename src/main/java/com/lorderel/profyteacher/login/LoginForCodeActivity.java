/*
 * Runs phone-number login with a one-time code, gated by a human-verification page shown in a
 * WebView. Tapping the code button loads that page, and the page reports back by calling signal on
 * the bridge registered as "vaptchaInterface". A pass signal carries a server and token, which
 * getCode sends along with the area code and phone. On success, countDownRun locks the code button
 * for 60 seconds through mHandler. The login button checks the code, the agreement checkbox and
 * the stored protocol agreement before login posts the request; success stores the person info and
 * opens MainActivity, and mAreaCode is shared by the picker, getCode and login.
 */
package com.lorderel.profyteacher.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.RetrofitUtils;
import com.lorderel.profyteacher.network.request.GetCodeRequest;
import com.lorderel.profyteacher.network.request.LoginForCodeRequest;
import com.lorderel.profyteacher.utils.AppUtils;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ScreenUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;
import com.lorderel.profyteacher.view.dialog.ProtocolDialog;
import com.sahooz.library.countrypicker.Country;
import com.sahooz.library.countrypicker.CountryPickerFragment;
import com.sahooz.library.countrypicker.PickCountryCallback;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginForCodeActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "LoginForCodeActivity";
    public static final String PASS = "pass";
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error";

    private TextView countryCodeTv, codeTv;
    private EditText phoneEt;
    private CheckBox checkBox;
    private EditText codeEt;
    private WebView mWebView;
    private View loginTv;

    /**
     * Created in initVariables; it schedules countDownRun, and onDestroy removes pending ticks
     * from it.
     */
    private Handler mHandler;
    private static final int MAX_COUNT_DOWN = 60;
    /**
     * mAreaCode starts at 86 and changes only when a country is picked. countDownValue holds the
     * seconds left and is reset to MAX_COUNT_DOWN by getCode.
     */
    private int mAreaCode = 86, countDownValue;
    /**
     * Decrements before displaying, so starting from 60 the first run shows "59s". It reposts
     * itself every 1000 ms while the value is above zero, and on reaching 0 it restores the label
     * and re-enables the button.
     */
    private Runnable countDownRun = new Runnable() {
        @Override
        public void run() {
            countDownValue--;
            if(countDownValue > 0){
                codeTv.setText(countDownValue + "s");
                if(mHandler != null){
                    mHandler.postDelayed(this,1000);
                }
            }else{
                codeTv.setText(R.string.login_get_code);
                codeTv.setEnabled(true);
            }
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginForCodeActivity.class));
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_login_code;
    }

    @Override
    public void initVariables() {
        // Must run before getCode can succeed or onDestroy runs, since both use mHandler without a
        // null check.
        mHandler = new Handler();
    }

    @Override
    public void initView() {
        setTopPadding(mContext.getResources().getColor(R.color.white),false);
        countryCodeTv = findViewById(R.id.country_code_tv);
        phoneEt = findViewById(R.id.phone_et);
        codeEt = findViewById(R.id.code_et);
        codeTv = findViewById(R.id.code_tv);
        checkBox = findViewById(R.id.agree_cb);
        loginTv = findViewById(R.id.login_code_login_tv);
        mWebView = findViewById(R.id.login_code_verify_wv);

        countryCodeTv.setOnClickListener(this);
        codeTv.setOnClickListener(this);
        loginTv.setOnClickListener(this);
        findViewById(R.id.protocol_1).setOnClickListener(this);
        findViewById(R.id.protocol_2).setOnClickListener(this);
        findViewById(R.id.login_code_change_tv).setOnClickListener(this);
        findViewById(R.id.login_hint_tv).setOnClickListener(this);
        // A failed country load is only printed, and the screen still opens.
        try {
            Country.load(this);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // Registers the JavaScript bridge up front so it is in place before the code button first
        // loads the verification page.
        setVaptcha();
    }

    /**
     * Prepares the WebView for the verification page: transparent software-rendered view, DOM
     * storage and cache, and acceptance of first- and third-party cookies.
     */
    @SuppressLint("JavascriptInterface")
    private void setVaptcha() {
        mWebView.setBackgroundColor(0);//透明背景
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);//关闭硬件加速
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Persists cookies once the page has loaded and closes the loading dialog that the
            // code button opened.
            @Override
            public void onPageFinished(WebView view, String url) {
                //同步cookie
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    CookieSyncManager.getInstance().sync();
                else
                    CookieManager.getInstance().flush();
                hideLoadingDialog();
                super.onPageFinished(view, url);
            }
            // Returning true stops the WebView from following any navigation the page starts; only
            // the loading dialog is closed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                hideLoadingDialog();
                return true;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The page script reaches signal through the name "vaptchaInterface", so this name and the
        // page must agree.
        mWebView.addJavascriptInterface(new VaptchaInterface(), "vaptchaInterface");
    }

    @SuppressLint("Override")
    public class VaptchaInterface {

        /**
         * Bridge methods run off the UI thread, which is why every view change below goes through
         * runOnUiThread. If "signal" or "data" is missing, a JSONException is only printed and the
         * WebView stays as it is.
         */
        @JavascriptInterface
        public void signal(final String json) {
            //json 包含 signal 与 data 两个字段
            Log.i(TAG, "Verify data succeed= " + json);
            try {
                JSONObject resultJson = new JSONObject(json);
                String signal=resultJson.getString("signal");
                final String data=resultJson.getString("data");
                // For a pass, data is itself a JSON string whose "server" and "token" fields feed
                // getCode.
                if (PASS.equals(signal)) { //验证成功,data为验证数据，用于获取验证码
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //验证成功后将WebView加载为空页面，并隐藏
                            mWebView.loadUrl("");
                            mWebView.setVisibility(View.GONE);
                            Log.i(TAG, "Verify data succeed= " + json);
                            try {
                                LogUtils.i("Base", "LoginForCode", "verify", json);
                                JSONObject resultJson=new JSONObject(data);
                                String server = resultJson.getString("server");
                                String token = resultJson.getString("token");
                                // The phone field and mAreaCode are read now, not when the code
                                // button was tapped, so an edit made during verification is what
                                // gets sent.
                                getCode(mAreaCode,phoneEt.getText().toString(),server,token);
                            } catch (JSONException jse) {
                                LogUtils.e("Base", "LoginForCode", "verify", "\u6821\u9a8c\u6570\u636e\u5f02\u5e38:" + json);
                                jse.printStackTrace();
                                ToastUtils.makeShortToast("\u6821\u9a8c\u6570\u636e\u5f02\u5e38");
                                LogUtils.e( "", "", "\u6821\u9a8c\u6570\u636e\u5f02\u5e38:" + json);
                            }
                        }
                    });
                } else if (CANCEL.equals(signal)) { //用户取消验证
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeShortToast("\u9a8c\u8bc1\u53d6\u6d88:" + data);
                            //验证取消后将WebView加载为空页面，并隐藏
                            mWebView.loadUrl("");
                            mWebView.setVisibility(View.GONE);
                            Log.i(TAG, "Verify data cancel= " + json);
                            LogUtils.w("Base", "LoginForCode", "verify", "\u9a8c\u8bc1\u53d6\u6d88:" + json);
                        }
                    });
                } else if (ERROR.equals(signal)) { //验证错误
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.makeShortToast("\u9a8c\u8bc1\u9519\u8bef\uff1a" + data);
                            //验证错误后将WebView加载为空页面，并隐藏
                            mWebView.loadUrl("");
                            mWebView.setVisibility(View.GONE);
                            Log.i(TAG, "Verify data error= " + json);
                            LogUtils.e("Base", "LoginForCode", "verify", "\u9a8c\u8bc1\u9519\u8bef\uff1a" + json);
                        }
                    });
                } else { //其它信号
                    Log.i(TAG, "Verify data other= " + json);
                    LogUtils.e("Base", "LoginForCode", "verify", "Verify data other:" + json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.protocol_1:
                TextActivity.start(mContext,1);
                break;
            case R.id.protocol_2:
                TextActivity.start(mContext,2);
                break;
            case R.id.country_code_tv:
                showCountryCodeDialog();
                break;
            case R.id.code_tv:
                // Only an empty or all-space number is rejected; the format is not checked.
                if(phoneEt.getText().toString().trim().length()==0){
                    ToastUtils.makeShortToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7");
                    return;
                }
                ScreenUtils.hideKeyBroad(codeTv);
                // The dialog is closed by onPageFinished or shouldOverrideUrlLoading.
                showLoadingDialog();
                mWebView.loadUrl("https://v-sea.vaptcha.com/app/android.html?vid=YOUR_VAPTCHA_VID&scene=0&lang=zh-CN&area=sea");
                // Shown so the user can complete verification; every handled signal hides it
                // again.
                mWebView.setVisibility(View.VISIBLE);
                break;
            case R.id.login_code_login_tv:
                // Not trimmed. Fewer than 6 characters is rejected (e.g. "12345"), but longer
                // input passes.
                final String codeNumber = codeEt.getText().toString();
                if (codeNumber.isEmpty()) {
                    showToast("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
                    return;
                } else if (codeNumber.length() < 6) {
                    showToast("\u8bf7\u8f93\u51656\u4f4d\u6570\u9a8c\u8bc1\u7801");
                    return;
                }

                if (!checkBox.isChecked()) {
                    showToast("\u8bf7\u52fe\u9009\u534f\u8bae");
                    return;
                }
                // Both dialog choices go on to login. Only agreeing stores the flag, so after a
                // cancel the dialog appears again on the next login tap.
                if (!SPUtils.isAgreedProtocol()) {
                    ProtocolDialog protocolDialog = new ProtocolDialog(mContext, new ProtocolDialog.ProtocolClickListener() {
                        @Override
                        public void onAgreedClick() {
                            SPUtils.setAgreedProtocol();
                            // The phone is read when the dialog button is tapped, while the code
                            // was captured at the earlier click.
                            login(mAreaCode, phoneEt.getText().toString(), codeNumber);
                        }
                        @Override
                        public void onCancelClick() {
                            login(mAreaCode, phoneEt.getText().toString(), codeNumber);
                        }
                    });
                    protocolDialog.show();
                } else {
                    login(mAreaCode, phoneEt.getText().toString(), codeNumber);
                }
                break;
            case R.id.login_code_change_tv:
                startActivity(new Intent(this,LoginForPasswordActivity.class));
                // Finishing keeps the two login screens from stacking on each other.
                finish();
                break;
            case R.id.login_hint_tv:
                // Does nothing unless AppUtils.APP_DBG is true.
                if (AppUtils.APP_DBG) {
                    //切换网络环境
                    SPUtils.changeNetWorkEnvironment();
                    RetrofitUtils.clear();
                }
                break;
        }
    }

    /**
     * A pick updates both mAreaCode and the label, e.g. code 44 shows "+44".
     */
    private void showCountryCodeDialog() {
        CountryPickerFragment
                .newInstance(new PickCountryCallback() {
                    @Override
                    public void onPick(Country country) {
                        mAreaCode = country.code;
                        countryCodeTv.setText("+" + country.code);
                    }
                })
                .show(getSupportFragmentManager(), "country");
    }

    /**
     * On error this listener only closes the dialog and logs, so the code button stays enabled for
     * another try.
     */
    private void getCode(int areaCode, String phone, String server, String token) {
        showLoadingDialog();
        GetCodeRequest request = new GetCodeRequest(areaCode, phone, server, token);
        request.sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object data) {
                hideLoadingDialog();
                // Posted with no delay, so the first tick runs at once and shows "59s".
                countDownValue = MAX_COUNT_DOWN;
                codeTv.setEnabled(false);
                mHandler.post(countDownRun);
                showToast("\u9a8c\u8bc1\u7801\u53d1\u9001\u6210\u529f");
                LogUtils.i("Base", "LoginForCode", "getCode", "succeed");
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
                LogUtils.e("Base", "LoginForCode", "getCode", errorMsg);
            }
        }, String.class);
    }

    /**
     * On success, data is cast to BaseEntity and its payload to PersonInfo. Its account becomes
     * the CrashReport user id, and its string form is saved before MainActivity opens; finishing
     * removes this screen from the back stack.
     */
    private void login(int areaCode, String phone, final String code) {
        showLoadingDialog();
        LoginForCodeRequest request = new LoginForCodeRequest(areaCode, phone, code);
        request.sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object data) {
                hideLoadingDialog();
                BaseEntity entity= (BaseEntity) data;
                PersonInfo personInfo= (PersonInfo) entity.getData();
                CrashReport.setUserId(personInfo.getAccount());
                SPUtils.savePersonInfo(personInfo.toString());
                startActivity(new Intent(mContext, MainActivity.class));
                LogUtils.i("Base","LoginForCode","request",entity.toString());
                finish();
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                LogUtils.e("Base","LoginForCode","request",errorMsg + ":" + errorCode);
                hideLoadingDialog();
            }
        }, PersonInfo.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so no tick touches views after destruction.
        mHandler.removeCallbacks(countDownRun);
        Country.destroy();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flushes cookies whenever the screen leaves the foreground, choosing the API that matches
        // the OS level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code 111 and RESULT_OK are read; they carry the chosen country
        // as JSON under "country".
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            mAreaCode = country.code;
            countryCodeTv.setText("+" + country.code);
        }
    }
}
