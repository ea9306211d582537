/*
 * Builds the "spi/up/deleteLessonMusic" form on the newer instance. It sends the lesson and music
 * ids with the user id read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 删除伴奏或者课程曲谱
 */
public class DeleteMusicToCourseRequest extends BaseRequest {

    public DeleteMusicToCourseRequest(String lessonId, String musicId) {
        super("spi/up/deleteLessonMusic", true);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("lessonId", lessonId)
                .add("musicId", musicId)
                .build();

    }
}
