/*
 * Lazily creates one shared instance that hands out a 10-thread scheduled executor and a cached
 * executor, each built on first request. clear calls shutdownNow on both, which interrupts running
 * tasks, and then drops them, so the next Cached or Scheduled call builds fresh pools.
 */
package com.ellania.toy.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ThreadPoolUtil {

    private static ThreadPoolUtil threadPool = null;

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        // Locks on a string literal; Java interns literals, so any code synchronizing on the same
        // literal shares this lock.
        synchronized ("ThreadPool.getInstance") {
            if (null == threadPool) {
                threadPool = new ThreadPoolUtil();
            }
            return threadPool;
        }
    }

    private ScheduledExecutorService scheduled = null;

    public ScheduledExecutorService Scheduled() {
        synchronized ("ThreadPool.Scheduled") {
            if (null == scheduled) {
                scheduled = Executors.newScheduledThreadPool(10);
            }
            return scheduled;
        }
    }

    private ExecutorService cached = null;

    public ExecutorService Cached() {
        synchronized ("ThreadPool.Cached") {
            if (null == cached) {
                cached = Executors.newCachedThreadPool();
            }
            return cached;
        }
    }

    public void clear() {
        Cached().shutdownNow();
        Scheduled().shutdownNow();

        cached = null;
        scheduled = null;
    }
}
