/*
 * Builds the "spi/lesson/setLiveBoard" form on the newer instance. It sends the stored user id,
 * the lesson id and boardFlag as decimal text.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 打开关闭白板
 */
public class OpenWhiteBoardRequest extends BaseRequest {

    public OpenWhiteBoardRequest(String lessonId, int boardFlag) {
        super("spi/lesson/setLiveBoard", true);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("lessonId", lessonId)
                .add("boardFlag", boardFlag + "")
                .build();
    }
}
