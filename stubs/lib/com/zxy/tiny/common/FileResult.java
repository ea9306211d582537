// Stand-in for the Tiny image compressor com.zxy.tiny (not served by any registry): the result of a
// file compression: success, the compressed file's path, or what went wrong.
package com.zxy.tiny.common;

public class FileResult {
    public boolean success;
    public String outfile;
    public Throwable throwable;

    @Override
    public String toString() {
        return "FileResult{success=" + success + ", outfile='" + outfile + "', throwable=" + throwable + "}";
    }
}
