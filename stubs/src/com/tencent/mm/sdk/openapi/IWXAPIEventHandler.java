// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served; WeChat is absent here): receives
// WeChat's answers handed to IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
