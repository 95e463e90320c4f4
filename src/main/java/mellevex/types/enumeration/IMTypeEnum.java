package mellevex.types.enumeration;

import mellevex.types.IMType;

import javax.servlet.http.HttpServletRequest;

/**
 * A type whose values are taken from a fixed list.
 */
public abstract class IMTypeEnum extends IMType {

	public abstract String[] enumValues ();

	/**
	 * @return the request parameter fieldBaseName_sub
	 */
	protected String getParameterValue (HttpServletRequest request, String fieldBaseName, String sub)
	{
		return request.getParameter(fieldBaseName + "_" + sub);
	}
}
