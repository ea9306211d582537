// Stand-in for the Tiny image compressor com.zxy.tiny (not served by any registry): the source of a
// compression, turned into a file compression by asFile().
package com.zxy.tiny.core;

public class CompressEngine {
    private final String sourcePath;

    public CompressEngine(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public FileCompressEngine asFile() {
        return new FileCompressEngine(sourcePath);
    }
}
