/*
 * Stand-in for org.semanticdesktop.common.scheduler.ScheduleTask (outside code, not served by any
 * public repository): the task interface that the stand-in Scheduler runs.
 */
package org.semanticdesktop.common.scheduler;

import java.util.Date;

public interface ScheduleTask {

	/**
	 * Runs the task.
	 * @param scheduledTime the time the run was scheduled for
	 * @param executionTime the time the run actually started
	 */
	void execute(Date scheduledTime, Date executionTime);
}
