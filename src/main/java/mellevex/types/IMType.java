package mellevex.types;

import mellevex.imsession.IMEnvBase;

public abstract class IMType {

	/**
	 * @param owner a user id, or "#" followed by a group
	 * @return the folder of the owner's saved list files (*.eff) of the list type
	 */
	public static String getFilterDirectoryName (int listType, String owner)
	{
		return IMEnvBase.getEnv("CASES_HOME") + "/filters/" + listType + "/" + owner;
	}
}
