package unnamed;

/**
 * Thrown when the server has nothing to play (status 510).
 */
public final class PlaybackException extends Exception
{
	/**
	 * The message goes to Exception, so getMessage returns it.
	 */
	public PlaybackException(String message)
	{
		super(message);
	}
}
