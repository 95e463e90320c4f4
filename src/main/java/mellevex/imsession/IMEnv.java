package mellevex.imsession;

import mellevex.util.Helper;

import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class IMEnv extends IMEnvBase {

	private static Connection s_db;

	/**
	 * The callers never close the connection, so one connection is shared and opened again
	 * when it was closed.
	 */
	public static synchronized Connection getDB () throws SQLException
	{
		if (s_db == null || s_db.isClosed())
			s_db = DriverManager.getConnection(getEnv("DB_URL"), getEnv("DB_USER"), getEnv("DB_PASSWORD"));
		return s_db;
	}

	public static void debugLog (String line)
	{
		Helper.DEBUG(line);
	}

	public static String getConfigProperty (String file, String key)
	{
		return getConfigProperty(file, key, null);
	}

	/**
	 * @return the value of key in a KEY=VALUE file, or the default when the file or key is missing
	 */
	public static String getConfigProperty (String file, String key, String defaultValue)
	{
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			return defaultValue;
		}
		return props.getProperty(key, defaultValue);
	}
}
