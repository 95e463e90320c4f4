package mellevex.imtables;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The rows of a table query, one at a time.
 */
public class RelevantResult {

	ResultSet m_rs;

	public RelevantResult (ResultSet rs)
	{
		m_rs = rs;
	}

	/** @return false after the last row, and the query is closed */
	public boolean next () throws SQLException
	{
		if (m_rs.next())
			return true;
		m_rs.getStatement().close();
		return false;
	}

	public String getValue (String field) throws SQLException
	{
		return m_rs.getString(field);
	}
}
