/*
 * Receives the outcome of a request from the wrappers: a result, or an error code and message.
 */
package com.lorderel.profyteacher.network;

public interface HttpRequestListener<T> {
    void onHttpSuccessResponse(T response);

    void onHttpErrorResponse(int errorCode, String errorMsg);
}
