/*
 * Writes a database dump to a file by running the dump command as an external process. Its
 * standard output is copied into pathToDump/fileName.dump and echoed to the console. Errors are
 * printed or logged and never propagated to the caller.
 */
package com.landarel.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class Dumper
{
    private static Logger logger = Logger.getLogger("Dumper");
    
    /**
     Typical looks like this:
    
     mysqldump -h HOST -P PORT -u USER --databases DATABASE  (password passed in MYSQL_PWD)
     The output of the command is written to pathToDump/fileName.dump
     */
    public static void export (String pathToDump,String database, String user, String password, String ip, String fileName)

    {
        String path = "";
        try
        {
            // When the directory setting cannot be read, path stays empty and the bare command
            // name is passed to ProcessBuilder.
            path = Config.getProperty("mysqldump.path") + "/";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // ip is the database server as host[:port]
        String[] hostPort = (ip == null) ? new String[0] : ip.split(":");
        String dumpCommand = path +
                               "mysqldump" + (hostPort.length > 0 && hostPort[0].length() > 0 ? " -h " + hostPort[0] : "")
                               + (hostPort.length > 1 ? " -P " + hostPort[1] : "")
                               + " -u " + user + " --databases " + database;
        File test = new File(pathToDump + "/" + fileName + ".dump");
        try
        {
            // A failure here is only logged. The FileOutputStream below creates or truncates the
            // file anyway.
            test.createNewFile();
        }
        catch (IOException e)
        {
            logger.log(Priority.ERROR, "Cann't create file to backup DB");
        }
        int ch;
        Process child = null;
        FileOutputStream fos = null;
        PrintStream ps = null;
        InputStream in = null;
        InputStream err = null;
        try
        {
            ProcessBuilder pb = new ProcessBuilder(dumpCommand.trim().split("\\s+"));
            if (password != null)
            {
                pb.environment().put("MYSQL_PWD", password);
            }
            child = pb.start();
            fos = new FileOutputStream(test);
            ps = new PrintStream(fos);
            in = child.getInputStream();
            System.out.println("Create DB Dump");
            // Standard output is drained fully before standard error is read. Each byte goes both
            // to the dump file and to the console.
            while ((ch = in.read()) != -1)
            {
                ps.write(ch);
                System.out.write(ch);
            }
            // Error output is shown on the console only and never reaches the dump file.
            err = child.getErrorStream();
            while ((ch = err.read()) != -1)
            {
                System.out.write(ch);
            }
            System.out.println("Creating dump finished");
            ps.close();
            in.close();
            fos.close();
            if (child.waitFor() != 0)
            {
                logger.log(Priority.ERROR, "DB dump command failed");
                test.delete();
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
        finally
        {
            IOUtils.closeQuietly(ps);
            IOUtils.closeQuietly(fos);
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(err);
            if (child != null)
            {
                IOUtils.closeQuietly(child.getOutputStream());
                child.destroy();
            }
        }
    }


    public static void main(String[] args)
    {
        export("", "ipaddb2", "root", "PASSWORD", "", "c:/1.sql");
    }
}
