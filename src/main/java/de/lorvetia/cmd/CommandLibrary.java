/*
 * Name-keyed registry of commands that splits an input line into a command name and an argument
 * string and dispatches it. Lookups are exact HashMap lookups, so names are case-sensitive.
 */
package de.lorvetia.cmd;

import de.lorvetia.cmd.exception.CommandNotFoundException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class CommandLibrary implements Iterable<Command> {
	private HashMap<String,Command> commands = new HashMap<>();
	
	public Command getCommand(String name) {
		return this.commands.get(name);
	}
	
	public void addCommand(Command command) {
		// Adding a command whose name already exists replaces the earlier one.
		this.commands.put(command.getName(),command);
	}
	
	public Collection<Command> getAllCommands() {
		return this.commands.values();
	}
	
	public int getCommandCount() {
		return this.commands.size();
	}
	
	@Override
	public Iterator<Command> iterator() {
		return this.commands.values().iterator();
	}
	
	/**
	 * The input is trimmed first, so a space can never be at index 0 and the name ends at the
	 * first inner space.
	 */
	public void run(String command) {
		command = command.trim();
		int spaceIndex = command.indexOf(' ');
		String cmdName,cmdArgs;
		if(spaceIndex > 0) {
			cmdName = command.substring(0,spaceIndex);
			// "give  5" yields name "give" and args " 5"; CommandParser trims the extra space.
			cmdArgs = command.substring(spaceIndex+1);
		} else {
			cmdName = command;
			cmdArgs = "";
		}
		Command cmd = commands.get(cmdName);
		if(cmd != null) {
			cmd.run(cmdArgs);
		} else {
			// The message carries the whole trimmed line, not just the name.
			throw new CommandNotFoundException(command);
		}
	}
	
	public Command newCommand(String cmdName) {
		Command cmd = new Command(cmdName);
		this.addCommand(cmd);
		return cmd;
	}
}
