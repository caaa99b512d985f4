/*
 * Thrown by CommandLibrary.run when no command is registered under the parsed name.
 */
package de.lorvetia.cmd.exception;

public class CommandNotFoundException extends CommandException {
	private final String command;
	
	public CommandNotFoundException(String command) {
		super("Could not find command: \"" + command + "\"");
		this.command = command;
	}
	
	public String getCommand() {
		return this.command;
	}
}
