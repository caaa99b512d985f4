package de.lorvetia.fgscript.serialization;

/**
 * An exception thrown by a serialization or deserialization process.
 */
public class FGSerializationException extends Exception {

	/**
	 * Carries no message or cause, so callers only learn the failure type.
	 */
	public FGSerializationException() {

	}

	public FGSerializationException(String message) {

		super(message);
	}

	public FGSerializationException(String message, Throwable cause) {

		super(message, cause);
	}

	public FGSerializationException(Throwable cause) {

		super(cause);
	}

}
