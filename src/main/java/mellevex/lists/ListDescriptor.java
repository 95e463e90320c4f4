package mellevex.lists;

/**
 * A list as a request names it: "owner/name" is a saved list of a user or of a group ("#group"),
 * an empty or missing value the default list.
 */
public class ListDescriptor {

	String m_owner;
	String m_name;

	public ListDescriptor (String value)
	{
		int slash = (value == null) ? -1 : value.indexOf('/');
		if (slash > 0) {
			m_owner = value.substring(0, slash);
			m_name = value.substring(slash + 1);
		}
	}

	public boolean isStateSaved ()
	{
		return m_name != null;
	}

	// Folders, custom and new compound lists belong to list editing.
	public boolean isStateFolder ()
	{
		return false;
	}

	public boolean isStateCustom ()
	{
		return false;
	}

	public boolean isStateNewCompound ()
	{
		return false;
	}

	public String getListName ()
	{
		return m_name;
	}

	public String getListOwner ()
	{
		return m_owner;
	}
}
