/*
 * Unchecked exception for language data errors, such as a JSON language object without a name or
 * root.
 */
package de.lorvetia.linguer;

public class LinguerException extends RuntimeException
{
	public LinguerException(String message)
	{
		super(message);
	}

	public LinguerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public LinguerException(Throwable cause)
	{
		super(cause);
	}

	public LinguerException()
	{

	}
}
