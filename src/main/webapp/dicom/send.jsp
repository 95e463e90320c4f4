<%@ page contentType="text/plain" %><%@ include file="/WEB-INF/signedin.jspf" %><%@ page import="mellevex.dcprocessing.SendMan" %><%
	SendMan.SendResult result = new SendMan().sendObject(request.getParameter("device"), request.getParameter("object"),
		request.getParameter("pbr"), request.getParameter("jobID"));
%><%= result.getCode() %> <%= (result.getDescription() == null) ? "" : result.getDescription() %>
