package de.lorvetia.cmd.exception;

/**
 * Thrown when an argument line can not be split into values; keeps the original failure as cause.
 */
public class CommandParseException extends CommandException {
	public CommandParseException(Throwable cause) {
		// The cause's message is repeated so callers that print only getMessage still see why.
		super("Could not parse arguments: " + cause.getMessage(),cause);
	}
}
