/*
 * Builds a form request to spi/io/preview with a score id and the stored user's id;
 * MyScoreActivity hands the reply to GalleryActivity.
 */
package com.lorderel.profyteacher.network.request;

import com.lorderel.profyteacher.utils.SPUtils;

import okhttp3.FormBody;

/*
  @desc：乐谱图片列表
 */
public class ScoreImageListRequest extends BaseRequest {
    public ScoreImageListRequest(String id) {
        super("spi/io/preview", true);
        params = new FormBody.Builder()
                .add("id", id)
                .add("userId", SPUtils.getPersonInfo().getId())
                .build();
    }
}
