/*
 * Runs asynchronous actions on one shared worker thread. A single eagerly created instance owns a
 * pool fixed at one thread and fed by an unbounded queue, so submitted runnables run one at a time
 * in submission order.
 */
package com.zendatro.API;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class HttpAsyncManager {
  private static final int CORE_POOL_SIZE = 1;
  private static final int MAXIMUM_POOL_SIZE = 1;
  private static final long KEEP_ALIVE_TIME = 1L;
  private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

  private static final HttpAsyncManager instance = new HttpAsyncManager();
  private BlockingQueue<Runnable> mHttpRequestWorkQueue;
  private final ThreadPoolExecutor mHttpRequestThreadPool;

  private HttpAsyncManager() {
    mHttpRequestWorkQueue = new LinkedBlockingQueue<Runnable>();
    mHttpRequestThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
      KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, mHttpRequestWorkQueue);
  }

  static HttpAsyncManager getInstance() {
    return instance;
  }

  /**
   * 将异步任务加入队列等待执行
   * @param asyncRunnable
   */
  void excuteAsyncAction(Runnable asyncRunnable) {
    // Capacity never causes a block or a rejection here, because the queue has no bound. The
    // worker thread starts on the first submission.
    mHttpRequestThreadPool.execute(asyncRunnable);
  }
}
