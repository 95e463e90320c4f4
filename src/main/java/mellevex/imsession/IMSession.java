package mellevex.imsession;

import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * The signed-in user and the page being served.
 */
public class IMSession {

	public JspWriter out;
	public IMRequest imRequest;
	/** the signed-in user, null when nobody is */
	public String regID;
	/** scheme://host:port and context path, as the browser reaches the application */
	public String httpx_host;
	/** the HTTP session id */
	public String _sid;

	/**
	 * A session with no page, for database work.
	 */
	public IMSession (String regID, boolean withPage)
	{
		this.regID = regID;
	}

	public IMSession (PageContext pageContext)
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HttpSession session = request.getSession();
		out = pageContext.getOut();
		imRequest = new IMRequest(request);
		regID = (String) session.getAttribute("regID");
		httpx_host = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath();
		_sid = session.getId();
	}

	/**
	 * @param right the letter of a right, as in ACCESSTBL.RIGHTS
	 */
	public boolean hasRight (String right)
	{
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement("SELECT RIGHTS FROM " + IMEnvBase.getEnv("ACCESSTBL") + " WHERE ID=?")) {
			ps.setString(1, regID);
			ResultSet rs = ps.executeQuery();
			return rs.next() && rs.getString(1) != null && rs.getString(1).contains(right);
		} catch (SQLException e) {
			Helper.ERRORLOG("IMSession.hasRight", Helper.throwable2String(e));
			return false;
		}
	}
}
