/*
 * Wraps two executors behind one object: a general ExecutorService whose kind is chosen by a mode
 * constant, and a scheduled pool used only for delayed and periodic work. Immediate execute,
 * submit and invoke calls go to the general executor, and the schedule methods go to the scheduled
 * pool. Both shutdown methods stop both pools, but the status and await methods consult only the
 * general executor.
 */
package com.pelronor.hybird.md.engine.util.cache;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ThreadPoolUtils {

  /**
   * Marker for int parameters that take one of the MODE_ constants. It has source retention, so it
   * is dropped at compile time and does not itself restrict the value.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Type {
  }

  public static final int MODE_FIXED = 0;
  public static final int MODE_CACHED = 1;
  public static final int MODE_SINGLE = 2;

  private ExecutorService             executor;
  private ScheduledExecutorService    scheduledExecutor;

  /**
   * Throws even when reached through reflection, so every instance is built by the public
   * constructor and gets both pools.
   */
  private ThreadPoolUtils() {
    throw new UnsupportedOperationException("u can't instantiate me...");
  }

  /**
   * The size sets the core thread count of the scheduled pool and, in fixed mode, the thread count
   * of the general pool. Cached and single modes ignore it for the general pool: (MODE_CACHED, 4)
   * gives an unbounded cached pool plus a scheduled pool with 4 core threads.
   */
  public ThreadPoolUtils(@Type int type, int size) {
    scheduledExecutor = Executors.newScheduledThreadPool(size);
    switch (type) {
      case MODE_FIXED:
        executor = Executors.newFixedThreadPool(size);
        break;
      case MODE_CACHED:
        executor = Executors.newCachedThreadPool();
        break;
      case MODE_SINGLE:
        executor = Executors.newSingleThreadExecutor();
        break;
      default:
        break;
    }
  }

  public void execute(Runnable runnable) {
    executor.execute(runnable);
  }

  public void executeAll(List<Runnable> listRunnable) {
    for (Runnable run : listRunnable) {
      executor.execute(run);
    }
  }

  /**
   * Both pools stop taking new tasks, while work already queued still runs.
   */
  public void shutdown() {
    executor.shutdown();
    scheduledExecutor.shutdown();
  }

  /**
   * Returns only the general executor's tasks that never started; the scheduled pool's pending
   * list is discarded.
   */
  public List<Runnable> shutdownNow() {
    scheduledExecutor.shutdownNow();
    return executor.shutdownNow();
  }

  /**
   * Reflects only the general executor, so the scheduled pool may still be running when this
   * returns true.
   */
  public boolean isShutdown() {
    return executor.isShutdown();
  }

  public boolean isTerminated() {
    return executor.isTerminated();
  }

  public boolean awaitTermination(long time, TimeUnit unit) throws InterruptedException {
    return executor.awaitTermination(time, unit);
  }

  public <T> Future<T> submitCallable(Callable<T> task) {
    return executor.submit(task);
  }

  /**
   * The Future's get returns the given result once the task finishes.
   */
  public <T> Future<T> submitRunnableWithResult(Runnable task, T result) {
    return executor.submit(task, result);
  }

  /**
   * 提交一个任务，无回调返回值
   */
  public Future<?> submitRunnable(Runnable task) {
    return executor.submit(task);
  }

  public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
    return executor.invokeAll(tasks);
  }

  public <T> List<Future<T>> invokeAllWithTimeout(Collection<? extends Callable<T>> tasks, long time, TimeUnit unit) throws InterruptedException {
    return executor.invokeAll(tasks, time, unit);
  }

  /**
   * Returns the result of one task that completed without throwing, and cancels the rest.
   */
  public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
    return executor.invokeAny(tasks);
  }

  public <T> T invokeAnyWithTimeout(Collection<? extends Callable<T>> tasks, long time, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return executor.invokeAny(tasks, time, unit);
  }

  public ScheduledFuture<?> scheduleRunnable(Runnable task, long delay, TimeUnit unit) {
    return scheduledExecutor.schedule(task, delay, unit);
  }

  public <V> ScheduledFuture<V> scheduleCallable(Callable<V> task, long delay, TimeUnit unit) {
    return scheduledExecutor.schedule(task, delay, unit);
  }

  /**
   * Periods are measured from the start of each run; in scheduleWithFixedDelay the gap runs from
   * the end of the previous run.
   */
  public ScheduledFuture<?> scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
    return scheduledExecutor.scheduleAtFixedRate(task, initialDelay, period, unit);
  }

  public ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
    return scheduledExecutor.scheduleWithFixedDelay(task, initialDelay, delay, unit);
  }
}
