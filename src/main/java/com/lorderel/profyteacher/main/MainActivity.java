/*
 * Hosts three fragments in a ViewPager that is driven by a bottom navigation bar. Picking a menu
 * item moves the pager without animation, and a page change checks the matching menu item, so the
 * two stay in step whichever one the user touches. Reaching page 0 posts ClassroomShowAction on
 * EventBus. initVariables must run before initView, because the adapter and the offscreen limit
 * both read mFragments.
 */
package com.lorderel.profyteacher.main;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseActivity;
import com.lorderel.profyteacher.entity.eventbus.ClassroomShowAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    private ViewPager mViewPager;
    private BottomNavigationView mNavigationView;
    /**
     * List order is the page index, and it must match both the menu item order and the indexes in
     * onNavigationItemSelected.
     */
    private List<Fragment> mFragments;

    @Override
    public int setContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initVariables() {
        mFragments = new ArrayList<>();
        mFragments.add(new CalendarCourseFragment());
        mFragments.add(new MusicScoreFragment());
        mFragments.add(new MineFragment());
    }

    @Override
    public void initView() {
        setTopPadding(mContext.getResources().getColor(R.color.white), false);

        mViewPager = findViewById(R.id.main_vp);
        mNavigationView = findViewById(R.id.main_bottom_view);//底部导航栏
        // With three fragments the limit is 3, so every other page stays alive and none is
        // recreated while switching tabs.
        mViewPager.setOffscreenPageLimit(mFragments.size()); // set limit count
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager
                ()) {

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the page position as the menu index, which relies on the menu listing its
                // items in page order.
                mNavigationView.getMenu().getItem(position).setChecked(true);
                // 切换到第一页时，通知课程列表回到第一项
                if (position == 0) {
                    EventBus.getDefault().post(new ClassroomShowAction());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void loadData() {

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // An id not listed returns false, which tells the navigation view not to show that item as
        // selected.
        switch (item.getItemId()) {
            case R.id.navigation_classroom:
                // Passing false skips the scroll animation. onPageSelected still fires and checks
                // the item.
                mViewPager.setCurrentItem(0, false);
                return true;
            case R.id.navigation_music_score:
                mViewPager.setCurrentItem(1, false);
                return true;
            case R.id.navigation_mine:
                mViewPager.setCurrentItem(2, false);
                return true;
        }
        return false;
    }

}
