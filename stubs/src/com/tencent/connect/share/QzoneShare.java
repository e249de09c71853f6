// Stand-in for the QQ / Tencent Open SDK (com.tencent.tauth, com.tencent.connect.share; not served,
// and QQ is absent here): the key of a Qzone share's image list.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_IMAGE_URL = "imageUrl";
}
