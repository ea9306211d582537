/*
 * Shows contact details and copies a WeChat ID, read once from string resources, to the clipboard
 * on either a tap or a long press of the code image, confirming with a toast.
 */
package com.lorderel.profyteacher.mine;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.ImageView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;

/**
 * 功能: 联系我们
 */
public class FindUsActivity extends BaseActivity {
    private View codeIv;
    private String mWeChatStr;
    @Override
    public void initVariables() {
        // Loaded before initView runs, so both listeners read the same value.
        mWeChatStr = getString(R.string.find_us_wechat_number);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_find_us;
    }

    @Override
    public void initView() {
        initTitleView();
        codeIv = findViewById(R.id.find_us_code_iv);
        codeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWeChatNumber();
            }
        });
        codeIv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                saveWeChatNumber();
                // Returning false marks the long press as not consumed.
                return false;
            }
        });
    }

    private void initTitleView(){
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv=findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    private void saveWeChatNumber(){
        // 把客服微信号复制到剪贴板
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The new plain-text clip, labelled "WeChat", replaces whatever primary clip the clipboard
        // held.
        clipboard.setPrimaryClip(ClipData.newPlainText("WeChat", mWeChatStr));
        showToast("微信号已复制");
    }
}
