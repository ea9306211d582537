package com.lorderel.profyteacher.login;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorderel.profyteacher.Constants;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;

public class TextActivity extends BaseActivity {

    /**
     * Defaults to 0 when the extra is missing, which falls to the fallback URL in initView.
     */
    private int mTextType;

    public static void start(Context context, int textType) {
        Intent intent = new Intent(context, TextActivity.class);
        intent.putExtra("KEY_TEXT_TYPE", textType);
        context.startActivity(intent);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_text;
    }

    @Override
    public void initVariables() {
        mTextType = getIntent().getIntExtra("KEY_TEXT_TYPE", 0);
    }

    @Override
    public void initView() {
        initTitleView();
        WebView htmlWebView = findViewById(R.id.text_wv);
        htmlWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Each page URL is the current base URL plus one path, for example type 2 loads base +
        // "/privacy".
        switch (mTextType) {
            case 1:
                // 用户协议
                htmlWebView.loadUrl(Constants.getCurrentBaseUrl() + "/userProtocol");
                break;
            case 2:
                // 隐私政策
                htmlWebView.loadUrl(Constants.getCurrentBaseUrl() + "/privacy");
                break;
            case 3:
                // 版权
                htmlWebView.loadUrl(Constants.getCurrentBaseUrl() + "/copyright");
                break;
            case 4:
                // 会员
                htmlWebView.loadUrl(Constants.getCurrentBaseUrl() + "/memberProtocol");
                break;
            default:
                htmlWebView.loadUrl("https://www.baidu.com");
                break;
        }
    }

    private void initTitleView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        TextView titleTv = findViewById(R.id.title_tv);
        ImageView backIv = findViewById(R.id.title_back_iv);
        // Only types 1 to 3 set a title, so type 4 and any other value keep whatever text the
        // layout gives title_tv.
        switch (mTextType) {
            case 1:
                titleTv.setText(R.string.user_protocol);
                break;
            case 2:
                titleTv.setText(R.string.privacy_protect_policy);
                break;
            case 3:
                titleTv.setText(getString(R.string.copyright_info));
                break;
        }
        titleTv.setTextColor(mContext.getResources().getColor(R.color.main_black));
        backIv.setImageResource(R.drawable.back_black_icon);
        // The back arrow just finishes this activity, returning to whatever screen opened it.
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
