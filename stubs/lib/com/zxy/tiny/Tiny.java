// Stand-in for the Tiny image compressor com.zxy.tiny (not served by any registry): compresses an
// image file for real with android.graphics.Bitmap, so that uploads get a small JPEG:
// Tiny.getInstance().source(path).asFile().withOptions(options).compressSync() decodes the file and
// writes a JPEG of options.quality into <cache dir>/tiny of the Application passed to init();
// compress(callback) does the same on a thread of its own and answers on the main thread.
package com.zxy.tiny;

import android.app.Application;

import com.zxy.tiny.core.CompressEngine;

public class Tiny {
    private static final Tiny INSTANCE = new Tiny();

    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** An image file to compress, by its path. */
    public CompressEngine source(String path) {
        return new CompressEngine(path);
    }

    public static class FileCompressOptions {
        /** JPEG quality, 0-100. */
        public int quality = 76;
    }
}
