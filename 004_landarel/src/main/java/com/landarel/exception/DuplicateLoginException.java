/*
 * The user is already logged in with a writable session; the client may log in again in the
 * forcing mode, which takes the old session over.
 */
package com.landarel.exception;

public class DuplicateLoginException extends LoginException
{
    static final long serialVersionUID = 2318940575203915227L;

    public DuplicateLoginException()
    {
        super("duplicateLogin");
        this.errorCode = "duplicateLogin";
    }
}
