// Stand-in for the Tiny image compressor com.zxy.tiny (not served by any registry): the answer of
// an asynchronous file compression, called on the main thread.
package com.zxy.tiny.callback;

public interface FileCallback {
    void callback(boolean isSuccess, String outfile, Throwable t);
}
