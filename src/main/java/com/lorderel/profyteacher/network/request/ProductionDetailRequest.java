/*
 * Builds a form request to spi/works/getWorkDetail that sends the given work id together with the
 * id of the user held by SPUtils.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：乐谱详情
 */
public class ProductionDetailRequest extends BaseRequest {
    public ProductionDetailRequest(String id) {
        super("spi/works/getWorkDetail", true);
        params = new FormBody.Builder()
                .add("id", id)
                .add("userId",SPUtils.getPersonInfo().getId())
                .build();
    }
}
