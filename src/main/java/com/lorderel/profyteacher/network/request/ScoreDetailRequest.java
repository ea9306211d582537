/*
 * Builds a form request to spi/works/getCompleteInfo that carries the given id and the stored
 * user's id, the same two fields the work-detail request sends.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：乐谱详情
 */
public class ScoreDetailRequest extends BaseRequest {
    public ScoreDetailRequest(String id) {
        super("spi/works/getCompleteInfo", true);
        params = new FormBody.Builder()
                .add("id", id)
                .add("userId",SPUtils.getPersonInfo().getId())
                .build();
    }
}
