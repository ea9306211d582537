/*
 * Builds a paged form request to spi/composer/composerSearch with the keyword, the caller's page
 * number and a fixed page size of 20.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/*
  @desc：搜索作曲家
 */
public class SearchComposerRequest extends BaseRequest {
    public SearchComposerRequest(String keyWord, int pageNum) {
        super("spi/composer/composerSearch", true);
        params = new FormBody.Builder()
                .add("keyWord", keyWord)
                .add("pageNum", String.valueOf(pageNum))
                .add("pageSize", String.valueOf(20))
                .build();
    }
}
