/*
 * Builds the "lesson/teacherInsert" form on the older instance with toasts off. Without network,
 * the listener still gets the -200 error but no toast appears.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 创建课程
 */
public class CreateCourseRequest extends BaseRequest {

    /**
     * Times are sent as decimal text, and localTime is the device clock in milliseconds, taken
     * when the object is built rather than when it is sent.
     */
    public CreateCourseRequest(String studentId, String teacherId, int type, Long startTime, Long endTime) {
        super ("lesson/teacherInsert", false, false);

        params = new FormBody.Builder()
                .add("studentId", studentId)
                .add("teacherId", teacherId)
                .add("type", String.valueOf(type))
                .add("startTime", String.valueOf(startTime))
                .add("endTime", String.valueOf(endTime))
                .add("localTime", String.valueOf(System.currentTimeMillis()))
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }
}
