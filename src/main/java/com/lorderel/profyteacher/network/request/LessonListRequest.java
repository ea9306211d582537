/*
 * Builds the "lesson/getListForPager" form on the older instance for the stored teacher id and
 * access token. Only the status filter and the sort order depend on type.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/**
 * 获取课程列表
 */
public class LessonListRequest extends BaseRequest {

    public LessonListRequest(int type) {
        super("lesson/getListForPager", false);

        // Only type 1 selects statuses '0' and '1' sorted by startTime ascending. Any other value,
        // for example 2 or 0, selects status '-1' sorted descending.
        if (type == 1) {
            params = new FormBody.Builder()
                    .add("filters[status]", "('0','1')")            // ‘0’（预约中课程） '1'(进行中)
                    .add("sort", "startTime")
                    .add("order", "asc")
                    .add("filters[teacherId]", SPUtils.getPersonInfo().getId())
                    .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                    .build();
        } else {
            params = new FormBody.Builder()
                    .add("filters[status]", "('-1')")         //  ‘-1’（已完成课程）
                    .add("sort", "startTime")
                    .add("order", "desc")
                    .add("filters[teacherId]", SPUtils.getPersonInfo().getId())
                    .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                    .build();
        }
    }
}
