// Stand-in for the whiteboard SDK (com.herewhite, a cloud whiteboard in a WebView; not served by any
// registry): the result callback of an asynchronous SDK call.
package com.herewhite.sdk.domain;

public interface Promise<T> {
    void then(T t);

    void catchEx(SDKError t);
}
