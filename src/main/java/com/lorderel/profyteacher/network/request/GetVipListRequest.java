/*
 * Builds the "spi/combo/comboList" form on the newer instance with the fixed type "1". Its flags
 * match the defaults.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 获取会员套餐信息
 */
public class GetVipListRequest extends BaseRequest {

    public GetVipListRequest() {
        super("spi/combo/comboList", true, true, false);

        params = new FormBody.Builder()
                .add("type", "1")                        // 入参固定 代表老师
                .build();
    }
}
