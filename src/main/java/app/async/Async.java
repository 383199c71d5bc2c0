/*
 * Starts a Callable through one shared TaskRunner, either on the calling thread or on the shared
 * background executor service.
 */
package app.async;

import tasks.TaskRunner;

import java.util.concurrent.Callable;

public abstract class Async{
	private static TaskRunner runner=new TaskRunner();

	public static Task callDirect(Callable callable){
		return runner.call(AppExecutors.getDirectExecutor(),callable);
	}

	public static Task callBackground(Callable callable){
		return runner.call(AppExecutors.getExecutorService(),callable);
	}

}
