/*
 * Builds the "spi/composer/composerDetail" form on the newer instance with only the given id, no
 * user data.
 */
package com.lorderel.profyteacher.network.request;

import okhttp3.FormBody;

/**
 * 作曲家详情
 */
public class ComposerDetailRequest extends BaseRequest {

    public ComposerDetailRequest(String id) {
        super("spi/composer/composerDetail", true);
        params = new FormBody.Builder()
                .add("id", id)
                .build();
    }
}
