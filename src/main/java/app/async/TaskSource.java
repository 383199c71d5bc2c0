/*
 * Wraps a TaskCompletion so a caller can hand out its Task now and complete it later with a result
 * or an error.
 */
package app.async;

import tasks.TaskCompletion;

public class TaskSource{
	private final TaskCompletion task=new TaskCompletion();

	public Task getTask() {
		return task;
	}

	public void setError(Exception exception) {
		task.setException(exception);
	}

	public void setResult(Object result) {
		task.setResult(result);
	}

}
