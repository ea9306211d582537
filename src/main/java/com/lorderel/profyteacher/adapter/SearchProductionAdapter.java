/*
 * Binds work search results with paging into a caller-chosen layout that must contain the title
 * view. Each title is the English name, followed by the Chinese name in brackets when that is not
 * empty.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ProductionInfo;

public class SearchProductionAdapter extends BaseQuickAdapter<ProductionInfo,BaseViewHolder> implements LoadMoreModule {

    public SearchProductionAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, ProductionInfo productionInfo) {
        String cnName;
        // An empty Chinese name gives the English name alone.
        if(productionInfo.getWorkC().isEmpty()){
            cnName = productionInfo.getWorkE();
        }else{
            cnName = productionInfo.getWorkE()+"（"+productionInfo.getWorkC()+")";
        }
        baseViewHolder.setText(R.id.item_production_title_tv,cnName);
    }
}
