// Stand-in for the Tiny image compressor com.zxy.tiny (not served by any registry): compresses the
// source image file into a new JPEG in the app's cache dir (see Tiny).
package com.zxy.tiny.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;
import com.zxy.tiny.common.FileResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCompressEngine {
    private final String sourcePath;
    private Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();

    FileCompressEngine(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public FileCompressEngine withOptions(Tiny.FileCompressOptions options) {
        if (options != null) {
            this.options = options;
        }
        return this;
    }

    /** Compresses on the calling thread. */
    public FileResult compressSync() {
        FileResult result = new FileResult();
        try {
            result.outfile = compress();
            result.success = true;
        } catch (IOException | RuntimeException e) {
            result.throwable = e;
        }
        return result;
    }

    /** Compresses on a thread of its own and calls back on the main thread. */
    public void compress(FileCallback callback) {
        new Thread(() -> {
            FileResult result = compressSync();
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.callback(result.success, result.outfile, result.throwable));
        }, "tiny-compress").start();
    }

    private String compress() throws IOException {
        Application application = Tiny.getInstance().getApplication();
        if (application == null) {
            throw new IllegalStateException("Tiny.getInstance().init(application) was not called");
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inJustDecodeBounds = true;
        decode(decode);
        if (decode.outWidth <= 0 || decode.outHeight <= 0) {
            throw new IOException("not a readable image: " + sourcePath);
        }
        decode.inJustDecodeBounds = false;
        Bitmap bitmap = decode(decode);
        if (bitmap == null) {
            throw new IOException("cannot decode " + sourcePath);
        }
        File dir = new File(application.getCacheDir(), "tiny");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("cannot create " + dir);
        }
        File outfile = File.createTempFile("tiny-", ".jpg", dir);
        try (OutputStream out = new FileOutputStream(outfile)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out)) {
                throw new IOException("cannot encode " + sourcePath);
            }
        } finally {
            bitmap.recycle();
        }
        return outfile.getAbsolutePath();
    }

    /**
     * Decodes the source through a stream opened and closed here (decodeFile closes its own stream
     * through a call that Robolectric's native graphics cannot make on this JVM).
     */
    private Bitmap decode(BitmapFactory.Options opts) throws IOException {
        try (InputStream in = new FileInputStream(sourcePath)) {
            return BitmapFactory.decodeStream(in, null, opts);
        }
    }
}
