// Stand-in for the old UpYun Android form-upload SDK (com.upyun.api; not served): a failed upload.
package com.upyun.api.utils;

public class UpYunException extends Exception {
    public UpYunException(String message) {
        super(message);
    }
}
