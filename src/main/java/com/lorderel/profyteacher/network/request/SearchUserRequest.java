/*
 * Builds a form request to user/getByAccount that looks up the given account, sending the literal
 * type value (0) and the stored user's access token.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：搜索用户
 */
public class SearchUserRequest extends BaseRequest {

    public SearchUserRequest(String account) {
        super("user/getByAccount", false);
        params = new FormBody.Builder()
                .add("type", "(0)")
                .add("account", account)
                .add("accessToken", SPUtils.getPersonInfo().getAccessToken())
                .build();
    }
}
