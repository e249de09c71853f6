/*
 * Streams a URL's body into a file on a new thread for each call and relays each step to the
 * callback through a main-looper handler. Progress is posted after every buffer written, but only
 * when the reported length is positive. Success is posted after the streams and the connection are
 * closed. An exception anywhere, from connecting to writing, deletes the file and posts onFailure
 * instead.
 */
package com.ellania.toy.download;

import android.os.Handler;
import android.os.Looper;

import com.ellania.toy.utils.LogCat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on a background thread and reports progress and the finished file
 * on the main thread. A failed download is logged, the partial file deleted and the failure
 * reported.
 */
public class DownloadHelper {

    /**
     * Bound to the main looper, so every callback body runs on the main thread, not on the
     * download thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void download(final String url, final String path, final DownloadCallBack<File> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Made before the try so the catch can delete whatever was written.
                final File file = new File(path);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // getContentLength gives -1 when the size is unknown, and the check below
                    // turns that into no progress calls.
                    final long count = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        long current = 0;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            // A fresh final copy for each read, because the posted runnable runs
                            // later while the counter keeps moving; with a 20000-byte body and
                            // full reads, the posts carry 8192, 16384 and 20000.
                            final long done = current;
                            if (count > 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callBack.onLoading(count, done);
                                    }
                                });
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                        connection.disconnect();
                    }
                    // Posted only after the finally block has closed the output, so the file
                    // handed over is complete.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(file);
                        }
                    });
                } catch (Exception e) {
                    LogCat.L.e("download failed", url, e);
                    file.delete();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure();
                        }
                    });
                }
            }
        }).start();
    }
}
