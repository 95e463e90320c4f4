package mellevex.exception;

/**
 * The checked base exception of the application.
 */
public class IMException extends Exception {

	private static final long serialVersionUID = 1L;

	public IMException (String message)
	{
		super(message);
	}
}
