/*
 * Unchecked exception raised when an attachment is used before it has an id; each constructor
 * passes its message and cause unchanged to RuntimeException.
 */
package com.landarel.entity;

public class AttachmentLifeException extends RuntimeException{
  
  private static final long serialVersionUID = -8284922005591756526L;

  public AttachmentLifeException() {
    super();
  }

  /**
   * @param message
   */
  public AttachmentLifeException(String message) {
    super(message);
  }

  /**
   * @param message
   * @param cause
   */
  public AttachmentLifeException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * @param cause
   */
  public AttachmentLifeException(Throwable cause) {
    super(cause);
  }
}
