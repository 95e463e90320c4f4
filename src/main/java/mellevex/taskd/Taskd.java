package mellevex.taskd;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.util.Helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The jobs of the task daemon, in TASKTBL.
 */
public class Taskd {

	/** @return the job's info, "" when it has none */
	public static String getJobInfo (String jobID)
	{
		return getJobValue(jobID, "JOBINFO", "");
	}

	/** @return the job's relative priority, "0" when it has none */
	public static String getRelPriority (String jobID)
	{
		return getJobValue(jobID, "RELPRIORITY", "0");
	}

	static String getJobValue (String jobID, String column, String none)
	{
		try (PreparedStatement ps = IMEnv.getDB().prepareStatement("SELECT " + column + " FROM " + IMEnvBase.getEnv("TASKTBL") + " WHERE ID=?")) {
			ps.setString(1, jobID);
			ResultSet rs = ps.executeQuery();
			String value = rs.next() ? rs.getString(1) : null;
			return (value == null) ? none : value;
		} catch (SQLException e) {
			Helper.ERRORLOG("Taskd", Helper.throwable2String(e));
			return none;
		}
	}
}
