/*
 * Static helper that starts a parameterless AsyncTask on the shared thread pool executor, so tasks
 * run concurrently.
 */
package com.ellania.toy.image;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks side by side on the shared pool instead of one after another.
 */
public class TaskUtil {

    public static void execute(AsyncTask<Void, ?, ?> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
