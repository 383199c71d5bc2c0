/*
 * Keeps one shared instance holding a background executor service from the tasks library and an
 * executor that runs each command on the calling thread, both reached through static getters.
 */
package app.async;

import tasks.TaskExecutors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class AppExecutors{
	private static final AppExecutors instance=new AppExecutors();
	private final ExecutorService executorService=TaskExecutors.executorService();
	private final Executor directExecutor=new DirectExecutor();
	private final Executor lightExecutor=TaskExecutors.lightExecutor();

	private AppExecutors(){
		
	}
	
	
	/**
	 * Package-private, so only classes in this package, such as Async, can reach the background
	 * pool.
	 */
	static ExecutorService getExecutorService(){
		return instance.executorService;
	}
	
	public static Executor getDirectExecutor(){
		return instance.directExecutor;
	}
	
	
	/*
	 Runs each command on the calling thread.
	 */
	static final class DirectExecutor implements Executor{
		@Override
		public final void execute(Runnable command){
			command.run();
		}
	}
	
	
}
