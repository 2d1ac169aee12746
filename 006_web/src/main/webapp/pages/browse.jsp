<%@ include file="header.jspf" %>
<table width="100%">
<tr valign="top">
<td width="30%">
<div>${dirTreeExpand} ${dirTreeCollapse}</div>
${dirs}
<div>${usersTreeExpand} ${usersTreeCollapse}</div>
${users}
</td>
<td>
<table>${content}</table>
<div>${documentTreeExpand} ${documentTreeCollapse}</div>
${documentTree}
</td>
</tr>
</table>
<%@ include file="footer.jspf" %>
