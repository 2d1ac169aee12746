/*
 * Shared string keys for request parameters, request attributes, forward names and the login
 * cookie, so that separate parts of the application agree on the same names; only constant values
 * are declared here and nothing reads configuration.
 */
package com.landarel.web;

/**
 * Stores all the constants used to make interaction between different parts of
 * the application work. Avoid storing configuration properties here.  Please
 * use Config.java instead.
 *
 */
public interface Constants {
  String CACHE_PARAM = "cache";
  String CONTENT_ATTR = "content";
  String ERROR_ATTR = "error";
  String FORWARD_FAILURE = "failure";
  String FORWARD_LOGIN = "login";
  String FORWARD_SEARCH = "search";
  String FORWARD_SUCCESS = "success";
  String LOGIN_COOKIE_NAME = "iPad-login-cookie";
  String LOGIN_COOKIE_SEPARATOR = "~~~";
  String NO_CACHE_PARAM_VALUE = "0";
  String REFRESH_FROM_SERVER_ATTR = "refreshFromServer";
  String REFRESH_FROM_SERVER_LINK_ATTR = "refreshAttr";
  String SELECTED_PATH_ATTR = "selectedPath";
}
