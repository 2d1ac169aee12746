<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head>
<title><bean:message key="title.portal"/></title>
<link rel="stylesheet" type="text/css" href="<html:rewrite page="/style.css"/>"/>
</head>
<body>
<h2><bean:message key="title.login"/></h2>
<div class="error">${error}<logic:present name="selectedPath"><bean:message name="selectedPath"/></logic:present></div>
<html:form action="/Login">
<table>
<tr><td><bean:message key="label.userName"/></td><td><html:text property="userName"/></td></tr>
<tr><td><bean:message key="label.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
<tr><td></td><td><html:checkbox property="rememberPassword"/> <bean:message key="label.rememberPassword"/></td></tr>
<tr><td></td><td><html:submit><bean:message key="button.login"/></html:submit></td></tr>
</table>
</html:form>
</body>
</html>
