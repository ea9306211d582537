/*
 * Builds the "lesson/teacherDelete" form on the older instance. It sends the lesson id and the
 * access token read at construction time.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 删除课程
 */
public class DeleteCourseRequest extends BaseRequest {

    public DeleteCourseRequest(String id) {
        super ("lesson/teacherDelete", false);
        params = new FormBody.Builder()
                .add("id", id)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }

}
