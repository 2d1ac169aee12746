/*
 * The session id of a call belongs to no logged user (or to a read-only session where a writable
 * one is needed).
 */
package com.landarel.exception;

public class NotLoggedUserException extends ServerException
{
    static final long serialVersionUID = -1638720935112387543L;

    public NotLoggedUserException()
    {
        super("notLogged");
        this.errorCode = "notLogged";
    }
}
