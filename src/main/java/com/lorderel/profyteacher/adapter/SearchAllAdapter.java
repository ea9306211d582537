/*
 * Binds mixed search results, where type 1 entries are composers and type 2 entries are works,
 * each with its own layout. LoadMoreModule adds paging so more results can be appended.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.AllScoreInfo;

public class SearchAllAdapter extends BaseMultiItemQuickAdapter<AllScoreInfo, BaseViewHolder> implements LoadMoreModule {

    public SearchAllAdapter(){
        addItemType(1,R.layout.item_score_composer);
        addItemType(2,R.layout.item_production);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AllScoreInfo allScoreInfo) {
        switch (baseViewHolder.getItemViewType()){
            case 1:
                // Each type sets its own icon on the shared icon view and makes it visible.
                baseViewHolder.setImageResource(R.id.item_production_icon_iv,R.drawable.socre_composer_icon);
                baseViewHolder.setVisible(R.id.item_production_icon_iv,true);
                // Composer rows show the English and Chinese names in separate views.
                baseViewHolder.setText(R.id.item_score_name_tv,allScoreInfo.geteName());
                baseViewHolder.setText(R.id.item_score_chn_name_tv,allScoreInfo.getcName());
                break;
            case 2:
                baseViewHolder.setImageResource(R.id.item_production_icon_iv,R.drawable.score_product_icon);
                baseViewHolder.setVisible(R.id.item_production_icon_iv,true);
                String cnName;
                // Work rows use one title, adding the Chinese name in brackets only when it is
                // non-empty, e.g. "Requiem" and "安魂曲" give "Requiem（安魂曲)".
                if(allScoreInfo.getcName().isEmpty()){
                    cnName = allScoreInfo.geteName();
                }else{
                    cnName = allScoreInfo.geteName()+"（"+allScoreInfo.getcName()+")";
                }
                baseViewHolder.setText(R.id.item_production_title_tv,cnName);
                break;
        }
    }
}
