package com.lorderel.profyteacher.mine;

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
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_find_us;
    }

    @Override
    public void initView() {
        // Tap and long press on the code image both route to saveWeChatNumber.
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
                return false;
            }
        });
    }

    private void initTitleView(){
        // Same white title setup as the other settings screens; the back icon only closes this
        // screen.
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv=(ImageView)findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> finish());
    }

    private void saveWeChatNumber(){
    }
}
