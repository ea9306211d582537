/*
 * Builds a form request to spi/works/musicStoreUp with a score id, the stored user's id and the
 * caller's flag as a decimal string; MyScoreActivity passes 2 and then drops the row.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：乐谱收藏与取消
 */
public class ScoreFavoriteRequest extends BaseRequest {
    public ScoreFavoriteRequest(String musicId, int flag) {
        super("spi/works/musicStoreUp", true);
        params = new FormBody.Builder()
                .add("id", musicId)
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("flag", String.valueOf(flag))
                .build();
    }
}
