/*
 * Holds a query's parameter map, an optional numeric id and a description for display; the
 * two-argument constructor leaves the id null. isDocument is true only for an id equal to -1, so a
 * null id gives false.
 */
package com.landarel.web;

import java.util.Map;

public class DashboardQueryPresentation {
  private String description;
  private Long id;
  private Map params;

  public DashboardQueryPresentation(Map params, Long id, String description) {
    this.id = id;
    this.params = params;
    this.description = description;
  }

  public DashboardQueryPresentation(Map params, String description) {
    this.params = params;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  public Long getId() {
    return id;
  }

  public Map getParams() {
    return params;
  }

  public boolean isDocument() {
    boolean result = false;
    // an id of -1 marks a document
    if (new Long(-1L).equals(id)) {
      result = true;
    }
    return result;
  }
}
