// Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect.share; not served,
// and QQ is absent here): told how a share ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
