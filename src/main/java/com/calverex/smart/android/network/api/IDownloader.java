package com.calverex.smart.android.network.api;

/**
 * Downloads a file to a path, telling its listener the progress and how it ended.
 */
public interface IDownloader {

    void setListener(OnDownloaderListener listener);

    /**
     * @param size the expected size in bytes; 0 when unknown
     */
    void download(String url, String path, long size);

    interface OnDownloaderListener {
        void onDownloadError(int code, String message);

        void onDownloadFinish(String path);

        /** Percent done, 0 to 100. */
        void onDownloadProgress(int progress);
    }
}
