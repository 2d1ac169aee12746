/*
 * Stand-in for org.semanticdesktop.common.scheduler.impl.Scheduler (outside code, not served by any
 * public repository): a small working replacement on java.util.Timer with only the members the
 * server calls.
 *
 * schedule(dates, task) runs the task at each Date that the iterator yields, one after another;
 * a date already past runs at once. Tasks given before start() wait until start().
 */
package org.semanticdesktop.common.scheduler.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.semanticdesktop.common.scheduler.ScheduleTask;

public class Scheduler {

	private static Logger logger = Logger.getLogger(Scheduler.class.getName());

	private Timer timer;
	private final List pending = new ArrayList();

	public synchronized void start() {
		if (timer != null) {
			return;
		}
		timer = new Timer("Scheduler", true);
		for (Iterator it = pending.iterator(); it.hasNext();) {
			Object[] p = (Object[]) it.next();
			scheduleNext((Iterator) p[0], (ScheduleTask) p[1]);
		}
		pending.clear();
	}

	public synchronized void schedule(Iterator dates, ScheduleTask task) {
		if (timer == null) {
			pending.add(new Object[] {dates, task});
		} else {
			scheduleNext(dates, task);
		}
	}

	private synchronized void scheduleNext(final Iterator dates, final ScheduleTask task) {
		if (timer == null || !dates.hasNext()) {
			return;
		}
		final Date scheduled = (Date) dates.next();
		timer.schedule(new TimerTask() {
			public void run() {
				try {
					task.execute(scheduled, new Date());
				} catch (RuntimeException e) {
					logger.error("Scheduled task failed", e);
				}
				scheduleNext(dates, task);
			}
		}, scheduled);
	}
}
