package mellevex.exception;

import mellevex.imsession.IMSession;
import mellevex.util.MessageBox;

import java.io.IOException;
import java.io.Writer;

/**
 * An exception that a page shows as a message box where it catches it.
 */
public class IMMessageBoxException extends IMException {

	private static final long serialVersionUID = 1L;

	protected MessageBox m_messageBox;
	String m_extension;
	String m_imageFileName;

	/**
	 * @param extension highlighted after the message
	 * @param imageFileName or "" for no image
	 */
	public IMMessageBoxException (IMSession ims, MessageBox messageBox, String extension, int rc, String imageFileName)
	{
		super(extension);
		m_messageBox = messageBox;
		m_extension = extension;
		m_imageFileName = imageFileName;
	}

	public void printMessageBox (Writer out) throws IOException
	{
		out.write(m_messageBox.getHTML(m_extension, m_imageFileName));
	}
}
