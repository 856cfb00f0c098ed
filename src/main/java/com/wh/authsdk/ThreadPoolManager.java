/*
 * Hands Runnables to one of four executors held by a shared instance. Each executor is created on
 * first use and then kept. The execute methods are synchronized, so two threads cannot both create
 * the same pool. None of the pools is shut down in this class.
 */
package com.wh.authsdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPoolManager {
    private static volatile ThreadPoolManager instance = null;
    private ExecutorService singlePool; // 单线程数量
    private ExecutorService fixedPool; // 定长线程数量
    private ExecutorService cachedPool; // 可缓存
    private ExecutorService scheduledPool; // 定时器

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public synchronized void executeCached(Runnable req) {
        if (cachedPool == null) {
            cachedPool = Executors.newCachedThreadPool();
        }
        cachedPool.execute(req);
    }

    public synchronized void executeFixed(Runnable req){
        if(fixedPool == null){
            // At most five threads run; further tasks wait in the pool's unbounded queue.
            fixedPool = Executors.newFixedThreadPool(5);
        }
        fixedPool.execute(req);
    }

    public synchronized void executeScheduled(Runnable req){
        if(scheduledPool == null){
            scheduledPool = Executors.newScheduledThreadPool(5);
        }
        // execute on a scheduled pool runs the task right away, with no delay, on one of its five
        // core threads.
        scheduledPool.execute(req);
    }

    public synchronized void executeSingle(Runnable req){
        if(singlePool == null){
            // Tasks run one at a time, in the order they were submitted, on a single worker
            // thread.
            singlePool = Executors.newSingleThreadExecutor();
        }
        singlePool.execute(req);
    }
}
