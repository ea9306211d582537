/*
 * A single-layout adapter with paging support whose convert binds nothing, so rows show the layout
 * as inflated unless a subclass overrides convert.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class BaseLoadMoreQuickAdapter<T,VH extends BaseViewHolder>
        extends BaseQuickAdapter<T,VH> implements LoadMoreModule {

    /**
     * Left empty so the class can be created directly or extended.
     */
    @Override
    protected void convert(@NonNull VH vh, T t) {
    }

    public BaseLoadMoreQuickAdapter(int layoutResId) {
        super(layoutResId);
    }
}
