/*
 * Builds the "spi/up/addMusicToLesson" form on the newer Retrofit instance. It sends the given
 * lesson and music ids with the user id read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 添加伴奏到课程
 */
public class AddMusicToCourseRequest extends BaseRequest {

    public AddMusicToCourseRequest(String lessonId, String musicId) {
        super("spi/up/addMusicToLesson", true);
        params = new FormBody.Builder()
                .add("userId", SPUtils.getPersonInfo().getId())
                .add("lessonId", lessonId)
                .add("musicId", musicId)
                .build();

    }
}
