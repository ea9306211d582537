/*
 * Builds a multipart form request to appLog/log that uploads a log file as a text/plain part named
 * file, under the file's own name. The access token and lesson id follow as plain form fields,
 * added by a helper that writes one part per field.
 */
package com.lorderel.profyteacher.network.request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UpLoadLogRequest extends BaseRequest {
    public UpLoadLogRequest(String lessonId, String accessToken, File logFile) {
        super("appLog/log", false);
        RequestBody logFileBody = RequestBody.create(MediaType.parse("text/plain"), logFile);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", logFile.getName(), logFileBody);
        params = addFormParts(builder, lessonId, accessToken).build();
    }

    /**
     * Adds one form-data part per map entry, each with a hand-built Content-Disposition header
     * naming the key and a body with no media type. The parts come after the file part in HashMap
     * iteration order, so accessToken and lessonId may appear in either order.
     */
    private MultipartBody.Builder addFormParts(MultipartBody.Builder builder, String lessonId, String accessToken) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("lessonId", lessonId);
        if (!map.isEmpty()) {
            for (String key : map.keySet()) {
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                        RequestBody.create(null, map.get(key)));
            }
        }
        return builder;
    }

}
