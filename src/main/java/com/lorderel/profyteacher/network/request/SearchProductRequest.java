/*
 * Builds a paged form request to spi/works/workSearch with the keyword, the caller's page number
 * and a fixed page size of 20.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/*
  @desc：乐谱查询
 */
public class SearchProductRequest extends BaseRequest {

    public SearchProductRequest(String keyWord, int pageNum) {
        super("spi/works/workSearch", true);
        params = new FormBody.Builder()
                .add("keyWord", keyWord)
                .add("pageNum", String.valueOf(pageNum))
                .add("pageSize", String.valueOf(20))
                .build();
    }

}
