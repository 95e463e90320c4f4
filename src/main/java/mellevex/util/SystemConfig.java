package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

/**
 * The settings of the archive, from CONF/system.cfg.
 */
public class SystemConfig {

	String m_file = IMEnvBase.getEnv("CONF") + "/system.cfg";

	/** @return the archive's own AE title; STORESCU when none is set */
	public String getAETitle ()
	{
		return IMEnv.getConfigProperty(m_file, "AE_TITLE", "STORESCU");
	}
}
