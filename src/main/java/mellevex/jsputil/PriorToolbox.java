package mellevex.jsputil;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;
import mellevex.imsession.IMSession;
import mellevex.imtables.RelevantResult;
import mellevex.tables.TableParams;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Finds the prior studies of a patient in STUDYTBL.
 */
public class PriorToolbox {

	public static TableParams createTableParams (IMSession ims)
	{
		return new TableParams();
	}

	/**
	 * @param study a study of the patient
	 * @return the studies of the patient, the given one included, with the fields of the params;
	 *         a filter value "x" keeps the rows whose field is x, !"x" those whose field is not x
	 */
	public static RelevantResult getPriorResult (IMSession ims, String study, TableParams params, int page, String sort, boolean count) throws SQLException
	{
		String table = IMEnvBase.getEnv("STUDYTBL");
		StringBuilder sql = new StringBuilder("SELECT " + String.join(",", params.getFields()) + " FROM " + table
			+ " WHERE PID=(SELECT PID FROM " + table + " WHERE SYUI=?)");
		List<String> values = new ArrayList<String>();
		values.add(study);
		Properties filters = params.getFilters();
		for (String field : filters.stringPropertyNames()) {
			String value = filters.getProperty(field);
			boolean not = value.startsWith("!");
			values.add(value.replaceAll("^!?\"|\"$", ""));
			sql.append(not ? " AND (" + field + " IS NULL OR " + field + "<>?)" : " AND " + field + "=?");
		}
		PreparedStatement ps = IMEnv.getDB().prepareStatement(sql.toString());
		for (int i = 0; i < values.size(); i++)
			ps.setString(i + 1, values.get(i));
		if (params.getPageSize() > 0)
			ps.setMaxRows(params.getPageSize());
		return new RelevantResult(ps.executeQuery());
	}
}
