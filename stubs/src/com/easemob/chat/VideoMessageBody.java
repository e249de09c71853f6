// Stand-in for the Easemob IM SDK 2.x (com.easemob; not served): a video message, shown by its
// thumbnail's path.
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends MessageBody {
    private final String thumbPath;

    /**
     * Keeps only the thumbnail path; the file, length and size are ignored, unlike Easemob's body.
     */
    public VideoMessageBody(File file, String thumbPath, int length, long fileLength) {
        this.thumbPath = thumbPath;
    }

    public String getLocalThumb() {
        return thumbPath;
    }
}
