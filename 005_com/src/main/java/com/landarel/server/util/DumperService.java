/*
 * Schedules a repeating database and file backup when first requested. The private constructor
 * reads the backup settings, starts a Scheduler and hands it a DailyIterator that yields the run
 * times, along with a task. Each run of the task exports the database into the backup directory
 * and deletes old files whose names start with "backup". It then zips the attachments directory
 * and the full-text index directory with zipDirectory. getInstance holds the single instance,
 * so the schedule is set up at most once per class load.
 */
package com.landarel.server.util;

import com.landarel.server.db.Sessions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.semanticdesktop.common.iterator.ShiftIterator;
import org.semanticdesktop.common.scheduler.ScheduleTask;
import org.semanticdesktop.common.scheduler.impl.Scheduler;

public class DumperService {
	
	/**
	 * Yields run dates at a fixed time of day, fAmount days apart. The Calendar is set one step
	 * before the first run, so each shiftItem call advances it and returns the next date.
	 */
	public static class DailyIterator extends ShiftIterator{
		private Calendar fCalendar;
		private Date fEndDate;
		/**
		 * Days added on each shift. Only the constructor taking an amount sets it; the other
		 * constructors leave it at 0.
		 */
		private int fAmount;
		
		
		
		/**
		 * Constructs an iterator that returns Dates, the time of day for
		 * which is the one indicated in the arguments, and the gap between
		 * which is the one indicated by the specified amount in days. The
		 * arguments <tt>hourOfDay</tt>, <tt>minute</tt> and <tt>second</tt>
		 * correspond to the similarly named constants in the 
		 * {@link Calendar} class.
		 */
		public DailyIterator(DumperService service, int hourOfDay, int minute, int second, int amount) {
			// Null start and end dates mean counting starts now and never ends; fAmount is
			// assigned after the delegated constructor has run.
			this(service,hourOfDay,minute,second,(Date)null,(Date)null);
			this.fAmount=amount;
		}

		/**
		 * Constructs an iterator that returns Dates, the time of day for
		 * which is the one indicated in the first three arguments, counted
		 * from the indicated startDate.
		 */
		public DailyIterator(DumperService service, int hourOfDay, int minute, int second, Date startDate) {
			this(service,hourOfDay, minute,second, startDate, (Date)null);
		}
		

		/**
		 * Constructs an iterator that returns Dates, the time of day for
		 * which is the one indicated in the first three arguments, counted
		 * from the indicated startDate. Both the startDate and the endDate
		 * arguments are optional and can be null; a null startDate means the
		 * current time. The iteration ends with the first value that is equal
		 * to or later than the endDate.
		 */
		public DailyIterator(DumperService service, int hourOfDay, int minute, int second, Date startDate, Date endDate) {
			this.service = service;
			this.fEndDate = endDate;
			// Created through the overridable factory so a subclass can use its own time zone.
			this.fCalendar = newCalendar();
			if(startDate==null) {
				startDate = new Date(System.currentTimeMillis());
			}
			fCalendar.setTime(startDate);			
			fCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

			fCalendar.set(Calendar.MINUTE,minute);
			fCalendar.set(Calendar.SECOND, second);
			fCalendar.set(Calendar.MILLISECOND, 0);
			// Moves back one day when the target time today is not before the start, so the first
			// shift lands on the next occurrence. Example with amount 1 and a start of 10:00: hour
			// 14 gives 14:00 yesterday, and the first shift returns 14:00 today. Hour 3 stays at
			// 03:00 today, and the first shift returns 03:00 tomorrow.
			if(!fCalendar.getTime().before(startDate)) {
				fCalendar.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		/**
		 * creates a new {@link Calendar}. Subclasses can override, in order 
		 * to replace <tt>Calendar.getInstance()</tt> by something else, as for
		 * instance <tt>Calendar.getInstance(TimeZone)</tt> 
		 */
		protected Calendar newCalendar() {
			return Calendar.getInstance();
		}
		/**
		 * @see org.semanticdesktop.common.iterator.ShiftIterator#shiftItem()
		 */
		protected Object shiftItem() {
			// Advances the Calendar in place, so every call moves the shared state forward by
			// fAmount days.
			fCalendar.add(Calendar.DAY_OF_MONTH,fAmount);
			Date date = fCalendar.getTime();
			// A null return signals the end once the new date is equal to or after fEndDate; with
			// no end date it never returns null.
			return ((fEndDate!=null) && date.compareTo(fEndDate)>=0)
				? null
				: date;
		}
		
		final DumperService service;
	}
	
	
	
	
	static Logger logger = Logger.getLogger("DumperService");
	/**
	 * Set on the first getInstance call even when the constructor returned early, so a failed
	 * setup is not retried.
	 */
	private static DumperService fInstance;
	
	private DumperService(){
		try{
			// A non-numeric backup.period or backup.time throws NumberFormatException out of the
			// constructor, and the catches below do not handle it.
			int amount = new Integer(Config.getProperty("backup.period")).intValue();//interval between backup iterations
			String dir = Config.getProperty("backup.directory");//saving directory
			String attachmentDir =  Config.getProperty("attachments.dir");//directory with attachments
			String indexDir = Config.getProperty("index.dir");//directory with the full-text index
			String time = Config.getProperty("backup.time");//time when backup must be made
			String db = Sessions.getDBName();//name of backup database
			String user = Sessions.getUserName();//user
			String pass = Sessions.getUserPass();//password
			// Without any of these values nothing is scheduled; attachments.dir is not checked
			// here.
			if(dir == null || time == null || db == null || user == null || pass == null){
				logger.log(Priority.ERROR, "Some properties doen't load yet.");
				return;
			}				
			// The scheduler is started before the task is added, so the task begins firing as soon
			// as its first date arrives.
			int hour = new Integer(time).intValue();
			Scheduler scheduler = new Scheduler();
			scheduler.start();
			// The time value is used as the hour of day, with minute and second set to 0.
			scheduler.schedule(new DailyIterator(this, hour, 0 , 0, amount), new ScheduleTask(){
				public void execute(Date scheduledTime, Date executionTime) {					
					backup(dir, db, user, pass, attachmentDir, indexDir);
				}
			});
			
		}
		catch(FileNotFoundException e){
			logger.log(Priority.ERROR, "Can't read properties for dumping database");
		}
		catch(IOException e){
			logger.log(Priority.ERROR, "Can't read properties for dumping database");
		}		
	}	
	
	/**
	 * One run of the backup task: exports the database into dir, deletes the old files there whose
	 * names start with "backup", then zips the attachments directory, when there is one, and the
	 * full-text index directory.
	 */
	public static void backup(String dir, String db, String user, String pass, String attachmentDir,
			String indexDir) {
		Date date = new Date();
		File file = new File(dir);
		//create directory if it not exist
		if(!file.exists()) {
			file.mkdirs();
		}					
		// Exports from the database server of the connection URL under a base name built
		// from the day of month, getMonth and the calendar year, joined by underscores.
		Dumper.export(dir, db, user, pass, Sessions.getDBHost(),
				"backup" + date.getDate() + "_"
				+ date.getMonth() + "_" + (new Integer(Calendar
						.getInstance().get(Calendar.YEAR))).toString());	
		//delete old backup files
		File [] files = file.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				// Matches the database export and both zip archives, since all their
				// names start with "backup".
				boolean ret = name.startsWith("backup");
				return ret;
			}						
		});
		
		for(int i = 0; i < files.length; i++){
			File tmpFile = files[i];
			long modified = tmpFile.lastModified();
			// Compares against the run's start time, so files written by this run are
			// never older than 14 days (1209600000 ms) and survive the cleanup. The archives
			// from earlier runs are checked too.
			if((date.getTime() - modified) > 1209600000L){
				tmpFile.delete();							
			}
		}					
		//dump attachments
		String fileName = "backup_attachments" + date.getDate() + "_" + date.getMonth() + "_" + (new Integer(Calendar
				.getInstance().get(Calendar.YEAR))).toString();
		//dump textindex
		String textIndexFileName = "backup_textindex" + date.getDate() + "_" + date.getMonth() + "_" + (new Integer(Calendar
				.getInstance().get(Calendar.YEAR))).toString();
		try {
			// The archive is placed in the backup directory with the same date suffix
			// as the database export.
			File file1 = new File(dir + "/"
							+ fileName + ".zip"); 						
			// A server that has never stored an attachment has no attachments directory:
			// zipDirectory then writes no archive, and the textindex archive is still made.
			try {
				zipDirectory(attachmentDir, file1.getAbsolutePath());
			} catch (IllegalArgumentException e) {
				logger.log(Priority.WARN, "No attachments to dump: " + e.getMessage());
			}
			//dump textindex
			File file2 = new File(dir + "/"
					+ textIndexFileName + ".zip"); 						
			zipDirectory(indexDir, file2.getAbsolutePath());
		} catch (FileNotFoundException e) {
			logger.log(Priority.ERROR, "Can't find file for dump attachments");
		} catch (IOException e) {
			logger.log(Priority.ERROR, "Can't create file for dump attachments");
		}
	}

	/**
	 * Lazily creates the single instance; the first call also triggers the schedule setup.
	 */
	public static DumperService getInstance(){
		if(fInstance == null){
			fInstance = new DumperService();
		}
		return fInstance;
	}	

	/**
	 * Writes one flat archive of the regular files directly inside dir. Subdirectories and their
	 * contents are left out, and an existing zipfile is overwritten.
	 */
	public static void zipDirectory(String dir, String zipfile)
			throws IOException, IllegalArgumentException {
		// Check that the directory is a directory, and get its contents
		File d = new File(dir);
		// The check runs before the output stream is opened, so a bad dir leaves zipfile
		// untouched.
		if (!d.isDirectory())
			throw new IllegalArgumentException("Not a directory:  "	+ dir);
		String[] entries = d.list();
		byte[] buffer = new byte[4096];
		int bytesRead;
		// Create a stream to compress data and write it to the zipfile
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipfile));
		try {
		// Loop through all entries in the directory
		for (int i = 0; i < entries.length; i++) {
			File f = new File(d, entries[i]);
			if (f.isDirectory())
				continue; // Don't zip sub-directories
			FileInputStream in = new FileInputStream(f); // Stream to read file
			try {
			// Entry names come from f.getPath(), so they keep the dir prefix as it was passed in
			// (for example "textindex/segments" rather than "segments").
			ZipEntry entry = new ZipEntry(f.getPath()); // Make a ZipEntry
			out.putNextEntry(entry); // Store entry
			while ((bytesRead = in.read(buffer)) != -1)
				out.write(buffer, 0, bytesRead);
			} finally {
				in.close();
			}
		}
		} finally {
		// Closing the ZipOutputStream writes the archive's central directory; without it the file
		// is not a readable zip.
		out.close(); // Close the ZIP file
		}
	}
}
