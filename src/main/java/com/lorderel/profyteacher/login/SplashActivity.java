/*
 * Routes each launch, after a 500 ms delay, either straight to MainActivity when a saved access
 * token exists, or into login through the GYManager one-key login SDK or the SMS-code screen.
 * Until the user agrees, a protocol dialog comes first, and agreeing initializes the login SDK and
 * Bugly. An ELoginSdkInitAction event delivered through EventBus triggers pre-login and sets
 * isELoginInitCP, which lets a logo tap reveal the enter button. The enter button chooses one-key
 * login when the pre-login result is still valid, otherwise the code-login screen. A successful
 * one-key login sends the SDK uid and token to the server, saves the returned PersonInfo and opens
 * MainActivity.
 */
package com.lorderel.profyteacher.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.g.gysdk.GYManager;
import com.g.gysdk.GYResponse;
import com.g.gysdk.GyCallBack;
import com.g.gysdk.cta.ELoginThemeConfig;
import com.lorderel.profyteacher.Constants;
import com.lorderel.profyteacher.LorderelApplication;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.PersonInfo;
import com.lorderel.profyteacher.entity.eventbus.ELoginSdkInitAction;
import com.lorderel.profyteacher.main.FlutterEngineManager;
import com.lorderel.profyteacher.main.MainActivity;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.LoginForOneKeyRequest;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;
import com.lorderel.profyteacher.view.dialog.ProtocolDialog;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Created in initVariables, so it exists before initView posts the delayed routing runnable on
     * it.
     */
    private Handler mHandler;
    private TextView enterTv;
    /**
     * Phone number taken from the pre-login response message and also persisted through
     * SPUtils.saveNumber.
     */
    private String number;
    /**
     * Set true by onAction once any ELoginSdkInitAction arrives, whether init succeeded or not;
     * until then logo taps do nothing.
     */
    private boolean isELoginInitCP;
    /**
     * Decided in initView before the delayed routing reads it, and read again by the protocol
     * dialog callbacks.
     */
    private boolean isLogin = false;

    /**
     * Clears the whole task so the splash becomes the only activity; isLoginOut true makes
     * initVariables clear Flutter state and makes routing run ePreLogin instead of initELogin.
     */
    public static void start(Context context, Boolean isLoginOut) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isLoginOut", isLoginOut);
        context.startActivity(intent);
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        /**
         * 全屏沉浸显示。
         *
         * SYSTEM_UI_FLAG_HIDE_NAVIGATION: 隐藏虚拟按键(导航栏)。有些手机会用虚拟按键来代替物理按键。
         * SYSTEM_UI_FLAG_FULLSCREEN: 隐藏状态栏。
         * SYSTEM_UI_FLAG_IMMERSIVE_STICKY: 粘性沉浸。用户下滑或上滑边缘屏幕才会显示“顶部状态栏”或“底部导航栏”，并且屏幕会在几秒钟后恢复原样。
         */
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initVariables() {
        // Registration is needed for onAction to receive SDK init events, and it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        mHandler = new Handler();

        boolean isLoginOut = getIntent().getBooleanExtra("isLoginOut", false);
        // On a logout relaunch FlutterEngineManager.clearFlutter runs before any routing.
        if (isLoginOut) {
            FlutterEngineManager.clearFlutter();
        }
    }

    @Override
    public void initView() {
        SPUtils.getPersonInfo();
        // A null or empty token, for example "", leaves isLogin false and sends the user down the
        // login path.
        if(!TextUtils.isEmpty(SPUtils.getPersonInfo().getAccessToken())){
            isLogin = true;
        }else{
            isLogin = false;
        }
        // 跳转到主页面或者登陆页面
        mHandler.postDelayed(() -> {
            // Routing runs 500 ms after initView, so the splash layout is visible before any
            // dialog or activity switch.
            LorderelApplication app = (LorderelApplication) LorderelApplication.getApplication();
            // 是否同意协议
            if(!SPUtils.isAgreedProtocol()){
                // The dialog appears only while SPUtils.isAgreedProtocol is false;
                // setAgreedProtocol in onAgreedClick makes later launches skip it.
                new ProtocolDialog(mContext, new ProtocolDialog.ProtocolClickListener() {
                    @Override
                    public void onAgreedClick() {
                        Log.e("eLogin","同意");
                        SPUtils.setAgreedProtocol();
                        // The login SDK and Bugly are initialized only after agreement; if not
                        // logged in, the splash stays up and waits for onAction to start
                        // pre-login.
                        app.initELogin();
                        app.initBugly(true);
                        if(isLogin){
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                            LogUtils.i("Base","LoginForAuto","自动登录");
                        }
                    }

                    @Override
                    public void onCancelClick() {
                        Log.e("eLogin","不同意");
                        // Declining still lets a user with a token into MainActivity; otherwise
                        // the enter button appears at once, and this branch never calls
                        // initELogin.
                        if(isLogin){
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                            LogUtils.i("Base","LoginForAuto","自动登录");
                        }else {
                            showEnterButton();
                        }
                    }
                }).show();
            }else{
                // 判断是否需要自动登录
                if (isLogin) {
                    startActivity(new Intent(mContext, MainActivity.class));
                    // Bugly is started with true here because the protocol was agreed on an
                    // earlier launch.
                    app.initBugly(true);
                    finish();
                    LogUtils.i("Base","LoginForAuto","自动登录");
                } else {
                    // 判断是否是退出登录
                    boolean isLoginOut = getIntent().getBooleanExtra("isLoginOut", false);
                    if (isLoginOut) {
                        ePreLogin();
                    } else {
                        app.initELogin();
                    }
                }
            }
        }, 500);

        // 点击logo，显示登录按钮
        findViewById(R.id.main_icon_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logo only reveals the enter button once an SDK init event has been seen.
                if(isELoginInitCP){
                    showEnterButton();
                }
            }
        });
    }

    // 预登录
    private void ePreLogin() {
        // A still-valid pre-login result skips the request; either way, and also on success or
        // failure of the 8000 timeout request, the enter button ends up visible so the user can
        // always continue.
        Log.e("eLogin","检查是否需要预登陆");
        //true 代表当前参数能拉起预期的授权页所以不需要发起预登陆，也可直接发起预登陆刷新预期的授权页
        if (!GYManager.getInstance().isPreLoginResultValid()) {
            Log.e("eLogin","需要");
            GYManager.getInstance().ePreLogin(8000, new GyCallBack() {
                @Override
                public void onSuccess(GYResponse response) {
                    Log.e("eLogin", "预登陆成功：" + response.toString());
                    // The response message is parsed as JSON and its "number" field is kept in
                    // memory and in SPUtils.
                    JSONObject object = JSON.parseObject(response.getMsg());
                    number = object.getString("number");
                    SPUtils.saveNumber(number);
                    showEnterButton();
                    LogUtils.i("Base","LoginForOneKey","ePreLogin","预登陆成功："+response.toString());
                }

                @Override
                public void onFailed(GYResponse response) {
                    Log.e("eLogin", "预登陆失败：" + response.toString());
                    LogUtils.e("Base","LoginForOneKey","ePreLogin","预登录失败："+response.toString());
                    showEnterButton();
                }
            });

        } else {
            Log.e("eLogin","不需要");
            showEnterButton();
        }
    }

    // 显示登录按钮
    private void showEnterButton() {
        // Called from several paths, so it looks the view up again and replaces the click listener
        // each time; repeat calls just reset the same state.
        enterTv = findViewById(R.id.enter_tv);
        enterTv.setVisibility(View.VISIBLE);
        enterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("eLogin","点击登录按钮，检查是否需要预登陆");
                //true 代表当前参数能拉起预期的授权页所以不需要发起预登陆，也可直接发起预登陆刷新预期的授权页
                if (GYManager.getInstance().isPreLoginResultValid()) {
                    Log.e("eLogin","不需要，开始唤起一键登录");
                    // 不需要，直接唤起一键登录
                    eAccountLogin();
                } else {
                    Log.e("eLogin","需要，跳转验证码登录界面");
                    LoginForCodeActivity.start(mContext);
                }
                // The splash finishes on both branches right after starting the next login step,
                // so it is not left on the back stack.
                finish();
            }
        });
    }

    private void eAccountLogin() {
        Log.e("eLogin","开始唤起一键登录");
        // The theme sets the auth page's background, white status and navigation bars, logo and
        // privacy row, and links the agreement clauses to the server base URL with
        // "//userProtocol" and "//privacy" paths.
        ELoginThemeConfig.Builder builder = new ELoginThemeConfig.Builder();
        builder.setAuthBGImgPath("login_bg")
                .setStatusBar(Color.WHITE, Color.WHITE, true)//状态栏颜色、背景颜色
                .setAuthNavLayout(Color.WHITE, 49, true, true)//导航栏
                //logo设置
                .setLogoImgView("splash_icon", 65, 65, false, 125, 0, 0)
                //隐私协议布局
                .setPrivacyLayout(300, 0, 18, 0)
                //隐私条款文字设置
                .setPrivacyTextView("同意", "、", "、", "")
                //协议check组件设置
                .setPrivacyCheckBox("gy_one_login_unchecked",
                        "gy_one_login_checked", false, 15, 15)
                //隐私条款协议名称及链接设置
                .setPrivacyClauseView(0xffa8a8a8, 0xff3973FF, 11)
                .setPrivacyClauseText("用户协议",Constants.getCurrentBaseUrl() + "//userProtocol", "隐私政策", Constants.getCurrentBaseUrl() + "//privacy", "", "")
                //未选中协议checkbox时需要toast提示内容
                .setPrivacyUnCheckedToastText("请阅读并同意以下政策和协议");


        GYManager.getInstance().eAccountLogin(builder.build(), new GyCallBack() {
            @Override
            public void onSuccess(GYResponse response) {
                Log.e("eLogin","唤起成功");
                LogUtils.i("Base","LoginForOneKey","eAccountLogin","唤起成功："+response.toString());
                // The success message is JSON whose data.token, together with the response gyuid,
                // is what the server login in eLogin needs.
                JSONObject jsonObject = JSON.parseObject(response.getMsg());
                String token = jsonObject.getJSONObject("data").getString("token");
                String gyuid = response.getGyuid();
                eLogin(gyuid,token);
            }

            @Override
            public void onFailed(GYResponse response) {
                // The SDK loading indicator is stopped first, then errorCode from the message
                // decides the action: "-20301" does nothing, "-20303" opens the code-login screen,
                // and any other code shows a toast and is logged.
                GYManager.getInstance().stopLoading();
                String msgStr = JSON.parseObject(response.getMsg()).
                        getString("errorCode");
                Log.e("eLogin","唤起失败："+msgStr);
                switch (msgStr) {
                    case "-20301":
                        break;
                    case "-20303":
                        // 切换为短信登录
                        LoginForCodeActivity.start(mContext);
                        break;
                    default:
                        showToast("一键登录失败:" + response);
                        LogUtils.e("Base","LoginForOneKey","eAccountLogin","唤起失败："+response.toString());
                        break;
                }
            }
        });
    }

    // 登录
    private void eLogin(String gyuid,String token) {
        // Exchanges the SDK uid and token for a PersonInfo; on success it sets the Bugly user id
        // to the account, saves PersonInfo as a string, opens MainActivity, then closes the SDK
        // auth page and ends the SDK login, while on error it only stops the loading indicator,
        // leaving the auth page open.
        Log.e("eLogin","执行登录请求");
        new LoginForOneKeyRequest(gyuid,token).sendPost(new HttpRequestListener<BaseEntity<PersonInfo>>() {
            @Override
            public void onHttpSuccessResponse(BaseEntity<PersonInfo> response) {
                PersonInfo personInfo = response.getData();
                CrashReport.setUserId(personInfo.getAccount());
                SPUtils.savePersonInfo(personInfo.toString());
                startActivity(new Intent(mContext, MainActivity.class));
                LogUtils.i("Base","LoginForOneKey","request",response.toString());
                finish();
                GYManager.getInstance().finishAuthActivity();
                GYManager.getInstance().cancelELogin();
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                GYManager.getInstance().stopLoading();
                LogUtils.e("Base","LoginForOneKey","request",message+":"+code);
            }
        },PersonInfo.class);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus so no more SDK events reach this destroyed activity.
        EventBus.getDefault().unregister(this);
        mHandler.removeMessages(0);
        super.onDestroy();
    }

    @Subscribe
    public void onAction(ELoginSdkInitAction action) {
        // Pre-login runs only when init succeeded, but isELoginInitCP is set either way, so a
        // failed init still lets the logo reveal the enter button.
        if (action.isInit()) {
            ePreLogin();
        }
        isELoginInitCP = true;
    }
}
