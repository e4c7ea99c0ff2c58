package com.elrezo.android;

public class AndroidTask implements Runnable {
	private static final String LOG_TAG = "AndroidTask";
	private String _name;
	private AndroidBlockingQueue _inQueue;
	private int _totalThreads;
	private Thread[] _threadPool;

	public AndroidTask(AndroidBlockingQueue inQueue, int totalThreads,
			String name) {
		setInQueue(inQueue);
		setTotalThreads(totalThreads);
		setName(name);
	}

	public AndroidTask(int totalThreads, String name) {
		this(new AndroidBlockingQueue(), totalThreads, name);
	}

	/** Takes jobs from the input queue and runs them until the thread is interrupted */
	public final void run() {
		boolean isFinish = false;
		while (!isFinish) {
			try {
				Runnable job = (Runnable) getInQueue().take();
				job.run();
			} catch (InterruptedException e) {
				isFinish = true;
			} catch (Throwable t) {

				ClientLog.e(LOG_TAG, "Error! " + t.getClass().getName(), t);
			}

		}
	}

	/**
	 * Call this method to start the task
	 */
	public final void startUp() {
		if (getThreadPool() != null) {
			throw new RuntimeException("Attempt to initiate task '" + getName()
					+ "' that have already initiated");
		}
		createTaskThreads(getTotalThreads());
		taskStartUp();
	}

	/**
	 * Call this method to shutdown the task
	 */
	public final void shutdown() {
		destroyTaskThreads();
		taskShutdown();
	}

	/**
	 * Override this method to receive an event when the task threads have started
	 */
	protected void taskStartUp() {

	}

	/**
	 * Override this method to receive an event when the task threads have
	 * been interrupted
	 */
	protected void taskShutdown() {

	}

	private void createTaskThreads(int totalThreads) {
		setThreadPool(new Thread[totalThreads]);
		for (int ii = 0; ii < totalThreads; ii++) {
			String threadName = "Pageonce For Android - " + getName() + " ["
					+ ii + "]";
			getThreadPool()[ii] = new Thread(this, threadName);
			getThreadPool()[ii].start();
		}
	}

	private void destroyTaskThreads() {
		Thread[] threads = getThreadPool();
		for (int ii = 0; ii < threads.length; ii++) {
			threads[ii].interrupt();
		}
	}

	public String toString() {
		return "Task [" + getThreadName() + "]";
	}

	public AndroidBlockingQueue getInQueue() {
		return _inQueue;
	}

	private void setInQueue(AndroidBlockingQueue inQueue) {
		if (inQueue == null) {
			throw new IllegalArgumentException(
					"null input queue isn't allowed");
		}
		_inQueue = inQueue;
	}

	protected String getThreadName() {
		return getThread().getName();
	}

	private Thread getThread() {
		return Thread.currentThread();
	}

	private Thread[] getThreadPool() {
		return _threadPool;
	}

	private void setThreadPool(Thread[] threadPool) {
		this._threadPool = threadPool;
	}

	public String getName() {
		return _name;
	}

	public int getTotalThreads() {
		return _totalThreads;
	}

	private void setTotalThreads(int totalThreads) {
		this._totalThreads = totalThreads;
	}

	private void setName(String name) {
		this._name = name;
	}

}
