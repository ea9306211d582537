/*
 * Binds composer search results with paging, using the layout passed by the caller. That layout
 * must contain the English and Chinese name views set in convert.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ComposerInfo;

public class SearchComposerAdapter extends BaseQuickAdapter<ComposerInfo, BaseViewHolder> implements LoadMoreModule {

    public SearchComposerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ComposerInfo composerInfo) {
        baseViewHolder.setText(R.id.item_score_name_tv,composerInfo.getComposerE());
        baseViewHolder.setText(R.id.item_score_chn_name_tv,composerInfo.getComposerC());
    }
}
