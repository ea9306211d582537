/*
 * Builds the "spi/io/oneKeyDelFile" form on the newer instance. It sends only the lesson id, with
 * no user or token.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 一键删除曲谱图片
 */
public class DeleteAllScoreImageRequest extends BaseRequest {

    public DeleteAllScoreImageRequest(String lessonId) {
        super("spi/io/oneKeyDelFile", true);
        params = new FormBody.Builder()
                .add("lessonId", lessonId)
                .build();
    }

}
