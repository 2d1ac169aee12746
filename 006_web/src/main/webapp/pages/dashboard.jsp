<%@ include file="header.jspf" %>
<div><html:link page="/Dashboard.do?cache=0"><bean:message key="refreshFromServer"/></html:link></div>
<h2><bean:message key="title.reports"/></h2>
<logic:iterate id="report" name="dashboardReports">
<h3><bean:write name="report" property="key"/></h3>
<div class="report"><bean:write name="report" property="value" filter="false"/></div>
</logic:iterate>
<h2><bean:message key="title.favorites"/></h2>
<logic:iterate id="userFavorites" name="favorites">
<h3><bean:write name="userFavorites" property="key"/></h3>
<logic:iterate id="p" name="userFavorites" property="value">
<logic:empty name="p" property="params"><div><b><bean:write name="p" property="description"/></b></div></logic:empty>
<logic:notEmpty name="p" property="params"><div><logic:equal name="p" property="document" value="true"><img src="<html:rewrite page="/images/shortcut.gif"/>"/></logic:equal><logic:notEqual name="p" property="document" value="true"><img src="<html:rewrite page="/images/query.gif"/>"/></logic:notEqual>
<html:link page="/ViewContent.do" name="p" property="params"><bean:write name="p" property="description"/></html:link></div></logic:notEmpty>
</logic:iterate>
</logic:iterate>
<%@ include file="footer.jspf" %>
