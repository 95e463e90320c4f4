package mellevex.imsession;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the installation: a Java system property of the name, else the entry of
 * imenv.properties on the classpath, else null.
 */
public class IMEnvBase {

	private static final Properties s_defaults = new Properties();

	static {
		try (InputStream in = IMEnvBase.class.getResourceAsStream("/imenv.properties")) {
			if (in != null)
				s_defaults.load(in);
		} catch (IOException e) { }
	}

	public static String getEnv (String name)
	{
		return System.getProperty(name, s_defaults.getProperty(name));
	}
}
