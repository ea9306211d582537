package com.lorderel.profyteacher.network;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

//主要的用于请求的接口
public interface MainRequestService {

    /**
     * 向指定路径发送POST请求
     * @return 以字符串形式返回的响应
     */
    @POST("{path}")
    Call<String> netWorkPostRequest(@Path(value = "path", encoded = true) String cgiPath, @Body RequestBody json);
}
