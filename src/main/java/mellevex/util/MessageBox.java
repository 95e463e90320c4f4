package mellevex.util;

/**
 * A message box: a title over a message in HTML.
 */
public class MessageBox {

	String m_title;
	String m_message;

	public MessageBox (String title, String message)
	{
		m_title = title;
		m_message = message;
	}

	public void setMessage (String message)
	{
		m_message = message;
	}

	/**
	 * @param extension highlighted after the message, or null
	 * @param imageFileName an image shown beside the message, or "" for none
	 */
	public String getHTML (String extension, String imageFileName)
	{
		return "<TABLE class=MessageBox border=1 cellpadding=8><TR><TH>" + Helper.htmlEncode(m_title) + "</TH></TR><TR><TD>"
			+ ((imageFileName == null || imageFileName.length() == 0) ? "" : "<IMG src=\"" + Helper.htmlEncode(imageFileName) + "\" align=left>")
			+ m_message
			+ ((extension == null) ? "" : "<P><B><I>" + Helper.htmlEncode(extension) + "</I></B></P>")
			+ "</TD></TR></TABLE>";
	}
}
