/*
 * Writes a text dump of each HTTP exchange to Logcat when printLog is true; when it is false,
 * requests pass straight through. intercept builds the whole dump in one StringBuilder: the
 * request line, headers and body, then the outcome of chain.proceed, then the response status,
 * timing, headers and body. It then hands the dump to log() once. log() splits long text into
 * Logcat-sized pieces under mLock. isPlaintext decides, for both request and response bodies,
 * whether the body text is appended or only its size.
 */
package com.lorderel.profyteacher.network.interceptor;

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
 * OkHttp interceptor that, when printLog is true, writes a text dump of each request and its
 * response to Logcat under LORDEREL_NETWORK. When printLog is false, requests pass through untouched.
 */
public class NetworkInterceptor implements Interceptor {

    private static final String LORDEREL_NETWORK = "LORDEREL_NETWORK";

    /**
     * Fallback charset used when a body has no Content-Type or the Content-Type names no charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Serialises log() so the pieces of two dumps written from different OkHttp threads do not
     * interleave in Logcat.
     */
    private Lock mLock = new ReentrantLock();

    /**
     * Fixed at construction; there is no setter, so logging cannot be switched on or off for an
     * existing interceptor.
     */
    private boolean printLog;

    public NetworkInterceptor(boolean printLog) {
        this.printLog = printLog;
    }

    /**
     * Emits the text as several Log.i entries of at most 3072 chars each, cutting just after the
     * last newline inside each window where one exists. Example: for a 5000-char dump whose last
     * newline in the first 3072 chars is at index 3000, the first entry gets chars 0..3000 (3001
     * chars) and the second gets the remaining 1999. Null or empty input logs nothing.
     */
    private void log(CharSequence str) {
        if (str == null || str.length() == 0) {
            return;
        }
        try {
            mLock.lock();
            int maxLogLength = 3 * 1024;
            do {
                if (str.length() >= maxLogLength) {
                    int pos = str.subSequence(0, maxLogLength).toString().lastIndexOf('\n');
                    // With no newline in the window, the cut falls at exactly maxLogLength, which
                    // may split a line in two.
                    pos = pos >= 0 ? pos + 1 : maxLogLength;
                    Log.i(LORDEREL_NETWORK, str.subSequence(0, pos).toString());
                    str = str.subSequence(pos, str.length());
                } else {
                    Log.i(LORDEREL_NETWORK, str.toString());
                    str = "";
                }
            } while (str.length() > 0);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With logging off, nothing is buffered or read, so the exchange costs no extra work.
        if (!printLog) {
            return chain.proceed(request);
        }

        StringBuilder sb = new StringBuilder();
        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        sb.append(" \n");
        // Application-level interceptors get a null connection, so the protocol shown is then only
        // an assumed HTTP/1.1 label.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        sb.append("--> " + request.method() + ' ' + request.url() + ' ' + protocol);
        sb.append("\n");

        Headers requestHeaders = request.headers();
        if (requestHeaders != null && requestHeaders.size() > 0) {
            int count = requestHeaders.size();
            for (int i = 0; i < count; i++) {
                String key = requestHeaders.name(i);
                String value = requestHeaders.value(i);
                sb.append(key);
                sb.append(": ");
                sb.append(value);
                sb.append("\n");
            }
        }

        if (hasRequestBody) {
            sb.append(" \n");

            Buffer buffer = new Buffer();
            // Serialises the body into a separate in-memory buffer so its bytes can be inspected
            // and decoded for the dump.
            requestBody.writeTo(buffer);

            Charset charset = UTF8;
            MediaType contentType = requestBody.contentType();
            boolean jsonFormat = false;
            if (contentType != null) {
                // contentType.charset(default) returns the declared charset, or UTF-8 when none is
                // declared.
                charset = contentType.charset(charset);
                // Only the exact subtype "json" is reparsed and pretty-printed. Other text bodies,
                // and JSON that does not parse, are appended as they are.
                jsonFormat = "json".equals(contentType.subtype());
            }

            if (isPlaintext(buffer)) {
                String requestBodyStr = buffer.readString(charset);
                if (jsonFormat) {
                    try {
                        // fastjson parses the body and re-serialises it with pretty formatting; a
                        // JSONException falls back to the raw text, so a malformed JSON body is
                        // still shown.
                        sb.append(JSON.toJSONString(JSON.parse(requestBodyStr), true));
                    } catch (JSONException e) {
                        sb.append(requestBodyStr);
                    }
                    sb.append("\n");
                } else {
                    sb.append(requestBodyStr);
                    sb.append("\n");
                }

                sb.append("--> END ");
                sb.append(request.method());
                sb.append(" (");
                sb.append(requestBody.contentLength());
                sb.append("-byte body)");
                sb.append("\n");

            } else {
                sb.append("--> END ");
                sb.append(request.method());
                sb.append(" (binary ");
                sb.append(requestBody.contentLength());
                sb.append("-byte body omitted)");
                sb.append("\n");
            }
        } else {
            sb.append("--> END ");
            sb.append(request.method());
            sb.append("\n");
        }

        sb.append(" \n");

        // Timing starts only after the request dump is built, so the formatting cost is not
        // counted.
        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception e) {
            // The partial dump is logged with the failure, then the same exception is rethrown, so
            // callers see the original error unchanged.
            sb.append("<-- HTTP FAILED: ").append(e.toString()).append("\n");
            log(sb);
            throw e;
        }

        // Measured before the response body is buffered below, so it covers only the time until
        // proceed returned with headers.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        ResponseBody responseBody = response.body();
        boolean hasResponseBody = responseBody != null;
        long contentLength = hasResponseBody ? responseBody.contentLength() : 0;
        // contentLength is -1 when the server sent no length (e.g. a chunked body), giving
        // "unknown-length"; a length of 512 gives "512-byte".
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";
        sb.append("<-- ");
        sb.append(response.protocol());
        sb.append(' ');
        sb.append(response.code());
        sb.append(' ');
        sb.append(response.message());
        sb.append(' ');
        sb.append(response.request().url());
        sb.append(" (");
        sb.append(tookMs);
        sb.append("ms");
        sb.append(", ");
        sb.append(bodySize);
        sb.append(" body");
        sb.append(')');
        sb.append("\n");

        Headers headers = response.headers();
        if (headers != null && headers.size() > 0) {
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                sb.append(headers.name(i));
                sb.append(": ");
                sb.append(headers.value(i));
                sb.append("\n");
            }
        }

        // Takes this branch when OkHttp's HttpHeaders.hasBody says the response carries no body
        // (for example a HEAD response), or when body() is null.
        if (!HttpHeaders.hasBody(response) || !hasResponseBody) {
            sb.append("<-- END HTTP");
            sb.append("\n");
        } else {
            sb.append(" \n");

            BufferedSource source = responseBody.source();
            // Pulls the entire body into the source's own buffer; the bytes stay there, so the
            // caller can still read the body after this interceptor returns.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            boolean jsonFormat = false;
            if (contentType != null) {
                jsonFormat = "json".equals(contentType.subtype());
                Charset decode = contentType.charset(charset);
                if (decode != null) {
                    charset = decode;
                }
            }

            if (isPlaintext(buffer)) {
                // A declared length of 0 skips decoding, but -1 (unknown) still decodes the
                // buffered bytes.
                if (contentLength != 0) {
                    // Reads from a clone so the original buffer, which backs the caller's
                    // ResponseBody, is not drained.
                    String responseBodyStr = buffer.clone().readString(charset);
                    if (jsonFormat) {
                        try {
                            sb.append(JSON.toJSONString(JSON.parse(responseBodyStr), true));
                        } catch (JSONException e) {
                            sb.append(responseBodyStr);
                        }
                        sb.append("\n");
                    } else {
                        sb.append(responseBodyStr);
                        sb.append("\n");
                    }
                }

                sb.append("<-- END HTTP (");
                // Reports the bytes actually buffered, which is correct even when the declared
                // length was -1.
                sb.append(buffer.size());
                sb.append("-byte body)");
                sb.append("\n");
            } else {
                sb.append("<-- END HTTP (");
                sb.append(buffer.size());
                sb.append("-byte body)");
                sb.append("\n");
            }
        }

        sb.append(" \n");

        log(sb);

        return response;

    }

    /**
     * Samples up to the first 64 bytes and decodes at most 16 UTF-8 code points from them. Any ISO
     * control character other than whitespace marks the body as binary. An empty buffer exits the
     * loop at once and counts as plain text.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // For a 10-byte body all 10 bytes are copied; for a 1000-byte body only the first 64
            // are.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false;
        }
    }
}
