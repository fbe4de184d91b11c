/*
 * Each task gets its own new thread, and every thread is recorded in one shared list that run and
 * shutdown lock. run starts all must tasks and then all may tasks while holding that lock, so
 * shutdown cannot walk the list while it is half filled. run then joins only the must threads and
 * never waits for may threads.
 */
package com.dortafen.childay.tasks.taskgroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务组: run 同时启动全部任务, 各占一个线程, 并等待必须完成的任务结束.
 * shutdown 可在任务内部调用, 不阻塞, 中断仍在运行的其他任务, 可以重复调用.
 */
public class TaskGroup implements Runnable {

	private final List<Runnable> mustTasks = new ArrayList<Runnable>();

	private final List<Runnable> mayTasks = new ArrayList<Runnable>();

	private final List<Thread> threads = new ArrayList<Thread>();

	public void addMust(Runnable task) {
		mustTasks.add(task);
	}

	public void addMay(Runnable task) {
		mayTasks.add(task);
	}

	@Override
	public void run() {
		List<Thread> mustThreads = new ArrayList<Thread>();
		synchronized (threads) {
			for (Runnable task : mustTasks) {
				mustThreads.add(start(task));
			}
			for (Runnable task : mayTasks) {
				start(task);
			}
		}
		try {
			for (Thread thread : mustThreads) {
				thread.join();
			}
		} catch (InterruptedException e) {
			// If the joining thread is interrupted, the remaining tasks are interrupted too. The
			// interrupt flag is then set again so that the caller of run can still see it.
			shutdown();
			Thread.currentThread().interrupt();
		}
	}

	private Thread start(Runnable task) {
		// The name comes from the count of threads recorded so far, so the first is TaskGroup-0.
		// This relies on start being called only inside the threads lock.
		Thread thread = new Thread(task, "TaskGroup-" + threads.size());
		threads.add(thread);
		thread.start();
		return thread;
	}

	public void shutdown() {
		synchronized (threads) {
			for (Thread thread : threads) {
				if (thread != Thread.currentThread() && thread.isAlive()) {
					thread.interrupt();
				}
			}
		}
	}
}
