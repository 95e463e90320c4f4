package mellevex.lists;

public class GenericUserList {

	/** the list type of the cases lists */
	public static final int CASES = 0;

	/**
	 * @return the page that shows the lists of the type
	 */
	public static String getPrimaryPage (int listType)
	{
		return "/cases/index.jsp";
	}
}
