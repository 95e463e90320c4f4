/*
 * Holds one TableProperties object, created with the descriptor and returned unchanged.
 */
package mellevex.tables;

public class TableDescriptor {

	TableProperties m_tableProperties = new TableProperties();

	public TableProperties getTableProperties ()
	{
		return m_tableProperties;
	}
}
