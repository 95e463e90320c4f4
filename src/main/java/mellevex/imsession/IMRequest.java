package mellevex.imsession;

import mellevex.lists.ListDescriptor;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of a page request.
 */
public class IMRequest {

	HttpServletRequest m_request;
	/** the parameter cDisposableContext, handed on in the links of the page */
	public String m_context;

	public IMRequest (HttpServletRequest request)
	{
		m_request = request;
		m_context = request.getParameter("cDisposableContext");
	}

	public String getVal (String name)
	{
		return m_request.getParameter(name);
	}

	/**
	 * @return the list named by the request's parameter cList_&lt;listType&gt;, the default list without one
	 */
	public ListDescriptor getListDescriptor ()
	{
		for (Enumeration<String> names = m_request.getParameterNames(); names.hasMoreElements(); ) {
			String name = names.nextElement();
			if (name.startsWith("cList_"))
				return new ListDescriptor(m_request.getParameter(name));
		}
		return new ListDescriptor(null);
	}
}
