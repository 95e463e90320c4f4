package mellevex.exception;

import mellevex.imsession.IMSession;
import mellevex.util.LocalizedMessage;
import mellevex.util.MessageBox;

/**
 * Implements the generic application exception.
 * This exception displays a message box - so you only have to catch this exception
 * to display an error message if you're happy with the default look of this.
 */
public class IMGeneralException extends IMMessageBoxException
{
	private static final long serialVersionUID = 1L;
	/**
	 * The plain text description of the error
	 */
	private String m_plainText;
	
   /**
    * This constructor is used internally
    */
   public IMGeneralException(IMSession ims, String plainErrorText, String errorText,
		                     String title, String imageFileName, int rc)
   {
      super(ims, new MessageBox((title == null) ? LocalizedMessage.getSimpleMessage("GENERAL_ERROR_TITLE") : title, ""), // empty message
    		  errorText, rc, imageFileName);
      // Save the plain text of the message
      this.m_plainText = plainErrorText;
      // Formats the text in the message box
      m_messageBox.setMessage("<H3><FONT COLOR=red>" + plainErrorText + "</FONT></H3>");
   }
	
   /**
    * @param ims session anywhere along on the linked IMSession chain (may be null)
    * @param errorText Error message
    * @param extension Highlighted after the error message
    * @param title Title for message box
    * @param imageFileName or "" for no image
    */
   public IMGeneralException(IMSession ims, String errorText, String extension, String title, String imageFileName)
   {
	   this(ims, errorText, extension, title, imageFileName, 0);
   }

   /**
    * @param errorText Error message
    * @param extension Highlighted after the error message
    * @param title Title for message box
    * @param imageFileName or "" for no image
    */
   public IMGeneralException(String errorText, String extension, String title, String imageFileName)
   {
      this(null, errorText, extension, title, imageFileName, 0);
   }

   /**
    * @param errorText Error message
    * @param extension Highlighted after the error message
    * @param title Title for message box
    * @param imageFileName or "" for no image
    * @param rc error code
    */
   public IMGeneralException(String errorText, String extension, String title, String imageFileName, int rc)
   {
	   this(null, errorText, extension, title, imageFileName, rc);
   }

   /**
    * Get the plain-text description of the error
    * @return the plain-text description of the error
    */
   public String getPlainText()
   {
	   return m_plainText;
   }
}
