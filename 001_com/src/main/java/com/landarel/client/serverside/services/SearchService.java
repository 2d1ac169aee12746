package com.landarel.client.serverside.services;

import com.landarel.client.serverside.ServerKeeper;
import com.landarel.client.serverside.ServerSideException;
import com.landarel.client.serverside.Session;
import com.landarel.client.util.view.GuiUtils;
import com.landarel.exception.ServerException;
import com.landarel.exception.TooLongSearchResultException;
import com.landarel.search.SearchRequest;

import java.net.SocketTimeoutException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * Сервис поискового сервера.
 */
public class SearchService {

    /**
     * Посылает поисковый запрос на сервер.
     * Возвращает полученную информацию в виде XML-документа
     * с корневым элементом SearchResult.
     *
     * @param searchRequests критерии поиска
     * @return строку с xml (SearchResult)
     * @throws ServerSideException ошибка соединения с сервером
     */
    public static String getXMLSearchResult(SearchRequest searchRequests)
            throws ServerSideException {
        try {
            return ServerKeeper.getServerSide().getXMLSearchResult(
                    searchRequests, Session.getUID());
        } catch (TooLongSearchResultException ex) {
            GuiUtils.showWarning(null, "msg.bigSearchResult",
                    new String[] { String.valueOf(ex.getMaxSize()) });
            return ex.getResult();
        } catch (UnmarshalException e) {
            if (e.getCause() instanceof SocketTimeoutException){
                GuiUtils.showErrorMessage(null, "server.timeout");
            }
            throw ServerSideException.create("error.cannotGetUsers", e);
        } catch (ServerException ex) {
            throw ServerSideException.create("error.dbSearch", ex);
        } catch (RemoteException e) {
            throw ServerSideException.create("error.dbSearch");
        }
    }

    /**
     * Dont allow instatiating
     */
    private SearchService() {

    }

}
