/*
 * Result codes: 0 is ok, and -1111 is kept for the upyun upload failure case.
 */
package com.ellania.toy.netapi;

public interface ApiCode {
    int ok = 0;
    int upyun_upload_failed = -1111;
}
