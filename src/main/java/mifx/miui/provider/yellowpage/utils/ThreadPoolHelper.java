/*
 * Shared executor for background work: at most 32 threads run, further tasks wait in an unbounded
 * queue, and idle threads exit after one second.
 */
package mifx.miui.provider.yellowpage.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolHelper
{
  private static int CORE_POOL_SIZE = 32;
  private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, CORE_POOL_SIZE, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue());

  static
  {
    threadPool.allowCoreThreadTimeOut(true);
  }

  public static void execute(Runnable paramRunnable)
  {
    threadPool.execute(paramRunnable);
  }
}
