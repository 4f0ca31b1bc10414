/*
 * Fetches a URL with a GET through the SDK's shared OkHttp client and streams the body to disk,
 * reporting to the one listener field set by setListener. The call is queued and returns at once.
 * On OkHttp's callback thread the answer is checked, the target file is resolved (a directory gets
 * the URL's last path segment as the file name), and the body is copied with percent progress.
 * That ends in one onDownloadFinish or one onDownloadError. setListener must come before download,
 * because every outcome and every progress step reports to that field.
 */
package com.calverex.smart.android.network.util;

import android.content.Context;

import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.api.IDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads over the SDK's OkHttp client, to a file or into a directory (under the URL's file
 * name). Errors: the HTTP status for a failed answer, -1 for a network or file error, -2 when the
 * file's size is not the expected one.
 */
public class OkHttpDownloader implements IDownloader {

    /**
     * Covers both transport failures from onFailure and IOExceptions while creating or writing the
     * file.
     */
    public static final int ERROR_IO = -1;
    /**
     * Sent only when the caller passed a positive expected size and the bytes written differ from
     * it.
     */
    public static final int ERROR_SIZE = -2;

    private OnDownloaderListener listener;

    public OkHttpDownloader(Context context) {
    }

    @Override
    public void setListener(OnDownloaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void download(String url, String path, long size) {
        // enqueue does not block, so all listener calls arrive on OkHttp's dispatcher threads, not
        // on the thread that called download.
        ThingSmartNetWork.getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadError(ERROR_IO, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Try-with-resources closes the response and its body on every path, including the
                // early return for a non-2xx status.
                try (Response answer = response) {
                    if (!answer.isSuccessful()) {
                        listener.onDownloadError(answer.code(), answer.message());
                        return;
                    }
                    // total drives progress only. A positive size wins; otherwise Content-Length
                    // is used, which is -1 when the server sends none, and then every progress
                    // report is 0.
                    long total = size > 0 ? size : answer.body().contentLength();
                    File file = new File(path);
                    // Example: path "/sdcard/fw/" with a URL ending in "/v2/fw.bin" resolves to
                    // "/sdcard/fw/fw.bin".
                    if (path.endsWith(File.separator) || file.isDirectory()) {
                        // A directory: the file keeps the name the URL gives it.
                        List<String> segments = answer.request().url().pathSegments();
                        file = new File(file, segments.get(segments.size() - 1));
                    }
                    File dir = file.getParentFile();
                    if (dir != null) {
                        // The result of mkdirs is not checked; if the directory cannot be made,
                        // the FileOutputStream in save throws and the catch below reports
                        // ERROR_IO.
                        dir.mkdirs();
                    }
                    long written = save(answer.body().byteStream(), file, total);
                    // With no positive expected size, any length that downloads completely counts
                    // as finished.
                    if (size > 0 && written != size) {
                        listener.onDownloadError(ERROR_SIZE, "got " + written + " of " + size + " bytes");
                    } else {
                        listener.onDownloadFinish(file.getPath());
                    }
                } catch (IOException e) {
                    listener.onDownloadError(ERROR_IO, e.toString());
                }
            }
        });
    }

    private long save(InputStream in, File file, long total) throws IOException {
        byte[] buffer = new byte[8192];
        long written = 0;
        int lastPercent = -1;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                // Example: total 1000, written 250 gives 25; written 8192 gives min(100, 819) =
                // 100, so a body longer than expected still caps at 100.
                int percent = total > 0 ? (int) Math.min(100, written * 100 / total) : 0;
                // Progress is reported only when the percent changes, so a known total gives at
                // most 101 calls and an unknown one gives a single 0.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    listener.onDownloadProgress(percent);
                }
            }
        }
        // Reached only after the stream hits end of input; a read or write error throws instead
        // and no count is returned.
        return written;
    }
}
