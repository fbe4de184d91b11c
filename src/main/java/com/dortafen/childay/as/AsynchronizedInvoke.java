/*
 * Wraps a cached thread pool. init must run before call or invoke, and cleanup stops new work from
 * being accepted.
 */
package com.dortafen.childay.as;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步调用: 每个任务在线程池中运行, 空闲线程会被重用
 */
public class AsynchronizedInvoke {

	private ExecutorService executorService;

	public void init() {
		// A cached pool creates threads as needed, so the number of tasks running at once has no
		// fixed limit.
		executorService = Executors.newCachedThreadPool();
	}

	public void call(Runnable runnable) {
		executorService.execute(runnable);
	}

	public <V> Future<V> invoke(Callable<V> callable) {
		// The returned Future yields the callable's result or rethrows its exception.
		return executorService.submit(callable);
	}

	/**
	 * 不再接受新任务; 正在运行的任务不被中断, 运行完后线程结束
	 */
	public void cleanup() {
		executorService.shutdown();
	}
}
