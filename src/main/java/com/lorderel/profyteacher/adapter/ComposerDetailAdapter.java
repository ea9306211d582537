/*
 * Binds a composer's works list that mixes group headers (type 1) with work rows (type 0).
 * BaseMultiItemQuickAdapter picks the layout from each entry's item type.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ProductionInfo;

public class ComposerDetailAdapter extends BaseMultiItemQuickAdapter<ProductionInfo,BaseViewHolder> {

    public ComposerDetailAdapter(){
        addItemType(1, R.layout.item_production_group);
        addItemType(0,R.layout.item_production);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder viewHolder, ProductionInfo productionInfo) {
        switch (viewHolder.getItemViewType()){
            case 0:
                String cnName;
                // Shows the English title alone when there is no Chinese title. Otherwise it
                // appends the Chinese title, e.g. "Symphony No. 5" and "命运" give "Symphony No.
                // 5（命运)".
                if(productionInfo.getWorkC().isEmpty()){
                    cnName = productionInfo.getWorkE();
                }else{
                    cnName = productionInfo.getWorkE()+"（"+productionInfo.getWorkC()+")";
                }
                viewHolder.setText(R.id.item_production_title_tv,cnName);
                break;
            case 1:
                viewHolder.setText(R.id.item_production_group_name_tv,productionInfo.getWorkTitleName());
                break;
        }
    }
}
