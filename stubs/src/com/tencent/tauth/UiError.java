// Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect.share; not served,
// and QQ is absent here): an error reported to an IUiListener.
package com.tencent.tauth;

public class UiError {
}
