/*
 * Builds the "spi/up/getLessonScores" form on the newer instance. It sends the lesson id and the
 * user id read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 查看课程的曲谱库信息
 */
public class CourseScoreInfoRequest extends BaseRequest {

    public CourseScoreInfoRequest(String lessonId) {
        super("spi/up/getLessonScores", true);
        params = new FormBody.Builder()
                .add("lessonId", lessonId)
                .add("userId", SPUtils.getPersonInfo().getId())
                .build();
    }
}
