package mellevex.tables;

import java.util.Properties;

/**
 * What a table query returns: its fields, its filters (field -> value) and its page size.
 */
public class TableParams {

	int m_pageSize = -1;
	Properties m_filters = new Properties();
	String[] m_fields = new String[0];

	/** @param pageSize the rows of a page, -1 for all rows */
	public void setPageSize (int pageSize)
	{
		m_pageSize = pageSize;
	}

	public int getPageSize ()
	{
		return m_pageSize;
	}

	public void setFilters (Properties filters)
	{
		m_filters = filters;
	}

	public Properties getFilters ()
	{
		return m_filters;
	}

	public void setFields (String[] fields)
	{
		m_fields = fields;
	}

	public String[] getFields ()
	{
		return m_fields;
	}
}
