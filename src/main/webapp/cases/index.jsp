<%@ include file="/WEB-INF/signedin.jspf" %><%@ page import="mellevex.imtables.ListsTopCell, mellevex.lists.GenericUserList, mellevex.tables.EmbedUploadTopCell, mellevex.tables.TableDescriptor" %>
<html><head><title>Cases</title>
<script>
// called by the lists menu: shows the chosen list on page
function jumpToList(page, select, item, addParam) {
	location.href = page + "?" + item + select.value + (addParam ? "&" + addParam : "");
}
</script>
</head><body>
<table width=100%><tr>
<%
	TableDescriptor descriptor = new TableDescriptor();
	new ListsTopCell(GenericUserList.CASES, descriptor, ims.regID, ims.hasRight("A")).print(ims);
	// after an upload the uploader comes back to the list on show
	String query = request.getQueryString();
	new EmbedUploadTopCell(descriptor.getTableProperties(), (query == null) ? null : "&" + query).print(ims);
%>
</tr></table>
</body></html>
