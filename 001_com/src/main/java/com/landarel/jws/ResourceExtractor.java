package com.landarel.jws;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for extracting resources such as icons,etc. from
 * the classpath to client machine.
 */
public class ResourceExtractor {

    /** resources list file comment string */
    private static final String COMMENT_PREFIX = "#";
    
    /** resources list file section denotation */
    private static final String DIRS_SECTION = "[dirs]";

    /** resources list file section denotation */
    private static final String FILES_SECTION = "[files]";

    /** resources list file section denotation */
    private static final String VERSION_SECTION = "[version]";
    
    /** name of resources list file */
    private static final String RESOURCES_FILE_NAME = "resources.txt";
    
    /** name of version file */
    private static final String VERSION_FILE_NAME = "version.txt";

    /** application home dir */
    private String appHome;

    /** creacted dir list */
    private List dirList;

    /** creacted file list */
    private List filesList;

    /** iPad version */
    private String version;


    /**
     * Creates <code>ResourceExtractor</code> with given application home dir.
     *
     * @param appHome app home dir.
     */
    public ResourceExtractor(String appHome) {
        this.appHome = appHome;
    }


    /**
     * Creates from resource specified by <code>fileName</code> file in physical
     * file system.
     * 
     * @param resFile desctination resource file.
     * @param fileName name of resource file.
     */
    private void copyResource(File resFile, String fileName) throws IOException {
        ClassLoader cl = getClass().getClassLoader();
        InputStream resourceAsStream = cl.getResourceAsStream(fileName);
        if (resourceAsStream == null) {
            System.out.println("Can`t find resource file: " + fileName);
            return;
        }

        InputStream in = new BufferedInputStream(resourceAsStream);
        OutputStream out = null;
        try {
            out  = new BufferedOutputStream(new FileOutputStream(resFile));

            int b;
            while((b = in.read()) != -1) {
                out.write(b);
            }
        } finally {
            try {
                in.close();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
    }


    /**
     * Creates list of diretories/file to be extracted.
     */
    private void createDirAndFileList() throws IOException {
        dirList = new ArrayList();
        filesList = new ArrayList();

        ClassLoader cl = getClass().getClassLoader();
        InputStream resourceAsStream = cl.getResourceAsStream(RESOURCES_FILE_NAME);
        
        if (resourceAsStream == null) {
            System.out.println("Can`t find resources file: " + RESOURCES_FILE_NAME);
            return;
        }
        
        BufferedReader in = new BufferedReader(new InputStreamReader(resourceAsStream));
        String line;
        int s = 0;
        try {
        while ((line = in.readLine()) != null) {
            if (line.startsWith(COMMENT_PREFIX)) {
                continue;
            }
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.trim().equalsIgnoreCase(FILES_SECTION)) { // file
                s = 2;
                continue;
            } else if (line.trim().equalsIgnoreCase(DIRS_SECTION)) { // directory
                s = 1;
                continue;
            } else if (line.trim().equalsIgnoreCase(VERSION_SECTION)) { // version
                s = 0;
                continue;
            }
            
            if (s == 2) {
                filesList.add(line);
            } else if (s == 1){
                dirList.add(line);
            } else if (s == 0){
                version = line.trim();
            } 
        }
        } finally {
            in.close();
        }
    }


    /** 
     * Creates all dirs specified in resources.txt.
     */
    private void createDirs(File homeFile) {
        for (int i = 0; i < dirList.size(); i++) {
            String dirName = (String)dirList.get(i);
            File dir = new File(homeFile, dirName);
            dir.mkdirs();
        }
    }


    /** 
     * Creates files specified in resources.txt.
     * 
     * @param createOnlyIfAbsent true, if only files that don't exist yet
     *              should be created, false to overwrite existing files
     */
    private void createFiles(File homeFile, boolean createOnlyIfAbsent) {
        for (int i = 0; i < filesList.size(); i++) {
            String fileName = (String)filesList.get(i);
            File resFile = new File(homeFile, fileName);
            if (!createOnlyIfAbsent || (createOnlyIfAbsent && !resFile.exists())) {
                File dirs = resFile.getParentFile();
                if (dirs != null) {
                    dirs.mkdirs();
                }
                try {
                    copyResource(resFile, fileName);
                } catch (IOException e) {
                    System.out.println("Can`t copy resource '" + fileName + "' to "
                        + homeFile.getName());
                }
            }
        }
    }


    /**
     * Extracts all need resource to the physical file system.
     * 
     * @see #createDirAndFileList()
     * @see #createDirs(File)
     * @see #createFiles(File, boolean)
     */
    public void extract() {
        try {
            createDirAndFileList();
        } catch (IOException e) {
            System.out.println("Error reading " + RESOURCES_FILE_NAME + " file");
        }
        File appHomeFile = new File(appHome);
        boolean needFileExtraction = needFileExtraction(appHomeFile);
        if (needFileExtraction) {
            appHomeFile.mkdirs();
            createDirs(appHomeFile);
            createFiles(appHomeFile, false);
            updateVersionFile(appHomeFile);
        } else { // Updating not existed file only.
            createDirs(appHomeFile);
            createFiles(appHomeFile, true);
        }
    }


    /**
     * @param homeFile ipad home file.
     * @return already installed iPad version.
     */
    private String getAlreadyInstalledVersion(File homeFile) {
        String alreadyInstalledVersion = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(homeFile, VERSION_FILE_NAME)));
            String line;
            if ((line = reader.readLine()) != null) {
                alreadyInstalledVersion = line.trim();
            }
            
        } catch (FileNotFoundException e) {
            System.out.println("Can't find version file. Resources will be extracted.");
            
        } catch (IOException e) {
            System.out.println("Error reading version file. Resources will be extracted.");
        
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                } 
            }
        }
        return alreadyInstalledVersion;
    }
    
    
    /**
     * @param homeFile ipad home dir.
     * @return true if iPad version in ipad home dir differ from version of 
     *         application starting.
     */
    private boolean needFileExtraction(File homeFile) {
        boolean needExtraction = true;
        if (homeFile.exists()) {
            String alreadyInstalledVersion = getAlreadyInstalledVersion(homeFile);
            if (alreadyInstalledVersion != null && alreadyInstalledVersion.equals(version)) {
                needExtraction = false;
            }
        }
        
        return needExtraction;
    }
    
    
    /**
     * Updates version file.
     * 
     * @param homeFile ipad home dir.
     */
    private void updateVersionFile(File homeFile) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(new File(homeFile, VERSION_FILE_NAME)));
            writer.write(version);
        } catch (IOException e) {
            System.out.println("Can't update version file: " + VERSION_FILE_NAME);
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

}
