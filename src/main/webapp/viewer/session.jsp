<%@ page contentType="text/plain" %><%@ include file="/WEB-INF/signedin.jspf" %><%@ page import="mellevex.jsputil.ViewSessionProps" %><%
	// with a study: the viewer opens it; without: the changes since the last call
	String study = request.getParameter("study");
	if (study == null) {
		ViewSessionProps.printViewSessionChanges(ims);
	} else {
		String id = request.getParameter("ViewSessionID");
		ViewSessionProps vsp = ViewSessionProps.readVSP(id);
		if (vsp == null)
			vsp = new ViewSessionProps(id);
		vsp.m_openStudies.add(study);
		vsp.setStudyMain(study);
		vsp.fillStudyStatesMap(ims, study, true);
		vsp.saveVSP();
	}
%>
