/*
 * Thrown when no syntax of a command accepts the parsed arguments. It records each argument's type
 * and builds a message that lists those types in order. Array arguments also show their length,
 * for example "...types: <LONG>, <ARRAY>[3] (maybe the array element types are invalid?)", where
 * each type is printed through its toString().
 */
package de.lorvetia.cmd.exception;

import de.lorvetia.cmd.Command;
import de.lorvetia.json.JSONValue;
import de.lorvetia.json.JSONValueType;

public class InvalidSyntaxException extends CommandException {
	private Command command;
	private JSONValueType[] argTypes;
	
	public InvalidSyntaxException(Command cmd,JSONValue[] arguments) {
		super(getErrorMessage(cmd,arguments));
		command = cmd;
		// Snapshot of argument types, index-aligned with the argument array passed in.
		argTypes = new JSONValueType[arguments.length];
		for(int i = 0;i < arguments.length;i++) {
			JSONValueType type = arguments[i].getType();
			argTypes[i] = type;
		}
	}
	
	private static String getErrorMessage(Command cmd,JSONValue[] args) {
		StringBuilder msg = new StringBuilder();
		msg.append("Command \"").append(cmd.getName()).append("\" can not be executed with ");
		// An empty argument array gives "...can not be executed with no arguments".
		if(args.length == 0) {
			msg.append("no arguments");
		} else {
			msg.append("the following argument types:");
			int i = 0;
			for(JSONValue arg : args) {
				JSONValueType type = arg.getType();
				if(i == 0) msg.append(' ');
				else msg.append(", ");
				msg.append(type.toString());
				if(type == JSONValueType.ARRAY) {
					msg.append("[").append(arg.getArray().length()).append("]");
					msg.append(" (maybe the array element types are invalid?)");
				}
				i++;
			}
		}
		return msg.toString();
	}
	
	public Command getCommand() {
		return command;
	}
	
	public JSONValueType[] getArgumentTypes() {
		return argTypes;
	}
}
