/*
 * Builds the "spi/works/getMyWorks" form on the newer instance. It sends the stored user id, the
 * given pageNum as is, and a fixed pageSize of 20.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 我的作品集
 */
public class MyScoresRequest extends BaseRequest {
    public MyScoresRequest(int pageNum) {
        super("spi/works/getMyWorks", true);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("pageNum", String.valueOf(pageNum))
                .add("pageSize", String.valueOf(20))
                .build();
    }
}
