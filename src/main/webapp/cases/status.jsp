<%@ include file="/WEB-INF/signedin.jspf" %><%@ page import="mellevex.imsession.IMEnv, mellevex.imsession.IMEnvBase, mellevex.jsputil.StudyState, mellevex.types.enumeration.IMTypest, mellevex.util.Helper, java.sql.PreparedStatement" %>
<%
	String study = request.getParameter("study");
	IMTypest type = new IMTypest();
	if ("POST".equals(request.getMethod()) && request.getParameter("status_st") != null) {
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement("UPDATE " + IMEnvBase.getEnv("STUDYTBL") + " SET RPST=? WHERE SYUI=?")) {
			ps.setString(1, type.convertNewValue(request, "status"));
			ps.setString(2, study);
			ps.executeUpdate();
		}
	}
	String status = new StudyState(null, study, ims).getState();
%>
<html><head><title>Status</title></head><body>
<form method="post" action="status.jsp?study=<%= Helper.URLEncodeUTF8(study) %>">
<p>Status of <%= Helper.htmlEncode(study) %>: <b><%= type.displayText(status) %></b></p>
<%= type.input("status_st", ims.hasRight("A") ? IMTypest.INPUT_ALL : IMTypest.INPUT_FORWARD, (status == null) ? "0" : status.trim()) %>
<input type="submit" value="Change">
</form>
</body></html>
