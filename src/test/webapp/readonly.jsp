<%@ include file="/WEB-INF/signedin.jspf" %><%@ page import="mellevex.imtables.ListsTopCell, mellevex.lists.GenericUserList, mellevex.tables.TableDescriptor" %><%
	// the lists cell in its read-only form, which pages of the larger program print
	new ListsTopCell(GenericUserList.CASES, new TableDescriptor(), ims.regID, false, true).print(ims);
%>
