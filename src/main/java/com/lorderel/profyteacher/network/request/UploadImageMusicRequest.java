/*
 * Builds a request to spi/io/batchUpFile that keeps the file in the inherited uploadFile field and
 * sends the lesson id and the type plus one, so a type of 0 is sent as 1.
 */
package com.lorderel.profyteacher.network.request;

import java.io.File;

import okhttp3.FormBody;

/*
  @desc：上传图片乐谱
 */
public class UploadImageMusicRequest extends BaseRequest {

    public UploadImageMusicRequest(String lessonId, int type, File uploadFile) {
        super("spi/io/batchUpFile", true);
        this.uploadFile = uploadFile;
        params = new FormBody.Builder()
                .add("lessonId", lessonId)
                .add("type", String.valueOf(type + 1))
                .build();
    }

}
