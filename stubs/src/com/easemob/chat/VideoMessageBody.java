// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): a video file with its thumbnail's
// path, its length in seconds and its size.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends MessageBody {
    private final File file;
    private final String thumbPath;

    public VideoMessageBody(File file, String thumbPath, int length, long fileLength) {
        this.file = file;
        this.thumbPath = thumbPath;
    }

    public String getLocalUrl() {
        return file.getAbsolutePath();
    }

    public String getLocalThumb() {
        return thumbPath;
    }
}
