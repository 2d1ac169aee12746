/*
 * Maps attachment ids to files in one shared directory and deletes those files. The directory is
 * read from Config once when the class loads and is created if missing. The relative path
 * attachments is used when no value is set, and setAttachmentDirPath can replace it later.
 */
package com.landarel.entity;

import com.landarel.server.util.Config;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Attachments stored as files on disk.
 */
public class AttachmentsHelper {
  private static String attachDir = null;

  private static Logger logger;

  static {
    logger = Logger.getLogger(AttachmentsHelper.class.getName());

    try {
      attachDir = Config.getProperty("attachments.dir");
      File out = new File(attachDir);
      if (!out.exists()) {
        out.mkdirs();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    if (attachDir==null){
      attachDir="attachments";
    }
  }

  public static void delete(Long id) {
    String filePath = generatePath(id);
    File fileIn = new File(filePath);
    // A missing file is not an error, and a failed delete is logged rather than thrown.
    if (fileIn.exists()) {
      boolean result = fileIn.delete();
      if (!result) {
        logger.error("can not to remove:" + filePath);
      }
    }
  }

  public static String generatePath(Long id) {
    String fileName = id.toString();
    // For example, directory attachments and id 42 give attachments/42 with a slash separator.
    String filePath = attachDir + File.separator
        + fileName;
    return filePath;
  }

  public static String getAttachDir() {
    return attachDir;
  }

  public static void setAttachmentDirPath(String path) {
    attachDir = path;
  }
 
}
