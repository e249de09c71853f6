/*
 * Callback the header image pager uses to pass taps to its host screen.
 */
package com.ellania.toy.listener;

import com.ellania.toy.model.HeadersBean;

/**
 * A tap on a header image or video of a toy's image pager: its index and the header.
 */
public interface ImagePagerOnItemClickListener {
    void onItemClick(int position, HeadersBean headersBean);
}
