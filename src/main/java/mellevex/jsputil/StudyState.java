/*
 * Reads a study's RPST value from STUDYTBL once, when it is constructed, and compares two
 * StudyState objects by that value alone, so equal states hash equally.
 */
package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;

/**
 * The stored state of a study (STUDYTBL.RPST).
 */
public class StudyState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String m_state;

	public StudyState (ViewSessionProps vsp, String study, IMSession ims) throws SQLException
	{
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement("SELECT RPST FROM " + IMEnvBase.getEnv("STUDYTBL") + " WHERE SYUI=?")) {
			ps.setString(1, study);
			ResultSet rs = ps.executeQuery();
			// A study with no row gives a null state, and two such states are equal because
			// Objects.equals treats two nulls as equal.
			m_state = rs.next() ? rs.getString(1) : null;
		}
	}

	public String getState ()
	{
		return m_state;
	}

	@Override
	public boolean equals (Object o)
	{
		return (o instanceof StudyState) && Objects.equals(m_state, ((StudyState) o).m_state);
	}

	@Override
	public int hashCode ()
	{
		return Objects.hashCode(m_state);
	}
}
