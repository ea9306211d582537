/*
 * Builds the "lesson/setComment" form on the older instance. It sends the lesson id, the comment
 * text and the access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 课程结束后课程评语
 */
public class EvaluationRequest extends BaseRequest {

    public EvaluationRequest(String lessonId, String comment) {
        super ("lesson/setComment", false);
        params = new FormBody.Builder()
                .add("lessonId", lessonId)
                .add("comment", comment)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
