/*
 * A refused login: unknown user, disabled user or wrong password, each with the login as its
 * single parameter.
 */
package com.landarel.exception;

public class LoginException extends ServerException
{
    static final long serialVersionUID = -6012345507324169431L;

    public LoginException()
    {
        super();
    }

    public LoginException(String message)
    {
        super(message);
    }

    /**
     * Builds the message from the error code and a one-element array holding the login, then
     * stores that same code and array in the inherited fields, so the message and the parameters
     * always match.
     */
    private static LoginException create(String errorCode, String login)
    {
        String[] parameters = new String[] { login };
        LoginException ex = new LoginException(codeMessage(errorCode, parameters));
        ex.errorCode = errorCode;
        ex.parameters = parameters;
        return ex;
    }

    public static LoginException createUnknownUser(String login)
    {
        // The three factories differ only in the error code they pass to create.
        return create("unknownUser", login);
    }

    public static LoginException createUserIsDisabled(String login)
    {
        return create("userIsDisabled", login);
    }

    public static LoginException createInvalidPassword(String login)
    {
        return create("invalidPassword", login);
    }
}
