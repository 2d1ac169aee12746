/*
 * Maps HTTP session ids to the MUID registered for that session, held in a lazily created
 * singleton. getId and unregister never create a session: they return null or do nothing when the
 * request has none.
 */
package com.landarel.web;

import com.landarel.util.MUID;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionIdRegistry {
  private static SessionIdRegistry Instance;

  public static synchronized SessionIdRegistry getInstance() {
    if (Instance == null) {
      Instance = new SessionIdRegistry();
    }
    return Instance;
  }

  private Map sessionIdOnUidMap = Collections.synchronizedMap(new HashMap());

  public MUID getId(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    if (session == null) {
      return null;
    }
    return (MUID)sessionIdOnUidMap.get(session.getId());
  }

  public void register(HttpServletRequest request, MUID uid) {
    // getSession(true) ensures a session id exists to key the entry. A second registration for the
    // same session replaces the earlier MUID.
    sessionIdOnUidMap.put(request.getSession(true).getId(), uid);
  }

  public void unregister(HttpServletRequest request) {
    HttpSession session = request.getSession(false);
    if (session != null) {
      sessionIdOnUidMap.remove(session.getId());
    }
  }
}
