/*
 * Shows a static about page with a white top padding and a black back icon that closes the screen.
 */
package com.lorderel.profyteacher.mine;

import android.widget.ImageView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;

/**
 * 功能: 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public void initVariables() {
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initView() {
        initTitleView();
    }

    private void initTitleView(){
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv=findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        // The back icon only finishes this activity, returning to whatever screen started it.
        backIv.setOnClickListener(view -> finish());
    }
}
