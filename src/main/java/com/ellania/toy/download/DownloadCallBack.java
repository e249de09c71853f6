package com.ellania.toy.download;

/**
 * Progress and result of a DownloadHelper download, on the main thread. Override what is needed.
 */
public class DownloadCallBack<T> {

    /**
     * Called only when the server tells the size.
     *
     * @param count   total bytes
     * @param current bytes so far
     */
    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure() {
    }
}
