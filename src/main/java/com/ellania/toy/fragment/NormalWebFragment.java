package com.ellania.toy.fragment;

/**
 * A plain web page with the arguments {title, url} (NavHelper.openWeb).
 */
public class NormalWebFragment extends WebFragment {
}
