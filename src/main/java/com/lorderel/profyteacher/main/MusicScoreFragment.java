/*
 * Runs a music-score search screen: a text field sends its trimmed word to whichever result page
 * is current, and a tab-linked pager holds three SearchResultFragment pages created with indices
 * 0, 1 and 2. mCurrentWord keeps the last submitted word, so moving to another page repeats that
 * search there. initVariables builds mTitles, mFragments and mCurrentFragment, and initView reads
 * all three, so initVariables must have run first. The pager adapter writes back into mFragments
 * and mCurrentFragment, so the list always holds the page instances the pager actually uses.
 */
package com.lorderel.profyteacher.main;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.login.TextActivity;
import com.lorderel.profyteacher.score.MyScoreActivity;
import com.lorderel.profyteacher.score.SearchResultFragment;
import com.lorderel.profyteacher.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 乐谱搜索
 */
public class MusicScoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 搜索词条
     */
    private EditText mContentEt;
    private ImageView mContentDeleteIv;
    private TextView mCopyrightTv;
    private TextView mMyScoresTv;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * 用户最后一次搜索的词条
     */
    private String mCurrentWord = "";

    /**
     * Matched to mFragments by index, so the tab at position n is titled with entry n.
     */
    private List<String> mTitles;
    private List<Fragment> mFragments;
    /**
     * The page that receives searches. It starts at page 0 and is replaced whenever the pager
     * selects another page or instantiates the one it shows.
     */
    private SearchResultFragment mCurrentFragment;

    @Override
    public void initVariables() {
        // The order here must match the order of pages added below, or tabs get the wrong titles.
        mTitles = new ArrayList<>();
        mTitles.add("综合");
        mTitles.add("作曲家");
        mTitles.add("作品");

        mFragments = new ArrayList<>();
        mFragments.add(SearchResultFragment.newInstance(0));
        mFragments.add(SearchResultFragment.newInstance(1));
        mFragments.add(SearchResultFragment.newInstance(2));

        // The cast holds because each list entry comes from SearchResultFragment.newInstance.
        mCurrentFragment = (SearchResultFragment) mFragments.get(0);
    }

    @Override
    public int setContentViewId() {
        return R.layout.fragment_music_socre;
    }

    @Override
    public void initView(final View rootView) {
        super.initView(rootView);
        mContentEt = rootView.findViewById(R.id.music_score_content_et);
        mContentDeleteIv = rootView.findViewById(R.id.music_score_content_delete_iv);
        mCopyrightTv = rootView.findViewById(R.id.music_score_copyright_tv);
        mMyScoresTv = rootView.findViewById(R.id.music_score_my_tv);
        mTabLayout = rootView.findViewById(R.id.music_score_tl);
        mViewPager = rootView.findViewById(R.id.music_score_vp);

        mContentEt.setOnEditorActionListener(new TextView
                .OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; returning false for other actions leaves them
                // to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String word = mContentEt.getText().toString().trim();
                    // A blank or whitespace-only word shows a toast and consumes the action
                    // without touching mCurrentWord or the pages.
                    if (word.isEmpty()) {
                        showToast("请输入关键字");
                        return true;
                    }
                    // Stored before searching so that later page switches can rerun the same word.
                    mCurrentWord = word;
                    //搜索
                    mCurrentFragment.search(mCurrentWord, true);
                    ScreenUtils.hideKeyBroad(v);
                    return true;
                }
                return false;
            }
        });
        mContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input like "   " still hides the delete icon.
                if (s.toString().trim().length() > 0) {
                    mContentDeleteIv.setVisibility(View.VISIBLE);
                } else {
                    mContentDeleteIv.setVisibility(View.GONE);
                }
            }
        });
        // The tabs take their labels from getPageTitle of the adapter set below.
        mTabLayout.setupWithViewPager(mViewPager);
        // A limit equal to the page count keeps all three pages alive, so switching tabs does not
        // destroy them.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getActivity().getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // After a recreation the manager hands back the page it restored instead of
                // calling getItem. Keeping the page that is shown in mFragments (and in
                // mCurrentFragment) sends the searches to the pages that are shown.
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                mFragments.set(position, fragment);
                if (position == mViewPager.getCurrentItem()) {
                    mCurrentFragment = (SearchResultFragment) fragment;
                }
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles.get(position);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs retargets searches to the new page and reruns the last word there
                // straight away.
                mCurrentFragment = (SearchResultFragment) mFragments.get(position);
                mCurrentFragment.search(mCurrentWord, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mContentDeleteIv.setOnClickListener(this);
        mCopyrightTv.setOnClickListener(this);
        mMyScoresTv.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_score_my_tv:
                //我的收藏
                startActivity(new Intent(getActivity(), MyScoreActivity.class));
                break;
            case R.id.music_score_copyright_tv:
                //版权声明
                TextActivity.start(getActivity(), 3);
                break;
            case R.id.music_score_content_delete_iv:
                //输入框不为空时才做清除动作
                if (!mContentEt.getText().toString().isEmpty()) {
                    mContentEt.setText("");
                }
                break;
            default:
                break;
        }
    }

}
