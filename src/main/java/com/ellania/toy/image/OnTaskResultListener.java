/*
 * Callback through which a background task hands back its outcome, with the result typed only as
 * Object.
 */
package com.ellania.toy.image;

/**
 * The result of a background task: whether it worked, the error if not, and what it produced.
 */
public interface OnTaskResultListener {
    void onResult(boolean success, String error, Object result);
}
