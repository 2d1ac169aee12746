/*
 * Base Struts action for pages that need a logged-in user. execute resolves a session id from the
 * "sesId" parameter or the SessionIdRegistry and falls back to a cookie login; if that also fails
 * it forwards to "notLogged". With a session it fetches or creates the user's UserDataCache,
 * schedules auto-logout and sets common request attributes. A completed SearchForm forwards to
 * "search" with results; otherwise the subclass's setCustomAttributes runs and the action forwards
 * to "success". The "cache" parameter value "0" turns off cached results for the search and for
 * the subclass.
 */
package com.landarel.web.actions;

import com.landarel.search.OperandCondition;
import com.landarel.search.SearchRequest;
import com.landarel.search.SearchRequestSerializer;
import com.landarel.services.IServerSideConstants;
import com.landarel.util.CommonUtilities;
import com.landarel.util.MUID;
import com.landarel.util.WebConstants;
import com.landarel.web.Constants;
import com.landarel.web.SessionIdRegistry;
import com.landarel.web.UIDWrapper;
import com.landarel.web.UserDataCache;
import com.landarel.web.UserInfoCahceRegistry;
import com.landarel.web.Utilities;
import com.landarel.web.forms.SearchForm;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public abstract class AbstractSessionAction extends Action implements Constants, WebConstants {

    @SuppressWarnings({"unchecked"})
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Setting the encoding first matters because the servlet container applies it only if no
        // parameter has been read yet.
        request.setCharacterEncoding("UTF-8");
        MessageResources resources = (MessageResources) request.getAttribute("org.apache.struts.action.MESSAGE");
        Locale locale = (Locale) request.getAttribute("org.apache.struts.action.LOCALE");

        MUID muid = getUid(request);
        // An invalid or missing session gets one more chance through the remembered-login cookie
        // before the user is sent to the "notLogged" forward.
        if (!Utilities.checkSession(muid)) {
            muid = Utilities.doAutomaticallyLogin(request);
            if (muid == null) {
                request.setAttribute("error", resources.getMessage(locale, "error.notLoggedUser"));
                return mapping.findForward("notLogged");
            }
        }

        UserDataCache cache = UserInfoCahceRegistry.getInstance().getUserCache(muid);
        // The first request of a session creates the user's cache; later requests reuse it.
        if (cache == null) {
            cache = UserInfoCahceRegistry.getInstance().registerUser(muid);
        }
        cache.scheduleAutoLogout(request);
        request.setAttribute("loggedUser", CommonUtilities.getUserTitle(cache.getSelf()));
        request.setAttribute("uid", new UIDWrapper(cache.getUid()));

        // Any value other than "0", including a missing parameter, keeps caching on.
        boolean useCache = !"0".equals(request.getParameter("cache"));

        if (form instanceof SearchForm) {
            String requestString = getSearchRequestString((SearchForm) form);
            // An empty or null request string means no search is pending, so the normal page is
            // rendered.
            if (requestString != null && requestString.length() > 0) {
                request.setAttribute("selectedPath", "");
                request.setAttribute("content", cache.getSearchResult(requestString, useCache));
                return mapping.findForward("search");
            }
        }

        setCustomAttributes(request, cache, useCache);
        return mapping.findForward("success");
    }

    private String getSearchRequestString(SearchForm form) throws IOException {
        String requestString = null;
        // Builds a fresh request only when the form asks to search and is complete. Otherwise the
        // string stored earlier in the form is reused, which may be null.
        if (form.shouldSearch() && form.isCompleted()) {
            SearchRequest request = new SearchRequest();
            // The user list gets one null entry, and the request gets one operand condition
            // holding the schema URI plus an optional tag and keywords.
            request.getUserList().add(null);
            request.setResultType(IServerSideConstants.SEARCH_RESULTS_TAG);

            OperandCondition condition = new OperandCondition();

            condition.setUri(form.getSchema());

            String tag = form.getTag();
            if (tag != null && tag.length() > 0) {
                condition.setTagName(tag);
            }

            String text = form.getSearchText();
            if (text != null && text.trim().length() > 0) {
                // Keywords are set only when the text has non-blank content; the untrimmed text is
                // what gets stored.
                condition.setKeywords(text);
            }

            request.getOperandList().add(condition);
            requestString = SearchRequestSerializer.convert(request);
            // The serialized request is saved back into the form so that a later request without a
            // new search can reuse it.
            form.setSearchRequest(requestString);
        } else {
            requestString = form.getSearchRequest();
        }
        return requestString;
    }

    private MUID getUid(HttpServletRequest request) {
        MUID muid;
        String sessionParam = request.getParameter("sesId");
        // An explicit "sesId" parameter replaces the current session: it first logs out whatever
        // is registered, ignoring errors, then decodes and logs in with the given id.
        if (sessionParam != null && sessionParam.length() != 0) {
            try {
                Utilities.doLogout(request);
            } catch (Exception ignored) {
            }
            try {
                muid = Utilities.decodeMUID(sessionParam);
                muid = Utilities.doLogin(request, muid);
            } catch (Exception e) {
                // A bad or rejected id yields null, which makes execute try the cookie login next.
                muid = null;
                e.printStackTrace();
            }
        } else {

            muid = SessionIdRegistry.getInstance().getId(request);
        }
        return muid;
    }

    /**
     * Called only on the normal path, after the session and cache are set up, to add page-specific
     * attributes.
     */
    protected abstract void setCustomAttributes(HttpServletRequest request, UserDataCache cache, boolean useCache) throws Exception;

}
