/*
 * Adds file storage and Hibernate lifecycle hooks to an attachment entity. The binary content
 * lives in a file named after the entity id, so the row must be saved before the path or stream
 * methods are used. Whoever deletes the entity removes that file once the delete has committed.
 */
package com.landarel.entity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.Lifecycle;
import net.sf.hibernate.Session;

public class AttachmentLife extends Attachment implements Lifecycle {

  /**
   * Transient, so the linked Document is left out of Java serialization; setDocument copies its id
   * into documentId, and a null document leaves that id unchanged.
   */
  private transient Document document;

  public Document getDocument() {
    return document;
  }

  public String getFilePath() {
    String filePath;
    try {
      // AttachmentLifeException is a RuntimeException, so the Error handlers below do not catch it
      // and it reaches the caller.
      if (getId() == null) {
        throw new AttachmentLifeException("id == null is not allowed, save attachment to db before");
      }
      filePath = AttachmentsHelper.generatePath(getId());
    } catch (ExceptionInInitializerError e) {
      // helper could not be initialized: fall back to the system property
      filePath = System.getProperty("attachments.dir")
          + File.separator + getId().toString();
    } catch (NoClassDefFoundError e) {
      // The first failure of the helper's static initializer arrives as
      // ExceptionInInitializerError and later uses arrive as NoClassDefFoundError; both build the
      // same path from the system property, and an unset property becomes the text null.
      filePath = System.getProperty("attachments.dir")
          + File.separator + getId().toString();
    }
    return filePath;
  }

  @Override
  public boolean onDelete(Session s) throws CallbackException {
    // Returning false lets Hibernate go on with the delete. The file stays until the deleting
    // transaction has committed; its deleter removes it then.
    return false;
  }

  @Override
  public void onLoad(Session s, Serializable id) {
    // nothing
  }

  @Override
  public boolean onSave(Session s) throws CallbackException {
    return false;
  }

  @Override
  public boolean onUpdate(Session s) throws CallbackException {
    return false;
  }

  public InputStream openBinaryStream() throws FileNotFoundException {
    String filePath = getFilePath();
    return new BufferedInputStream(new FileInputStream(filePath));
  }

  public void saveBinaryStream(InputStream inputStream) throws IOException {
    OutputStream out = null;
    String destPath = getFilePath();
    InputStream in = new BufferedInputStream(inputStream);
    try {
      out = new BufferedOutputStream(new FileOutputStream(destPath));
      int b;
      while ((b = in.read()) != -1) {
        out.write(b);
      }
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } finally {
        if (in != null) {
          // Closing the buffered wrapper also closes the stream the caller passed in.
          in.close();
        }
      }
    }
  }

  public void setDocument(Document document) {
    if (document != null) {
    	setDocumentId(document.getId());
    }
    this.document = document;
  }
}
