/*
 * Builds a paged form request to spi/works/comprehensiveSearch with the keyword, the caller's page
 * number and a fixed page size of 20.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/*
  @desc：综合检索~
 */
public class SearchAllRequest extends BaseRequest {

    public SearchAllRequest(String keyWord, int pageNum) {
        super("spi/works/comprehensiveSearch", true);
        params = new FormBody.Builder()
                .add("keyWord", keyWord)
                .add("pageNum", String.valueOf(pageNum))
                .add("pageSize", String.valueOf(20))
                .build();
    }

}
