/*
 * Shows paged search results of one of three kinds, chosen at creation: mixed results, composers,
 * or works. search takes a keyword, keeps the current word and page number, resets to page 1 when
 * the word changes, and dispatches to the request method for the fragment's kind. Each request
 * method replaces the list on page 1 or appends on later pages, and drives the adapter's load-more
 * footer. The footer's listener raises mPageNum and calls search again with the same word. Tapping
 * a row opens the composer or work detail screen for its id.
 */
package com.lorderel.profyteacher.score;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.adapter.SearchAllAdapter;
import com.lorderel.profyteacher.adapter.SearchComposerAdapter;
import com.lorderel.profyteacher.adapter.SearchProductionAdapter;
import com.lorderel.profyteacher.base.BaseFragment;
import com.lorderel.profyteacher.entity.AllScoreInfo;
import com.lorderel.profyteacher.entity.ComposerInfo;
import com.lorderel.profyteacher.entity.ProductionInfo;
import com.lorderel.profyteacher.entity.SearchAllListInfo;
import com.lorderel.profyteacher.entity.SearchComposerListInfo;
import com.lorderel.profyteacher.entity.SearchProductionListInfo;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.SearchAllRequest;
import com.lorderel.profyteacher.network.request.SearchComposerRequest;
import com.lorderel.profyteacher.network.request.SearchProductRequest;
import com.lorderel.profyteacher.utils.ToastUtils;

import java.util.List;

public class SearchResultFragment extends BaseFragment implements OnItemClickListener {

    /**
     * newInstance and initVariables share this argument key; a bundle without it falls back to
     * SEARCH_TYPE_ALL.
     */
    private static final String SEARCH_TYPE = "SEARCH_TYPE";
    /**
     * Each type value picks an adapter in initView, a request method in search, and an adapter
     * branch in onItemClick.
     */
    public static final int SEARCH_TYPE_ALL = 0;
    public static final int SEARCH_TYPE_COMPOSER = 1;
    public static final int SEARCH_TYPE_PRODUCTION = 2;

    public static SearchResultFragment newInstance(int type) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(SEARCH_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    private RecyclerView mRcv;
    private int mSearchType;
    /**
     * Declared as a raw adapter because its item class depends on mSearchType: AllScoreInfo,
     * ComposerInfo or ProductionInfo.
     */
    private BaseQuickAdapter mAdapter;

    /**
     * Starts empty, so the first non-empty keyword always counts as a change in search. mPageNum
     * is the page last asked for under that word.
     */
    private String mCurrentWord = "";
    private int mPageNum = 1;

    @Override
    public int setContentViewId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initVariables() {
        mSearchType = getArguments().getInt(SEARCH_TYPE, SEARCH_TYPE_ALL);
    }

    @Override
    public void initView(View view) {
        super.initView(view);

        mRcv = view.findViewById(R.id.search_rcv);
        switch (mSearchType) {
            case SEARCH_TYPE_ALL:
                mAdapter = new SearchAllAdapter();
                mAdapter.setOnItemClickListener(this);
                break;
            case SEARCH_TYPE_COMPOSER:
                mAdapter = new SearchComposerAdapter(R.layout.item_score_composer);
                mAdapter.setOnItemClickListener(this);
                break;
            case SEARCH_TYPE_PRODUCTION:
                mAdapter = new SearchProductionAdapter(R.layout.item_production);
                mAdapter.setOnItemClickListener(this);
                break;
        }
        // All three kinds share this listener. It raises the page before search runs, and search
        // with false and an unchanged word skips the reset, so the next page is requested.
        // Example: on page 1 of "a", reaching the end sets mPageNum to 2 and fetches page 2 of
        // "a".
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPageNum++;
                search(mCurrentWord, false);
            }
        });
        mRcv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRcv.setAdapter(mAdapter);
        // The default hint stays until search calls hideErrorView.
        showErrorView(R.string.score_search_default__hint, R.drawable.score_search_default_icon);
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    /**
     * 搜索
     */
    public void search(String keyword, boolean searchSame) {
        // A null or empty keyword does nothing and leaves the word and page untouched.
        if (TextUtils.isEmpty(keyword)) return;

        // A new word starts again from page 1 with the loading dialog. An unchanged word with
        // searchSame true is a repeat submit and is dropped, while searchSame false (the load-more
        // path) goes on with the current page. Example: after page 2 of "a", search("a", true)
        // returns, and search("b", true) requests page 1 of "b".
        if (!mCurrentWord.equals(keyword)) {
            mPageNum = 1;
            mCurrentWord = keyword;
            showLoadingDialog();
        } else if (searchSame) {
            return;
        }

        hideErrorView();
        switch (mSearchType) {
            case SEARCH_TYPE_ALL:
                getAllData(mPageNum);
                break;
            case SEARCH_TYPE_COMPOSER:
                getComposerData(mPageNum);
                break;
            case SEARCH_TYPE_PRODUCTION:
                getProductData(mPageNum);
                break;
        }
    }

    /**
     * pageNum is captured per request, so the callbacks know which page answered even if mPageNum
     * changes meanwhile.
     */
    private void getAllData(final int pageNum) {
        new SearchAllRequest(mCurrentWord, pageNum).sendPost(new HttpRequestListener<SearchAllListInfo>() {

            @Override
            public void onHttpSuccessResponse(SearchAllListInfo searchListInfo) {
                List<AllScoreInfo> infoList = searchListInfo.getList();
                // Page 1 replaces the list and scrolls to the top, or hides the list behind the
                // no-data view. The loading dialog is only shown when the word changes, so among
                // the success paths only this branch hides it.
                if (pageNum == 1) {
                    if (infoList == null || infoList.isEmpty()) {
                        mRcv.setVisibility(View.GONE);
                        showErrorView(R.string.no_score_data_hint, R.drawable.score_search_default_icon);
                    } else {
                        mAdapter.setNewInstance(infoList);
                        mRcv.setVisibility(View.VISIBLE);
                        mRcv.scrollToPosition(0);
                        // isLastPage ends load-more so the footer stops asking; otherwise the
                        // footer is reset for the next scroll.
                        if (searchListInfo.isLastPage()) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                    hideLoadingDialog();
                } else {
                    // An empty later page only toasts, and the footer state still follows
                    // isLastPage.
                    if (infoList != null && !infoList.isEmpty()) {
                        mAdapter.addData(infoList);
                    } else {
                        ToastUtils.makeShortToast("没有更多内容");
                    }
                    if (searchListInfo.isLastPage()) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                // Steps back from a failed later page of the current word, so the footer's retry
                // asks for it again. Marks the load-more footer failed and hides the dialog in
                // case the failed request was page 1.
                if (pageNum > 1 && pageNum == mPageNum) {
                    // Example: a failed page-3 request for "a" that returns after the word changed
                    // to "b" finds mPageNum at 1, so nothing is stepped back. A failed page 3 of
                    // the current word drops mPageNum to 2, and the next load-more asks for page 3
                    // again.
                    mPageNum--;
                }
                mAdapter.getLoadMoreModule().loadMoreFail();
                hideLoadingDialog();
            }
        }, SearchAllListInfo.class);
    }

    /**
     * Same flow as getAllData, with the composer request and ComposerInfo items.
     */
    private void getComposerData(final int pageNum) {
        new SearchComposerRequest(mCurrentWord, pageNum).sendPost(new HttpRequestListener<SearchComposerListInfo>() {

            @Override
            public void onHttpSuccessResponse(SearchComposerListInfo searchListInfo) {

                List<ComposerInfo> infoList = searchListInfo.getList();
                if (pageNum == 1) {
                    if (infoList == null || infoList.isEmpty()) {
                        mRcv.setVisibility(View.GONE);
                        showErrorView(R.string.no_score_data_hint, R.drawable.score_search_default_icon);
                    } else {
                        mAdapter.setNewInstance(infoList);
                        mRcv.setVisibility(View.VISIBLE);
                        mRcv.scrollToPosition(0);
                        if (searchListInfo.isLastPage()) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                    hideLoadingDialog();
                } else {
                    if (infoList != null && !infoList.isEmpty()) {
                        mAdapter.addData(infoList);
                    } else {
                        ToastUtils.makeShortToast("没有更多内容");
                    }
                    if (searchListInfo.isLastPage()) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                // Same step-back rule as the mixed-results error path, tied to this request's
                // page.
                if (pageNum > 1 && pageNum == mPageNum) {
                    mPageNum--;
                }
                mAdapter.getLoadMoreModule().loadMoreFail();
                hideLoadingDialog();
            }
        }, SearchComposerListInfo.class);
    }


    /**
     * Same flow again for works, with ProductionInfo items.
     */
    private void getProductData(final int pageNum) {
        new SearchProductRequest(mCurrentWord, pageNum).sendPost(new HttpRequestListener<SearchProductionListInfo>() {

            @Override
            public void onHttpSuccessResponse(SearchProductionListInfo searchListInfo) {
                List<ProductionInfo> infoList = searchListInfo.getList();
                if (pageNum == 1) {
                    if (infoList == null || infoList.isEmpty()) {
                        mRcv.setVisibility(View.GONE);
                        showErrorView(R.string.no_score_data_hint, R.drawable.score_search_default_icon);
                    } else {
                        mAdapter.setNewInstance(infoList);
                        mRcv.setVisibility(View.VISIBLE);
                        mRcv.scrollToPosition(0);
                        if (searchListInfo.isLastPage()) {
                            mAdapter.getLoadMoreModule().loadMoreEnd();
                        } else {
                            mAdapter.getLoadMoreModule().loadMoreComplete();
                        }
                    }
                    hideLoadingDialog();
                } else {
                    if (infoList != null && !infoList.isEmpty()) {
                        mAdapter.addData(infoList);
                    } else {
                        ToastUtils.makeShortToast("没有更多内容");
                    }
                    if (searchListInfo.isLastPage()) {
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                    } else {
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                    }
                }
            }

            @Override
            public void onHttpErrorResponse(int code, String message) {
                if (pageNum > 1 && pageNum == mPageNum) {
                    mPageNum--;
                }
                mAdapter.getLoadMoreModule().loadMoreFail();
                hideLoadingDialog();
            }
        }, SearchProductionListInfo.class);
    }


    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter's class tells which item type the rows hold. mAdapter is that same adapter,
        // so its data matches the position.
        if (adapter instanceof SearchAllAdapter) {
            AllScoreInfo allScoreInfo = (AllScoreInfo) mAdapter.getData().get(position);
            // Mixed results carry a flag: 2 opens the work detail, 1 opens the composer detail,
            // and any other flag does nothing.
            if (allScoreInfo.getFlag() == 2) {
                ProductionDetailActivity.start(getActivity(), allScoreInfo.getId());
            } else if (allScoreInfo.getFlag() == 1) {
                ComposerDetailActivity.start(getActivity(), allScoreInfo.getId());
            }
        } else if (adapter instanceof SearchComposerAdapter) {
            ComposerInfo composerInfo = (ComposerInfo) mAdapter.getData().get(position);
            ComposerDetailActivity.start(getActivity(), composerInfo.getId());
        } else if (adapter instanceof SearchProductionAdapter) {
            ProductionInfo productionInfo = (ProductionInfo) mAdapter.getData().get(position);
            ProductionDetailActivity.start(getActivity(), productionInfo.getId());
        }
    }
}
