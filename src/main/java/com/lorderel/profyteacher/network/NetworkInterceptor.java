/*
 * An OkHttp interceptor that builds one text block per call, covering the request line, headers
 * and body, then the response status, elapsed time, headers and body, and writes it out through
 * log. The request body is written into a separate local Buffer to read it. The response body is
 * pulled fully into its source's own buffer and a clone of that buffer is decoded, so the caller
 * can still read the whole body. isPlaintext samples the start of each body to choose between
 * printing its text and printing only its size. A lock serialises log so that the chunks of
 * concurrent calls on one instance do not interleave.
 */
package com.lorderel.profyteacher.network;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * When built with show = true, this logs each request and response (start line, headers, body) to
 * logcat under LORDEREL_NETWORK. Otherwise requests pass straight through.
 */
public class NetworkInterceptor implements Interceptor {
    private static final String LORDEREL_NETWORK = "LORDEREL_NETWORK";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * One lock per interceptor instance; it guards only the writing of chunks, not the building of
     * each call's text.
     */
    private Lock mLock = new ReentrantLock();

    private boolean printLog;
    public NetworkInterceptor(boolean show) {
        printLog = show;
    }

    /**
     * Splits a long message into pieces of at most 3072 characters, breaking after the last
     * newline inside each window when there is one, so each logcat entry stays short enough not to
     * be cut. Example: for a 5000-character message whose last newline in the first 3072
     * characters is at index 2999, the first entry is characters 0 to 2999 and the remaining 2000
     * go out as a second entry.
     */
    private void log(CharSequence message) {
        if(message == null || message.length() == 0) {
            return;
        }
        try {
            mLock.lock();
            CharSequence tempMessage = message;
            int maxLogLength = 1024 * 3;
            do {
                if (tempMessage.length() >= maxLogLength) {
                    int index = tempMessage.subSequence(0, maxLogLength).toString().lastIndexOf("\n");
                    // Adding one keeps the newline at the end of the earlier piece; without any
                    // newline the window is cut at exactly 3072 characters, possibly mid-line.
                    index = index >= 0 ? index+1 : maxLogLength;
                    Log.i(LORDEREL_NETWORK, tempMessage.subSequence(0, index).toString());
                    tempMessage = tempMessage.subSequence(index, tempMessage.length());
                } else {
                    Log.i(LORDEREL_NETWORK, tempMessage.toString());
                    // Emptying the message ends the do-while loop after the final short piece.
                    tempMessage = "";
                }
            } while (tempMessage.length() > 0);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // When logging is off, nothing is built and neither body is read.
        if(!printLog) {
            return chain.proceed(request);
        }

        StringBuilder sBuilder = new StringBuilder();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        sBuilder.append(" \n");
        // The connection is null for an application-level interceptor, in which case HTTP/1.1 is
        // printed as the protocol.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        sBuilder.append("--> " + request.method() + " " + request.url() + " " + protocol);
        sBuilder.append("\n");

        Headers headers = request.headers();
        if(headers != null && headers.size() > 0) {
            int length = headers.size();
            for (int i = 0; i < length; i++) {
                String name = headers.name(i);
                String value = headers.value(i);
                sBuilder.append(name);
                sBuilder.append(": ");
                sBuilder.append(value);
                sBuilder.append("\n");
            }
        }
        if (hasRequestBody) {
            sBuilder.append(" \n");
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            boolean isJson = false;
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // Uses the charset parameter of the content type, falling back to UTF-8 when it
                // names none.
                charset = contentType.charset(UTF8);
                // Only an exact "json" subtype counts: "application/json" is pretty-printed, but a
                // subtype such as "vnd.api+json" is logged as plain text.
                isJson = "json".equals(contentType.subtype());
            }

            if (isPlaintext(buffer)) {
                String requestBodyStr= buffer.readString(charset);
                if(isJson) {
                    // JSON bodies are parsed with fastjson and re-serialised pretty-printed for
                    // the log. Text that does not parse is logged as it came.
                    String json;
                    try {
                        json = JSON.toJSONString(JSON.parse(requestBodyStr),true);
                    } catch (JSONException e) {
                        json = requestBodyStr;
                    }
                    sBuilder.append(json);
                    sBuilder.append("\n");
                } else {
                    sBuilder.append(requestBodyStr);
                    sBuilder.append("\n");
                }
                sBuilder.append("--> END ");
                sBuilder.append(request.method());
                sBuilder.append(" (");
                // contentLength is -1 when the body's length is unknown, and that value is printed
                // as it is.
                sBuilder.append(requestBody.contentLength());
                sBuilder.append("-byte body)");
                sBuilder.append("\n");
            } else {
                sBuilder.append("--> END ");
                sBuilder.append(request.method());
                sBuilder.append(" (binary ");
                sBuilder.append(requestBody.contentLength());
                sBuilder.append("-byte body omitted)");
                sBuilder.append("\n");
            }
        } else {
            sBuilder.append("--> END ");
            sBuilder.append(request.method());
            sBuilder.append("\n");
        }
        sBuilder.append(" \n");

        // Timing starts after the request text is built, so the logged milliseconds cover only the
        // network call and the interceptors after this one.
        long startTime = System.nanoTime();

        //execute request
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // On failure the request part is still logged, followed by the exception, and the same
            // exception is rethrown unchanged to the caller.
            sBuilder.append("<-- HTTP FAILED: ").append(e.toString()).append("\n");
            log(sBuilder);
            throw e;
        }

        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime);

        ResponseBody responseBody = response.body();
        boolean hasResponseBody = responseBody != null;
        // An unknown length is reported as -1 and printed as "unknown-length"; a missing body
        // counts as 0.
        long contentLength = hasResponseBody ? responseBody.contentLength() : 0;
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

        sBuilder.append("<-- ");
        sBuilder.append(response.protocol());
        sBuilder.append(' ');
        sBuilder.append(response.code());
        sBuilder.append(' ');
        sBuilder.append(response.message());
        sBuilder.append(' ');
        sBuilder.append(response.request().url());
        sBuilder.append(" (");
        sBuilder.append(tookMs);
        sBuilder.append("ms, ");
        sBuilder.append(bodySize);
        sBuilder.append(" body)");
        sBuilder.append("\n");

        Headers respHeaders = response.headers();
        if(respHeaders != null && respHeaders.size() > 0) {
            int length = respHeaders.size();
            for (int i = 0; i < length; i++) {
                sBuilder.append(respHeaders.name(i));
                sBuilder.append(": ");
                sBuilder.append(respHeaders.value(i));
                sBuilder.append("\n");
            }
        }
        // OkHttp's hasBody is false for responses that carry no body by protocol, such as replies
        // to HEAD or 204 and 304 statuses, so these end with only the status and headers.
        if (!HttpHeaders.hasBody(response) || !hasResponseBody) {
            sBuilder.append("<-- END HTTP");
            sBuilder.append("\n");
        } else  {
            sBuilder.append(" \n");

            BufferedSource source = responseBody.source();
            // Buffers the entire response body in memory; the body's source then serves those same
            // bytes to the caller, so nothing is lost by reading ahead.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            boolean isJson = false;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                isJson = "json".equals(contentType.subtype());
                charset = contentType.charset(UTF8);
                // Guards against a null charset from the content type so that readString below
                // always has a charset.
                if(charset == null) {
                    charset = UTF8;
                }
            }

            if (!isPlaintext(buffer)) {
                sBuilder.append("<-- END HTTP (");
                // The byte count here is the number of bytes actually buffered, which can differ
                // from the header length printed above.
                sBuilder.append(buffer.size());
                sBuilder.append("-byte body)");
                sBuilder.append("\n");
            } else {
                // A declared length of 0 skips decoding, while an unknown length (-1) still
                // decodes whatever was buffered.
                if (contentLength != 0) {
                    // Reading from a clone leaves the shared buffer full for the code that
                    // consumes the response after this interceptor returns it.
                    String responseString= buffer.clone().readString(charset);
                    if(isJson) {
                        String json;
                        try {
                            json = JSON.toJSONString(JSON.parse(responseString),true);
                        } catch (JSONException e) {
                            json = responseString;
                        }
                        sBuilder.append(json);
                        sBuilder.append("\n");
                    } else {
                        sBuilder.append(responseString);
                        sBuilder.append("\n");
                    }
                }
                sBuilder.append("<-- END HTTP (");
                sBuilder.append(buffer.size());
                sBuilder.append("-byte body)");
                sBuilder.append("\n");
            }
        }
        sBuilder.append(" \n");

        log(sBuilder);
        return response;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long bufferSize = buffer.size();
            // Samples at most the first 64 bytes, and the loop below checks at most 16 code points
            // from that sample.
            long byteCount = (bufferSize< 64) ? bufferSize : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tabs, newlines and carriage returns pass because they are whitespace, but a NUL
                // or any other non-whitespace control character marks the body as binary. An empty
                // buffer ends the loop at once and counts as text.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }
}
