package unnamed;

/**
 * Thrown when the chosen channel is not available (server status 530).
 */
public final class ChannelException extends Exception
{
	/**
	 * Carries no message; catching this type is the whole signal.
	 */
	public ChannelException()
	{
	}
}
