/*
 * Builds a form request to user/update for the stored user, named by id and access token. The
 * fields value lists name, age, sex and email, which follow with the caller's values.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：更新个人信息
 */
public class UpdatePersonInfoRequest extends BaseRequest {

    public UpdatePersonInfoRequest(String name, String age, String sex, String email) {
        super("user/update", false);
        params = new FormBody.Builder()
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .add("id", SPUtils.getPersonInfo().getId())
                .add("fields", "name,age,sex,email")
                .add("name", name)
                .add("age", age)
                .add("sex", sex)
                .add("email", email)
                .build();
    }

}
