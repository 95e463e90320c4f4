package mellevex.util;

import java.text.Format;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of messages.properties.
 */
public class LocalizedMessage {

	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("messages");

	/**
	 * @return the text of the key, the key itself when there is none
	 */
	public static String getSimpleMessage (String key)
	{
		try {
			return MESSAGES.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * @return the text of the key with the values put in its places {0}, {1}, ..., each formatted
	 *         by its format (null: the default); HTML-encoded when encode is set
	 */
	public static String getCompoundMessage (String key, Format[] formats, Object[] values, boolean encode)
	{
		MessageFormat mf = new MessageFormat(getSimpleMessage(key));
		mf.setFormats(formats);
		String text = mf.format(values);
		return encode ? Helper.htmlEncode(text) : text;
	}
}
