package de.lorvetia.cmd.exception;

/**
 * Unchecked base of every error a command library reports, so run needs no throws clause.
 */
public class CommandException extends RuntimeException {
	public CommandException(String message) {
		super(message);
	}
	
	/**
	 * Keeping the cause leaves the underlying failure in the stack trace.
	 */
	public CommandException(String message,Throwable cause) {
		super(message,cause);
	}
}
