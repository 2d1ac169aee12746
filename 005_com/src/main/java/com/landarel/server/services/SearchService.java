package com.landarel.server.services;

import com.landarel.entity.Query;
import com.landarel.entity.User;
import com.landarel.exception.ServerException;
import com.landarel.exception.TooLongSearchResultException;
import com.landarel.search.SearchRequest;
import com.landarel.server.services.search.SearchCondition;
import com.landarel.server.services.search.SearchConditionXMLBuilder;
import com.landarel.server.services.search.SearchConverter;
import com.landarel.server.services.search.SearchWorker;
import com.landarel.server.util.LoggerIpad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchService {
	private static LoggerIpad logger = new LoggerIpad(SearchService.class.getName());
	
	/**
	 * Returns a search result for the given <code>query</code>.
	 * The result is returned in the xml format.
	 * 
	 * @param query The query to be executed. <code>null<code> is not allowed
	 * @return The search result for given query.
	 */
	public String getXMLSearchResult(Query query, User loggedUser)
		throws Exception {
		SearchCondition[] conditions = SearchConditionXMLBuilder.buildSearchConditions(query.getQuery());
		Byte resultTypeValue = query.getResultType();
                                 int resultType = (resultTypeValue==null)?0:resultTypeValue.intValue();
                 logger.info(loggedUser, "Executing Saved Query", query);
		return this.getXMLSearchResult(conditions, loggedUser, resultType);
	}
	
	/**
	 * Returns search result for the given <code>conditions</code> with
         * the specified <code>resultType</code>.
	 * 
	 * @param conditions The search conditions
         * @param loggedUser user info
         * @param resultType specifies rendering type
	 * @return The search result for given conditions.
	 */
	private String getXMLSearchResult(SearchCondition[] conditions, User loggedUser,
			  int resultType) throws ServerException {
		try{
			SearchWorker searchWorker = new SearchWorker();
                        searchWorker.setResultType(resultType);
			if (loggedUser.getId() != null)
			{	
				searchWorker.setLoggedUser(loggedUser);
			}
			return searchWorker.getXMLSearchResult(conditions);
		}catch(TooLongSearchResultException tle){
			throw tle;
		}
	}
	
	/**
	 * Returns search result for the given <code>request</code>.
	 * The result is returned in the xml format.
	 * 
	 * @param request The search request to be executed. <code>null<code> is not allowed
	 * @return The search result for given request.
	 */
	public String getXMLSearchResult(SearchRequest request, User loggedUser)
		throws Exception {
		List userList = request.getUserList();
		if (userList == null){
			UserService us = new UserService();
			userList = new ArrayList();
			userList.addAll(Arrays.asList(us.getUsers()));
			userList.add(loggedUser);
			request.setUserList(userList);
		}
		
		SearchCondition[] conditions = SearchConverter.convertToServerRequest(request);
		logger.info(loggedUser, "SearchRequest", request.toString());
		return this.getXMLSearchResult(conditions, loggedUser, request.getResultType());
	}
}
