/*
 * Builds the "spi/up/deleteLocalLessonMusic" form on the newer instance with only the given id, no
 * user data.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 删除本地课程图片或伴奏文件
 */
public class DeleteImageMusicRequest extends BaseRequest {

    public DeleteImageMusicRequest(String id) {
        super("spi/up/deleteLocalLessonMusic", true);
        params = new FormBody.Builder()
                .add("id", id)
                .build();
    }
}
