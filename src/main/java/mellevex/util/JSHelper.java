package mellevex.util;

import mellevex.imsession.IMSession;

public class JSHelper {

	/**
	 * @param url the page in the application
	 * @return a button that opens the page
	 */
	public static String getJsButtonSLink (IMSession ims, String url, String name, int width, int height, String alt)
	{
		return "<INPUT type=button name=\"" + name + "\" value=\"..\" title=\"" + Helper.htmlEncode(alt) + "\""
			+ " onClick=\"location.href='" + ims.httpx_host + url + "'\">";
	}
}
