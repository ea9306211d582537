/*
 * Binds a work's score list that mixes section headers (type 1) with score rows (type 0). Score
 * rows expose the more button and the favorite icon as child click targets, so a listener
 * registered on the adapter can tell which was tapped.
 */
package com.lorderel.profyteacher.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.entity.ScoreInfo;

public class ProductionDetailAdapter extends BaseMultiItemQuickAdapter<ScoreInfo, BaseViewHolder> {

    public ProductionDetailAdapter(){
        addItemType(1, R.layout.item_score_group);
        addItemType(0,R.layout.item_score);
        addChildClickViewIds(R.id.item_score_more_tv,R.id.item_score_favorite_iv);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder viewHolder, ScoreInfo scoreInfo) {
        switch (viewHolder.getItemViewType()){
            case 0:
                viewHolder.setText(R.id.item_score_title_tv,scoreInfo.getSubTitle());
                // Status 1 shows the filled favorite icon, and any other value shows the outline
                // icon.
                if(scoreInfo.getStatus() == 1){
                    viewHolder.setImageResource(R.id.item_score_favorite_iv,R.drawable.favorite_icon_h);
                }else {
                    viewHolder.setImageResource(R.id.item_score_favorite_iv,R.drawable.favorite_icon_n);
                }
                // Builds one info line from size and page count, with a placeholder for each
                // unknown part. For example, size "2.5" and 12 pages give "2.5M * 12页数", and an
                // empty size with 0 pages gives two placeholders joined by " * ".
                StringBuilder sizeStr = new StringBuilder();
                if(scoreInfo.getSize().isEmpty()){
                    sizeStr.append("文件大小不明");
                }else{
                    sizeStr.append(scoreInfo.getSize());
                    sizeStr.append("M");
                }
                sizeStr.append(" * ");
                if(scoreInfo.getPageNum() == 0){
                    sizeStr.append("文件页数不明");
                }else{
                    sizeStr.append(scoreInfo.getPageNum()+"页数");
                }
                viewHolder.setText(R.id.item_score_pdf_tv,sizeStr.toString());
                // An empty publisher is shown as unknown rather than left blank.
                viewHolder.setText(R.id.item_score_publish_tv,"出版商："+(scoreInfo.getPublisherInfo().isEmpty()?"不明":scoreInfo.getPublisherInfo()));
                break;
            case 1:
                // Headers reuse getSubTitle as the group name.
                viewHolder.setText(R.id.item_score_group_name_tv,scoreInfo.getSubTitle());
                break;
        }
    }
}
