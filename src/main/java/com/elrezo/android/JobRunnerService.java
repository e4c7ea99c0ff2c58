package com.elrezo.android;

/**
 * The class to performs jobs for application tasks..
 */
public class JobRunnerService{
	
	/**
	 * The foreground task.
	 */
	private AndroidTask _foregroundTask;
	/**
	 * The background task.
	 */
	private AndroidTask _backgroundTask;
	/**
	 * The task for fetching images.
	 */
	private AndroidTask _imagesTask;

	/**
	 * Constructor, creates and starts the tasks.
	 */
	public JobRunnerService(){
		_foregroundTask = new AndroidTask(3,"Foreground Task");
		_foregroundTask.startUp();
		_backgroundTask = new AndroidTask(5,"Background Task");
		_backgroundTask.startUp();
		_imagesTask = new AndroidTask(2,"Image Fetch Task");
		_imagesTask.startUp();
	}
	
	
	/**
	 * Perform foreground jobs.
	 * @param job
	 */
	public void handleForegroundJob(Runnable job){
		_foregroundTask.getInQueue().put(job);
	}
	
	/**
	 * Perform background jobs on background thread(s).
	 * @param job
	 */
	public void handleBackgroundJob(Runnable job){
		_backgroundTask.getInQueue().put(job);
	}
	
	/**
	 * Performs image jobs.
	 * @param job
	 */
	public void handleImageJob(Runnable job){
		_imagesTask.getInQueue().put(job);
	}
	
	
	public void onDestroy() {
		//Shutdown all tasks
		if (_foregroundTask != null){
			_foregroundTask.shutdown();
		}
		if (_backgroundTask != null){
			_backgroundTask.shutdown();
		}
		if (_imagesTask != null){
			_imagesTask.shutdown();
		}
	}
}
