// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): told how an operation (sign-in,
// sending) ended.
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
