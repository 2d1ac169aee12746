<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html>
<head><title><bean:message key="title.portal"/></title></head>
<body>
<div class="error">${error}</div>
<div><html:link page="/Dashboard.do"><bean:message key="link.dashboard"/></html:link></div>
</body>
</html>
