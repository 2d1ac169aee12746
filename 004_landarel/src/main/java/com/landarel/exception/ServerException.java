/*
 * Base of the errors the server reports to its clients over RMI. An error code with its parameters
 * lets the client build the message "error.server.<code>" from its own bundle; exceptions made
 * from a plain message or cause carry no code. Only strings and numbers go into the parameters, and
 * the cause (often a HibernateException) stays in the server: it isn't serialized, its text goes
 * into the message. So a client can read the exception without the server's libraries.
 */
package com.landarel.exception;

public class ServerException extends Exception
{
    static final long serialVersionUID = 3954282617300614861L;

    protected String errorCode;
    protected Object[] parameters;

    private transient Throwable cause;

    public ServerException()
    {
        super();
    }

    public ServerException(String message)
    {
        super(message);
    }

    public ServerException(String message, Throwable cause)
    {
        super(message + cause);
        this.cause = cause;
    }

    public ServerException(Throwable cause)
    {
        super(cause == null ? null : cause.toString());
        this.cause = cause;
    }

    /**
     * The cause, in the server only.
     */
    public Throwable getCause()
    {
        return this.cause;
    }

    /**
     * Message of the coded exceptions: the code followed by its parameters, for the logs.
     */
    static String codeMessage(String errorCode, Object[] parameters)
    {
        StringBuffer sb = new StringBuffer(errorCode);
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                sb.append(i == 0 ? ": " : ", ").append(parameters[i]);
            }
        }
        return sb.toString();
    }

    private static ServerException create(String errorCode, Object[] parameters)
    {
        ServerException ex = new ServerException(codeMessage(errorCode, parameters));
        ex.errorCode = errorCode;
        ex.parameters = parameters;
        return ex;
    }

    public static ServerException createEmptyName()
    {
        return create("emptyName", null);
    }

    public static ServerException createDirectoryAlreadyExists(String dirName)
    {
        return create("directoryAlreadyExists", new String[] { dirName });
    }

    public static ServerException createDirectoryIsNotEmpty(String dirName)
    {
        return create("directoryIsNotEmpty", new String[] { dirName });
    }

    public static ServerException createDocumentAlreadyExists(String docName)
    {
        return create("documentAlreadyExists", new String[] { docName });
    }

    public static ServerException createQueryAlreadyExists(String queryName)
    {
        return create("queryAlreadyExists", new String[] { queryName });
    }

    public static ServerException createTransformationIsUsed()
    {
        return create("transformationIsUsed", null);
    }

    public static ServerException createUserAlreadyExists(String login)
    {
        return create("userAlreadyExists", new String[] { login });
    }

    public static ServerException createUserHasChildren(String login)
    {
        return create("userHasChildren", new String[] { login });
    }

    /**
     * Null for exceptions made from a plain message or cause.
     */
    public String getErrorCode()
    {
        return this.errorCode;
    }

    public Object[] getParameters()
    {
        return this.parameters;
    }
}
