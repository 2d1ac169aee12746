<%@ include file="header.jspf" %>
<div class="content">${content}</div>
<%@ include file="footer.jspf" %>
