package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;
import java.util.Properties;

/**
 * A cell of the top row of a table: the attributes of its TD and its content.
 */
public abstract class TopCell {

	protected Properties m_params;

	public TopCell (TableProperties what, Properties params)
	{
		m_params = new Properties();
		if (params != null)
			m_params.putAll(params);
		setDefaultProps();
	}

	protected void setDefaultProps ()
	{
	}

	/**
	 * Sets a cell attribute that the params did not give.
	 */
	public void setDefaultProp (String key, String value)
	{
		if (!m_params.containsKey(key))
			m_params.setProperty(key, value);
	}

	public abstract void printContent (IMSession ims) throws IOException, IMException;

	public void print (IMSession ims) throws IOException, IMException
	{
		ims.out.print("<TD");
		for (String key : m_params.stringPropertyNames())
			ims.out.print(" " + key + "=\"" + Helper.htmlEncode(m_params.getProperty(key)) + "\"");
		ims.out.print(">");
		printContent(ims);
		ims.out.println("</TD>");
	}
}
