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

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

public class Dumper
{
    private static Logger logger = Logger.getLogger("Dumper");
    
    /**
     Typical looks like this:
    
     mysqldump -h HOST -P PORT -u USER -pPASSWORD --databases DATABASE
     The output of the command is written to pathToDump/fileName.dump
     */
    public static void export (String pathToDump,String database, String user, String password, String ip, String fileName)

    {
        String path = "";
        try
        {
            // When the directory setting cannot be read, path stays empty and the bare command
            // name is passed to Runtime.exec.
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
                               + " -u " + user + " -p" + password + " --databases " + database;
        Runtime rt = Runtime.getRuntime();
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
        try
        {
            Process child = rt.exec(dumpCommand);
            FileOutputStream fos = new FileOutputStream(test);
            PrintStream ps = new PrintStream(fos);
            InputStream in = child.getInputStream();
            System.out.println("Create DB Dump");
            // Standard output is drained fully before standard error is read. Each byte goes both
            // to the dump file and to the console.
            while ((ch = in.read()) != -1)
            {
                ps.write(ch);
                System.out.write(ch);
            }
            // Error output is shown on the console only and never reaches the dump file.
            InputStream err = child.getErrorStream();
            while ((ch = err.read()) != -1)
            {
                System.out.write(ch);
            }
            System.out.println("Creating dump finished");
            ps.close();
            in.close();
            fos.close();
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
        }
    }


    public static void main(String[] args)
    {
        export("", "ipaddb2", "root", "PASSWORD", "", "c:/1.sql");
    }
}
