<%@ include file="header.jspf" %>
<h2><bean:message key="title.searchResult"/></h2>
<div class="content">${content}</div>
<%@ include file="footer.jspf" %>
