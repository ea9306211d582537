/*
 * Two-tab score screen for one lesson. start passes the lesson id. initVariables builds the tab
 * titles and two CourseScoreFragment pages, with indexes 0 and 1, for that lesson. initView binds
 * the pages to a ViewPager under a TabLayout. loadData requests a CourseScoreInfo and hands its
 * local part to the first page and its remote part to the second. mTitles and mFragments are
 * parallel lists: pager position n shows mFragments n under the label mTitles n.
 */
package com.lorderel.profyteacher.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.CourseScoreInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.CourseScoreInfoRequest;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.utils.ViewUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 乐谱分数
 */

public class CourseScoreActivity extends BaseActivity {

    public static String KEY_LESSON_ID = "KEY_LESSON_ID";
    private String mLessonId;

    public static void start(Context context, String id){
        Intent intent = new Intent(context, CourseScoreActivity.class);
        intent.putExtra(KEY_LESSON_ID, id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing of its own. BaseActivity.onCreate still runs the full hook sequence.
        super.onCreate(savedInstanceState);
    }

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private List<String> mTitles;
    private CourseScoreFragment mFragment;
    private CourseScoreFragment mOtherFragment;
    private List<CourseScoreFragment> mFragments;

    @Override
    public void initVariables() {
        // Null if the extra is missing. The value is passed unchanged to both fragments and to the
        // request.
        mLessonId = getIntent().getStringExtra(KEY_LESSON_ID);
        mTitles = new ArrayList<>();
        mTitles.add("本地");
        mTitles.add("对方");

        mFragments = new ArrayList<>();
        // The pages are built before initView and kept as fields, so loadData can hand data
        // straight to them.
        mFragment = CourseScoreFragment.newInstance(0, mLessonId);
        mOtherFragment = CourseScoreFragment.newInstance(1, mLessonId);
        mFragments.add(mFragment);
        mFragments.add(mOtherFragment);
    }

    @Override
    public void initView() {
        // The base call looks up the optional error view before this screen's own views are set
        // up.
        super.initView();

        initTitleView();

        mTabLayout = findViewById(R.id.course_score_tl);
        mViewPager = findViewById(R.id.course_score_vp);

        // Linked before the adapter is set. The tabs take their labels from the adapter's
        // getPageTitle, "本地" for position 0 and "对方" for position 1.
        mTabLayout.setupWithViewPager(mViewPager);

        // The limit equals the page count (2). With one page on screen, the other page stays
        // retained instead of being destroyed and rebuilt.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        // getItem returns the prebuilt instances rather than creating new ones. The fragments that
        // receive setData in loadData are therefore the ones the pager displays.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
    }

    private void initTitleView(){
        setTopPadding(mContext.getResources().getColor(R.color.white), false);
        ImageView backIv = findViewById(R.id.title_back_iv);
        backIv.setImageResource(R.drawable.back_black_icon);
        backIv.setOnClickListener(view -> {
            finish();
        });
        ViewUtils.setOnClickMode(backIv, 0);
    }

    @Override
    public void loadData() {
        super.loadData();
        // Runs after initView because of BaseActivity.onCreate's order, so both fragments already
        // exist when the response arrives.
        showLoadingDialog();
        new CourseScoreInfoRequest(mLessonId).sendPost(new HttpRequestListener<CourseScoreInfo>() {
            @Override
            public void onHttpSuccessResponse(CourseScoreInfo object) {
                hideLoadingDialog();
                // A successful response with a null body shows a short toast and leaves both pages
                // unchanged.
                if (object != null){
                    mFragment.setData(object.getLocal());
                    mOtherFragment.setData(object.getRemote());
                } else {
                    ToastUtils.makeShortToast("数据异常：数据为空");
                }
                // String.valueOf logs "null" when the body was empty.
                LogUtils.i("Course", "MusicScore", "request", String.valueOf(object));
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                hideLoadingDialog();
                // Only the error code is logged. errorMsg is not included.
                LogUtils.e("Course", "MusicScore", "request", "errorMsg:"+errorCode);
            }
        }, CourseScoreInfo.class);
    }

    @Override
    public int setContentViewId() {
        return R.layout.activity_course_score;
    }


}
