/*
 * Fetches the query transformation headers for the current session from the server and converts
 * any failure into a ServerSideException; an unmarshalling failure caused by a socket timeout
 * first shows a timeout message.
 */
package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.entity.QueryTransformation;

import java.net.SocketTimeoutException;
import java.rmi.UnmarshalException;

/**
 * Сервис для работы с трансформациями запросов.
 */
public class QueryService {

    /**
     * Возвращает заголовки трансформаций запросов.
     *
     * @return заголовки трансформаций
     */
    public static QueryTransformation[] getQueryTransformationHeaders() throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getQueryTransformationHeaders(Session.getUID());
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (Exception e) {
            // Any other failure, remote or server-side, ends up here; the UnmarshalException
            // clause has to stay above this one, because otherwise it would be unreachable and
            // fail to compile.
            throw ServerSideException.create("error.cannotGetTransformations", e);
        }
    }

}
