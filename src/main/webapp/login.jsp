<%@ page import="mellevex.exception.IMGeneralException, mellevex.exception.IMMessageBoxException, mellevex.jsputil.LdapToolbox, mellevex.util.Helper, java.util.Properties" %>
<html><head><title>Sign in</title></head><body>
<%
	String uid = request.getParameter("uid");
	Properties user = null;
	if (uid != null) {
		try {
			if (!LdapToolbox.isLdap())
				throw new IMGeneralException("Sign-in through LDAP is not set up.", null, null, "");
			if (!LdapToolbox.verifyPW(uid, request.getParameter("password")))
				throw new IMGeneralException("The user or the password is wrong.", uid, null, "");
			session.setAttribute("regID", uid);
			user = LdapToolbox.getUserInfo(uid, new String[] {"cn", "mail"});
		} catch (IMMessageBoxException e) {
			e.printMessageBox(out);
		}
	}
	if (user != null) {
%>
<p>Signed in as <%= Helper.htmlEncode(user.getProperty("cn")) %> &lt;<%= Helper.htmlEncode(user.getProperty("mail")) %>&gt;</p>
<p><a href="cases/index.jsp">Cases</a></p>
<% } else { %>
<form method="post" action="login.jsp">
User <input name="uid"> Password <input type="password" name="password"> <input type="submit" value="Sign in">
</form>
<% } %>
</body></html>
