package mellevex.util;

import mellevex.imsession.IMEnv;
import mellevex.imsession.IMEnvBase;

/**
 * The sending options of a DICOM device, from DICOM_VAR/devices/&lt;device&gt;.cfg.
 */
public class DeviceConfig {

	public enum DcBool { TRUE, FALSE }

	String m_file;

	public DeviceConfig (String device)
	{
		m_file = IMEnvBase.getEnv("DICOM_VAR") + "/devices/" + device + ".cfg";
	}

	/** @return YES, NO or null */
	public String getHardEdit ()
	{
		return IMEnv.getConfigProperty(m_file, "HARD_EDIT");
	}

	public DcBool getRemovePrivateTags ()
	{
		return "TRUE".equalsIgnoreCase(IMEnv.getConfigProperty(m_file, "REMOVE_PRIVATE_TAGS")) ? DcBool.TRUE : DcBool.FALSE;
	}

	/** @return seconds, 0 when unset */
	public int getConnectionTimeout ()
	{
		return getInt("CONNECTION_TIMEOUT");
	}

	public int getSendTimeout ()
	{
		return getInt("SEND_TIMEOUT");
	}

	public int getReceiveTimeout ()
	{
		return getInt("RECEIVE_TIMEOUT");
	}

	/** @return further storescu options, as on a command line */
	public String getStorescuFlags ()
	{
		return IMEnv.getConfigProperty(m_file, "STORESCU_FLAGS");
	}

	int getInt (String key)
	{
		return Integer.parseInt(IMEnv.getConfigProperty(m_file, key, "0").trim());
	}
}
