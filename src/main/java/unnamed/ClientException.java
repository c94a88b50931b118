/*
 * A checked exception with an optional message and no extra state.
 */
package unnamed;

/**
 * Exception class
 */
public final class ClientException extends Exception 
{
	public ClientException()
	{
	}
	
	public ClientException(String message)
	{
		super(message);
	}
}
