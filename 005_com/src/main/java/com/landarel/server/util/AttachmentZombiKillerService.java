/*
 * Schedules AttachmentZombiKiller.killAllZombi to run at a configured hour, every configured
 * number of days. The constructor reads both values from Config, starts a Scheduler and registers
 * a task whose run times come from DailyIterator. getInstance keeps one lazily created instance.
 * Configuration read errors are logged and leave nothing scheduled, and a HibernateException
 * during cleanup is logged inside the task.
 */
package com.landarel.server.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import net.sf.hibernate.HibernateException;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.semanticdesktop.common.iterator.ShiftIterator;
import org.semanticdesktop.common.scheduler.ScheduleTask;
import org.semanticdesktop.common.scheduler.impl.Scheduler;

public class AttachmentZombiKillerService
{
    static Logger logger = Logger.getLogger("DumperService");

    private static AttachmentZombiKillerService fInstance;
    /**
     *   The run time is an hour of the day and the period a number of days,
     *   both read from the configuration.
     */
    public static AttachmentZombiKillerService getInstance()
    {
        // Creates the instance, and with it a running scheduler, on the first call only. Calling
        // the public constructor directly starts a further scheduler of its own.
        if (fInstance == null)
        {
            fInstance = new AttachmentZombiKillerService();
        }
        return fInstance;
    }    
    
    public AttachmentZombiKillerService()
    {
        try
        {
            // Period is the day step between runs, and time is the hour of day. A value that is
            // not an integer throws NumberFormatException, which is not caught in this
            // constructor.
            int periode = new Integer(Config.getProperty("attachment.zombi.killer.period")).intValue();
            String timeToRun = Config.getProperty("attachment.zombi.killer.time");
            int hourToRun = new Integer(timeToRun).intValue();

            Scheduler scheduler = new Scheduler();
            scheduler.start();
            
            ShiftIterator it1 = 
                new DailyIterator(this, hourToRun, 0, 0, periode);
            
            scheduler.schedule(it1, new ScheduleTask()
            { 
                public void execute(Date scheduledTime, Date executionTime)
                {
                    try
                    {
                        AttachmentZombiKiller.killAllZombi();
                    }
                    catch (HibernateException e)
                    {
                        // Logged without the exception's stack trace; the task then returns
                        // normally.
                        logger.log(Priority.ERROR, "Can't kill zombi attachments");
                    }

                   
                }
            });
            
         }
        catch (FileNotFoundException e)
        {
            // Reached when the configuration file or one of the keys cannot be read. The service
            // then exists without any scheduled task.
            logger.log(Priority.ERROR, "Can't read properties for dumping database");
            
        }
        catch (IOException e)
        {
            logger.log(Priority.ERROR, "Can't read properties for dumping database");            
        }       
    }
     
    /**
     * Yields run times a fixed number of days apart at a fixed time of day, optionally bounded by
     * an end date.
     */
    public static class DailyIterator
    extends ShiftIterator
{
    final AttachmentZombiKillerService service;
    
    private Calendar fCalendar;
    private Date fEndDate;
    private int fAmount;
    
   
    /**
     * Starts from the current time with no end date, stepping amount days per run.
     */
    public DailyIterator (AttachmentZombiKillerService service, int hourOfDay, int minute, int second, int amount)
    {
        this(service, hourOfDay, minute, second, null,null);
        fAmount = amount;
    }

    
    public DailyIterator (AttachmentZombiKillerService service, int hourOfDay, int minute, int second, Date startDate)
    {
        this(service,hourOfDay, minute, second, startDate, null);
    }

    
    /**
     * Sets the calendar to the given time on the start day, and moves it back one day when that
     * time is not earlier than the start, so a one-day shift reaches the next occurrence. Example
     * with hour 3: a start at 01:00 gives yesterday 03:00, and one step reaches today 03:00. A
     * start at 10:00 keeps today 03:00, and one step reaches tomorrow 03:00.
     */
    public DailyIterator (AttachmentZombiKillerService service, int hourOfDay, int minute, int second, Date startDate, Date endDate)
    {
        this.service = service;
        fEndDate = endDate;
        fCalendar = newCalendar();
        if (startDate == null)
            startDate = new Date (System.currentTimeMillis());
        fCalendar.setTime(startDate);
        fCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        fCalendar.set(Calendar.MINUTE, minute);
        fCalendar.set(Calendar.SECOND, second);
        fCalendar.set(Calendar.MILLISECOND, 0);
        if (!fCalendar.getTime().before(startDate))
            fCalendar.add(Calendar.DATE, -1);
    }
    
    
    /**
     * Called from the constructor before subclass fields are initialised, so an override must not
     * depend on them.
     */
    protected Calendar newCalendar ()
    {
        return Calendar.getInstance();
    }
    
    
    /* (non-Javadoc)
     * @see org.semanticdesktop.common.iterator.ShiftIterator#shiftItem()
     */
    protected Object shiftItem ()
    {
        // Each call advances by fAmount days and returns the new time. With a step of 7 from
        // yesterday 03:00, the first run falls six days from today at 03:00. Returns null once the
        // time reaches fEndDate, and never returns null when there is no end date.
        fCalendar.add(Calendar.DATE, fAmount);

        Date date = fCalendar.getTime();

        if (fEndDate != null && date.compareTo(fEndDate) >= 0)
        {
            return null;
        }
        else
        {
            return date;
        }
    }
}

}
