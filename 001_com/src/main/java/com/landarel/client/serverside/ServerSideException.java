/*
 * Exception whose message is built from localized texts looked up through Inter by key, with
 * optional MessageFormat parameters. Each factory overload delegates to either the two-argument or
 * the three-argument create. The three-argument form also falls back to the raw key when a text is
 * missing and appends the localized text of a ServerException cause.
 */
package com.landarel.client.serverside;

import com.landarel.client.util.Inter;
import com.landarel.exception.ServerException;

import java.text.MessageFormat;
import java.util.MissingResourceException;

public class ServerSideException extends Exception {

    public static ServerSideException create(ServerException cause) {
        return create(null, null, cause);
    }

    public static ServerSideException create(String msgKey) {
        return create(msgKey, (String[]) null);
    }

    public static ServerSideException create(String msgKey,
            String[] params) {
        String msg = Inter.get(msgKey);
        if (params != null) {
            msg = MessageFormat.format(msg, params);
        }
        return new ServerSideException(msg);
    }

    public static ServerSideException create(String messageKey,
            String[] params,
            Throwable cause) {

        // Starts as the empty string, so with no key the message stays empty rather than null; for
        // example create(cause) with a ServerException yields just the cause's localized text.
        String msg = "";
        if (messageKey != null) {
            try {
                msg = Inter.get(messageKey);
            } catch (MissingResourceException e) {
                e.printStackTrace();
                msg = null;
            }
            if (params != null && msg != null) {
                msg = MessageFormat.format(msg, params);
            }
        }

        // A missing text falls back to the key with its parameters listed, so key with params {a,
        // b} gives "key (PARAMS: a b )".
        if (msg == null) {
            msg = messageKey;
            int len = (params != null ? params.length : 0);
            if (len > 0) {
                msg += " (PARAMS: ";
                for (int i = 0; i < len; i++) {
                    msg += params[i] + " ";
                }
                msg += ")";
            }
        }

        if (cause instanceof ServerException) {
            ServerException se = (ServerException) cause;
            // The cause text is looked up under error.server plus the error code; a period and
            // space are added only when the message so far is non-empty and does not already end
            // with a period.
            if (se.getErrorCode() != null) {
                String causeMsg = Inter.get("error.server." + se.getErrorCode());
                if (se.getParameters() != null) {
                    causeMsg = MessageFormat.format(causeMsg, se.getParameters());
                }
                if (msg.length() > 0 && !msg.trim().endsWith(".")) {
                    msg += ". ";
                }
                msg += causeMsg;
            }
        }

        return new ServerSideException(msg, cause);
    }

    public static ServerSideException create(String messageKey,
            Throwable cause) {
        return create(messageKey, null, cause);
    }

    private ServerSideException(String message) {
        super(message);
    }

    private ServerSideException(String message,
            Throwable cause) {
        super(message, cause);
    }
}
